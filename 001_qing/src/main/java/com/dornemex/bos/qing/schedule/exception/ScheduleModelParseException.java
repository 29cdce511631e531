/*
 * Signals a stored schedule that cannot be read back, with the fixed code 1600001 passed to its
 * base exception; Schedule.Period.fromPersistance throws it for an unknown period name.
 */
package com.dornemex.bos.qing.schedule.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A stored schedule could not be read back.
 */
public class ScheduleModelParseException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public static final int SCHEDULE_MODEL_PARSE = 1600001;

    public ScheduleModelParseException(String message) {
        super(message, SCHEDULE_MODEL_PARSE);
    }
}
