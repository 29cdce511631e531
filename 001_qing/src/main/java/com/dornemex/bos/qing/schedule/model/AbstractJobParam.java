package com.dornemex.bos.qing.schedule.model;

import java.util.Map;

/**
 * What a job is handed when it runs. "JobType" names its handler and "pkId" keys the job.
 */
public abstract class AbstractJobParam {

    public abstract Map<String, Object> getParams();
}
