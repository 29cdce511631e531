package com.dornemex.bos.qing.manage.domain;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import com.dornemex.bos.qing.manage.exception.ThemeManagementException;

import java.sql.SQLException;

/**
 * Management of one type of theme (subject, dashboard) with the executor, transaction, user and
 * schedule engine it works with.
 */
public abstract class AbstractThemeManageDomain {

    /**
     * Undoes a file change made during a copy or import when the transaction is rolled back.
     */
    public interface IFileRollback {
        void rollback();
    }

    protected QingContext qingContext;
    protected ITransactionManagement tx;
    protected IDBExcuter dbExcuter;
    protected IScheduleEngine scheduleEngine;

    protected AbstractThemeManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * Deletes the user's theme and what belongs to it; with force even one other content uses.
     */
    public abstract void deleteTheme(String userId, String themeId, boolean force)
            throws AbstractQingIntegratedException, ThemeManagementException, SQLException;
}
