/*
 * Its id is the ICustomDBStrategy interface name, the key under which
 * CustomStrategyRegistrar.getStrategy(ICustomDBStrategy.class) finds it. It hands back the one
 * executor given at construction.
 */
package com.dornemex.bos.qing.common.strategy;

import com.dornemex.bos.qing.common.dao.IDBExcuter;

/**
 * The program's own ICustomDBStrategy: the executor the start opened.
 */
public class CustomDBStrategy implements ICustomDBStrategy {

    private final IDBExcuter dbExcuter;

    public CustomDBStrategy(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public String getId() {
        return ICustomDBStrategy.class.getName();
    }

    public IDBExcuter getDBExecutor() {
        return dbExcuter;
    }
}
