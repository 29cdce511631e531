/*
 * Base exception of the image library. The public constructors report IMGLIB_ERROR, while
 * subclasses pass their own ErrorCode value through the protected constructor.
 */
package com.dornemex.bos.qing.imagelibrary.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * An image library operation failed.
 */
public class QingImglibException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    public QingImglibException(String message) {
        super(message, ErrorCode.IMGLIB_ERROR);
    }

    /**
     * Keeps the cause so that the underlying DAO or IO failure stays visible.
     */
    public QingImglibException(Throwable e, String message) {
        super(message, e, ErrorCode.IMGLIB_ERROR);
    }

    protected QingImglibException(String message, int errorCode) {
        super(message, errorCode);
    }
}
