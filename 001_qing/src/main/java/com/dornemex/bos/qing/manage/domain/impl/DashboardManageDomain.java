/*
 * Deletes dashboard themes. The public content delete removes each reference's outer references,
 * then the dashboard, and runs inside whatever transaction the caller holds. deleteTheme wraps
 * that call and the theme row delete in one transaction of its own.
 */
package com.dornemex.bos.qing.manage.domain.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.domain.AbstractThemeManageDomain;
import com.dornemex.bos.qing.manage.exception.ThemeManagementException;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.sql.SQLException;

/**
 * Management of dashboards (themes of type "1").
 */
public class DashboardManageDomain extends AbstractThemeManageDomain {

    public DashboardManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    /**
     * Deletes the dashboard's content, its references with their outside references, and the
     * theme, in one transaction.
     */
    @Override
    public void deleteTheme(String userId, String themeId, boolean force)
            throws AbstractQingIntegratedException, ThemeManagementException, SQLException {
        // Every begin is paired with the end in finally. On either checked failure the transaction
        // is marked for rollback, and the exception goes on unchanged.
        tx.beginRequired();
        try {
            // The content goes first, then the theme row. A failure in either marks the whole
            // transaction for rollback.
            deleteDashboardContent(themeId);
            new ThemeDaoImpl(dbExcuter).deleteTheme(userId, themeId);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Deletes the dashboard's content and its references with their outside references, in the
     * caller's transaction.
     */
    public void deleteDashboardContent(String dsbId) throws AbstractQingIntegratedException, SQLException {
        DashboardDao dashboardDao = new DashboardDao(dbExcuter);
        // Outer references are deleted by each reference's "id" entry before the dashboard itself.
        // A dashboard with no references goes straight to the dashboard delete.
        for (ReferenceMap ref : dashboardDao.getRefList(dsbId)) {
            dashboardDao.deleteOuterRef(ref.get("id"));
        }
        dashboardDao.deleteDashboard(dsbId);
    }
}
