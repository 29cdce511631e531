package com.dornemex.bos.qing.data.exception;

/**
 * A source of a type this server cannot read.
 */
public class UnSupportDataSourceException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 10;

    public UnSupportDataSourceException(String message) {
        super(message, CODE);
    }
}
