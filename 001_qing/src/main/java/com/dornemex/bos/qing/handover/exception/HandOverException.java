package com.dornemex.bos.qing.handover.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A handover failed; wraps the cause, or names the reason through its subclass.
 */
public class HandOverException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public HandOverException(Throwable e) {
        super(e, ErrorCode.HAND_OVER_ERROR);
    }

    protected HandOverException(String message, int errorCode) {
        super(message, errorCode);
    }

    protected HandOverException(int errorCode) {
        super(errorCode);
    }
}
