/*
 * Base of every data-preparation failure. Each constructor hands a cause, a message or both,
 * together with an error code, to AbstractQingSystemException.
 */
package com.dornemex.bos.qing.preparedata.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * Data preparation failed. Without a code of its own it carries ErrorCode.PREPAREDATA.
 */
public class PrepareDataException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public PrepareDataException(Throwable e) {
        super(e, ErrorCode.PREPAREDATA);
    }

    public PrepareDataException(int errorCode) {
        super(errorCode);
    }

    public PrepareDataException(String message, int errorCode) {
        super(message, errorCode);
    }

    /**
     * This is protected, so only subclasses pair a cause with their own code. Other callers that
     * pass a cause get PREPAREDATA.
     */
    protected PrepareDataException(Throwable e, int errorCode) {
        super(e, errorCode);
    }
}
