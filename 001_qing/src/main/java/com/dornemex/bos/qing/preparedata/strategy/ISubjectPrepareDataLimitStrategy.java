package com.dornemex.bos.qing.preparedata.strategy;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

/**
 * The host's limit on the rows taken from each entity of a subject.
 */
public interface ISubjectPrepareDataLimitStrategy extends ICustomStrategy {

    /**
     * The most rows taken per entity; -1 for no limit.
     */
    int getDataLimit();
}
