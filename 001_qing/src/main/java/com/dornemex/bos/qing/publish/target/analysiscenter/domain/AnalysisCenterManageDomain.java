package com.dornemex.bos.qing.publish.target.analysiscenter.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.sql.SQLException;

/**
 * Management of the publishes in the analysis centre: its folders (T_QING_CENTER) and the paths
 * made of them (T_QING_CENTER_RELATION) that publishes lie in.
 */
public class AnalysisCenterManageDomain extends AbstractPublishManageDomain {

    public AnalysisCenterManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    /**
     * Removes the user's folders that no path of a publish goes through.
     */
    public void deleteEmptyCenterGroupByUserId(String userId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_CENTER WHERE FUSERID = ? AND NOT EXISTS (SELECT 1 FROM T_QING_CENTER_RELATION CR"
                + " INNER JOIN T_QING_PUBLISH P ON P.FPATH = CR.FID"
                + " WHERE T_QING_CENTER.FID IN (CR.FCENTERID, CR.FCENTERID1, CR.FCENTERID2, CR.FCENTERID3))", new Object[] { userId });
    }
}
