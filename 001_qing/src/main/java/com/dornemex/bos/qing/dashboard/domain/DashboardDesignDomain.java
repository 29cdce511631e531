/*
 * Loads a dashboard's design-time model through a data-access object. That object is built from
 * the executor on first use and then reused.
 */
package com.dornemex.bos.qing.dashboard.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.sql.SQLException;

/**
 * The design-time side of a user's dashboards.
 */
public class DashboardDesignDomain {

    private QingContext qingContext;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;
    private IScheduleEngine scheduleEngine;
    private DashboardDao dashboardDao;

    public DashboardDesignDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * Built on the first call and kept for the life of this object, so every load goes through the
     * same DAO over the same executor.
     */
    private DashboardDao getDashboardDao() {
        if (dashboardDao == null) {
            dashboardDao = new DashboardDao(dbExcuter);
        }
        return dashboardDao;
    }

    /**
     * The dashboard's stored design-time model; null when it has none.
     */
    public DashboardModel loadModel(String dashboardId) throws AbstractQingIntegratedException, SQLException,
            PersistentModelParseException, EncryptedLicenseCheckException {
        // Returns whatever the DAO returns and lets its exceptions pass straight through.
        return getDashboardDao().loadDashboard(dashboardId);
    }
}
