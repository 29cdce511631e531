package com.dornemex.bos.qing.imexport.strategy;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.imexport.model.Environment;

/**
 * Fills the environment a package records: the product, and the account, client, server and user
 * context of the export.
 */
public interface IQHFStrategy extends ICustomStrategy {

    void assignProductValue(Environment environment);

    void assignEnvironmentValue(Environment environment, QingContext qingContext);
}
