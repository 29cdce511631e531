package com.dornemex.bos.qing.data.exception;

/**
 * A database behind a data source failed or refused.
 */
public abstract class AbstractDBSourceException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    protected AbstractDBSourceException(String message, int errorCode) {
        super(message, errorCode);
    }
}
