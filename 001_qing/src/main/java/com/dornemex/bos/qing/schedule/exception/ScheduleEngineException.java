package com.dornemex.bos.qing.schedule.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * The schedule engine could not store, remove or run a job.
 */
public class ScheduleEngineException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public static final int SCHEDULE_ENGINE = 1600002;

    public ScheduleEngineException(Throwable e) {
        super(e, SCHEDULE_ENGINE);
    }

    public ScheduleEngineException(String message) {
        super(message, SCHEDULE_ENGINE);
    }
}
