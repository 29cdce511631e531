/*
 * Wraps the log insert in a required transaction, marking it for rollback when the insert fails
 * and always ending it.
 */
package com.dornemex.bos.qing.exceptionlog.domain;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.exceptionlog.dao.ExceptionLogDao;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLog;

import java.sql.SQLException;

/**
 * Records exception logs in the caller's transaction.
 */
public class ExceptionLogDomain {

    private ITransactionManagement tx;

    private ExceptionLogDao exceptionLogDao;

    public ExceptionLogDomain(ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.tx = tx;
        this.exceptionLogDao = new ExceptionLogDao(dbExcuter);
    }

    public void insert(ExceptionLog exceptionLog) throws AbstractQingIntegratedException, SQLException {
        try {
            // Begins inside the try, so the finally's end runs whenever the insert was attempted.
            tx.beginRequired();
            exceptionLogDao.insert(exceptionLog);
        } catch (SQLException e) {
            // Only a SQLException sets the rollback mark; it is set before the finally's end runs,
            // and the same exception is rethrown unchanged.
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }
}
