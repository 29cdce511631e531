/*
 * Keeps the database executor, transaction manager and request context passed to it; the shown
 * code only stores them and reads none of them.
 */
package com.dornemex.bos.qing.dbmanage.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;

/**
 * The database connections that data sources and SQL macros use.
 */
public class DBConnectionDomain {

    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;
    private QingContext qingContext;

    /**
     * All three arguments are stored as given, with no null check.
     */
    public DBConnectionDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.qingContext = qingContext;
    }
}
