package com.dornemex.bos.qing.publish.target.lapp;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.model.DatacenterSyncModel;

import java.sql.SQLException;

/**
 * The data centre this server syncs with the light-app server, as LappDao keeps it.
 */
public class LappSyncDomain {

    private QingContext qingContext;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;

    public LappSyncDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
    }

    /**
     * The UUID of the synced data centre, or null when none is recorded.
     */
    public String getSyncedDatacenterUUID() throws AbstractQingIntegratedException {
        try {
            DatacenterSyncModel syncModel = new LappDao(dbExcuter).getSyncInfo();
            return syncModel == null ? null : syncModel.getDatacenterUUID();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Records that the data centre has finished syncing, now.
     */
    public void finishSync(String datacenterUUID) throws AbstractQingIntegratedException, SQLException {
        LappDao lappDao = new LappDao(dbExcuter);
        DatacenterSyncModel syncModel = new DatacenterSyncModel();
        syncModel.setDatacenterUUID(datacenterUUID);
        syncModel.setSyncStatus(DatacenterSyncModel.SyncStatusEnum.FINISHED);
        syncModel.setSyncTime(System.currentTimeMillis());
        DatacenterSyncModel stored = lappDao.getSyncInfo();
        if (stored != null && datacenterUUID.equals(stored.getDatacenterUUID())) {
            lappDao.updateSyncInfo(syncModel);
        } else {
            lappDao.saveSyncInfo(syncModel);
        }
    }
}
