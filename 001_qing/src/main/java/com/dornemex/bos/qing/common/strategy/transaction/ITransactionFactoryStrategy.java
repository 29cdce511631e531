package com.dornemex.bos.qing.common.strategy.transaction;

import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

/**
 * Makes transaction managers for work that runs outside a service call.
 */
public interface ITransactionFactoryStrategy extends ICustomStrategy {

    ITransactionManagement createTransactionManageMent();
}
