/*
 * Builds transaction managers on demand. Its id is the ITransactionFactoryStrategy name, the key
 * under which CustomStrategyRegistrar stores it and finds it.
 */
package com.dornemex.bos.qing.common.strategy.transaction;

import com.dornemex.bos.qing.common.dao.DBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.TransactionManagement;

/**
 * The program's own ITransactionFactoryStrategy: transaction managers over the start's executor.
 */
public class TransactionFactoryStrategy implements ITransactionFactoryStrategy {

    private final DBExcuter dbExcuter;

    public TransactionFactoryStrategy(DBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public String getId() {
        return ITransactionFactoryStrategy.class.getName();
    }

    public ITransactionManagement createTransactionManageMent() {
        // Each call builds a new manager, and every one of them runs on the same executor given at
        // construction.
        return new TransactionManagement(dbExcuter);
    }
}
