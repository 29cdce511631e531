package com.dornemex.bos.qing.data.exception;

/**
 * A data source of a subject failed or refused: its entities, their permissions or their data.
 */
public abstract class AbstractSourceException extends SubjectDataModelingException {
    private static final long serialVersionUID = 1L;

    protected AbstractSourceException(String message, Throwable e, int errorCode) {
        super(message, e, errorCode);
    }

    protected AbstractSourceException(Throwable e, int errorCode) {
        super(e, errorCode);
    }

    protected AbstractSourceException(String message, int errorCode) {
        super(message, errorCode);
    }
}
