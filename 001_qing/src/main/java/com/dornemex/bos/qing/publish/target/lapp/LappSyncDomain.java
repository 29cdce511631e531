package com.dornemex.bos.qing.publish.target.lapp;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The data centre this server is synced with on the light-app server, kept in T_QING_LAPP_SYNC.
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
     * The UUID of the last finished sync, or null when none has finished.
     */
    public String getSyncedDatacenterUUID() {
        try {
            return dbExcuter.query("SELECT FDATACENTERUUID FROM T_QING_LAPP_SYNC ORDER BY FSYNCTIME DESC",
                    new Object[0], new ResultHandler<String>() {
                        public String handle(ResultSet rs) throws SQLException {
                            return rs.next() ? rs.getString("FDATACENTERUUID") : null;
                        }
                    });
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
