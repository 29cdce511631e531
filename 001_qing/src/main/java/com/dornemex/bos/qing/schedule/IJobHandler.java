package com.dornemex.bos.qing.schedule;

import com.dornemex.bos.qing.common.context.QingContext;

import java.util.Map;

/**
 * Runs the jobs of one job type.
 */
public interface IJobHandler {

    /**
     * Runs a job as the given user with the parameters it was saved with.
     */
    void execute(QingContext qingContext, Map<String, Object> params) throws Exception;
}
