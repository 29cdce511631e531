package com.dornemex.bos.qing.data.exception;

/**
 * A call to the host platform's business data failed or was refused.
 */
public class BizDataCallException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 28;

    public BizDataCallException(String message) {
        super(message, CODE);
    }

    public BizDataCallException(String message, Throwable e) {
        super(message, e, CODE);
    }
}
