package com.dornemex.bos.qing.common.exception;

/**
 * Base of the program's checked exceptions. Each carries the error code that the error reply
 * hands to the client. It is also made as it is from a stored message and code, e.g. the error
 * that a finished data preparation recorded.
 */
public class AbstractQingException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    protected AbstractQingException(String message, Throwable e, int errorCode) {
        super(message, e);
        this.errorCode = errorCode;
    }

    protected AbstractQingException(Throwable e, int errorCode) {
        super(e);
        this.errorCode = errorCode;
    }

    public AbstractQingException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    protected AbstractQingException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Whether the failure is an expected status of the request rather than a fault.
     */
    public boolean isExpectedStatus() {
        return false;
    }
}
