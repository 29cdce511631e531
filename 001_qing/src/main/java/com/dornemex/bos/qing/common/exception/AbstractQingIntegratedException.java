/*
 * Abstract checked exception for failures of the host platform. Its constructors only forward
 * message, cause and error code to AbstractQingException, which keeps the code for the error
 * reply.
 */
package com.dornemex.bos.qing.common.exception;

/**
 * A failure of the host platform that the program is integrated into.
 */
public abstract class AbstractQingIntegratedException extends AbstractQingException {
    private static final long serialVersionUID = 1L;

    protected AbstractQingIntegratedException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    protected AbstractQingIntegratedException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    protected AbstractQingIntegratedException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * Leaves message and cause null, so only the error code describes the failure.
     */
    protected AbstractQingIntegratedException(int errorCode) {
        super(errorCode);
    }
}
