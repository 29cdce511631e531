/*
 * Base of the email push exceptions. The public constructor tags a cause with the generic
 * EMAIL_ERROR code. The protected constructors let subclasses give their own code, with or without
 * a cause.
 */
package com.dornemex.bos.qing.publish.target.email.exception;

import com.dornemex.bos.qing.publish.exception.PublishException;

/**
 * An email push step failed; wraps the cause.
 */
public class EmailException extends PublishException {

    private static final long serialVersionUID = 1L;

    public EmailException(Throwable e) {
        super(e, ErrorCode.EMAIL_ERROR);
    }

    protected EmailException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    protected EmailException(int errorCode) {
        super(errorCode);
    }
}
