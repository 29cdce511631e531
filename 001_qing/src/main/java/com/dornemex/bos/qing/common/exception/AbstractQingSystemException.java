/*
 * Abstract checked exception for failures inside the program, alongside the integrated one. Each
 * constructor only forwards message, cause and error code to AbstractQingException.
 */
package com.dornemex.bos.qing.common.exception;

/**
 * A failure inside the program itself.
 */
public abstract class AbstractQingSystemException extends AbstractQingException {
    private static final long serialVersionUID = 1L;

    protected AbstractQingSystemException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    protected AbstractQingSystemException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    protected AbstractQingSystemException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * Leaves message and cause null; only the error code is set.
     */
    protected AbstractQingSystemException(int errorCode) {
        super(errorCode);
    }
}
