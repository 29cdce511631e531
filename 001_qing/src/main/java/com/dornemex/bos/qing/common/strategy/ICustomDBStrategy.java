package com.dornemex.bos.qing.common.strategy;

import com.dornemex.bos.qing.common.dao.IDBExcuter;

/**
 * Gives work that runs outside a service call (e.g. on a pool thread) the database executor.
 */
public interface ICustomDBStrategy extends ICustomStrategy {

    IDBExcuter getDBExecutor();
}
