package com.dornemex.bos.qing.data.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A failure of a subject's data model: its stored form, its sources or their data.
 */
public class SubjectDataModelingException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    protected SubjectDataModelingException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    protected SubjectDataModelingException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    protected SubjectDataModelingException(String message, int errorCode) {
        super(message, errorCode);
    }
}
