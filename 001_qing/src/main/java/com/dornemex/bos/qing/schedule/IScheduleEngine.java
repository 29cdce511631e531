package com.dornemex.bos.qing.schedule;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.AbstractJobParam;
import com.dornemex.bos.qing.schedule.model.Schedule;

import java.util.List;
import java.util.Map;

/**
 * The engine that keeps and runs the program's timed jobs, keyed by their "pkId".
 */
public interface IScheduleEngine {

    AbstractJobParam createJobParam(Map<String, Object> params);

    /**
     * A name for a new schedule.
     */
    String getScheduleName();

    /**
     * Stores the job, replacing one of the same pkId, to run as the user at the schedule's times.
     */
    void saveJob(String userId, String orgId, String tenantId, String scheduleName, Schedule schedule,
            AbstractJobParam jobParam) throws AbstractQingIntegratedException, ScheduleEngineException,
            ScheduleModelParseException;

    /**
     * Stores the job for several users; it runs as the first.
     */
    void saveJob(List<String> userIds, String tenantId, String scheduleName, Schedule schedule,
            AbstractJobParam jobParam) throws AbstractQingIntegratedException, ScheduleEngineException,
            ScheduleModelParseException;

    void deleteJob(QingContext qingContext, String scheduleName, String pkId)
            throws AbstractQingIntegratedException, ScheduleEngineException;
}
