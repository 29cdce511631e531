package com.dornemex.bos.qing.publish.target.lapp.exception;

import com.dornemex.bos.qing.publish.exception.PublishException;

/**
 * A light-app or chat-robot push step failed, with the error code of the step or of the remote
 * reply.
 */
public class LappException extends PublishException {

    private static final long serialVersionUID = 1L;

    public LappException(String message, int errorCode) {
        super(message, errorCode);
    }

    public LappException(Throwable e) {
        super(e, ErrorCode.LAPP_YZJPUSH_ERROR);
    }

    public LappException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    public LappException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }
}
