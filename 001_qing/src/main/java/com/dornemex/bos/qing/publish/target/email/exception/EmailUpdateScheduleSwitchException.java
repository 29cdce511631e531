package com.dornemex.bos.qing.publish.target.email.exception;

/**
 * Switching an email push schedule on or off failed.
 */
public class EmailUpdateScheduleSwitchException extends EmailException {

    private static final long serialVersionUID = 1L;

    public EmailUpdateScheduleSwitchException(Throwable e) {
        super(e, ErrorCode.UPDATE_SCHEDULE_SWITCH);
    }
}
