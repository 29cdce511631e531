/*
 * Base of the publish and push exceptions. Each one carries an ErrorCode value, and subclasses
 * choose their own code through the protected constructors, as PublishNoPermissionException does
 * with the code-only one.
 */
package com.dornemex.bos.qing.publish.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A publish or push step failed; wraps the cause.
 */
public class PublishException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    /**
     * The only public constructor; it wraps any cause under the general PUBLISH_ERROR code.
     */
    public PublishException(Throwable e) {
        super(e, ErrorCode.PUBLISH_ERROR);
    }

    protected PublishException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    protected PublishException(String message, int errorCode) {
        super(message, errorCode);
    }

    protected PublishException(int errorCode) {
        super(errorCode);
    }

    protected PublishException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }
}
