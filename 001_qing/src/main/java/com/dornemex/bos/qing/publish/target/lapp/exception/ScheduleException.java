package com.dornemex.bos.qing.publish.target.lapp.exception;

/**
 * A scheduled light-app push failed at the light-app server, with its error code.
 */
public class ScheduleException extends LappException {

    private static final long serialVersionUID = 1L;

    public ScheduleException(String message, int errorCode) {
        super(message, errorCode);
    }
}
