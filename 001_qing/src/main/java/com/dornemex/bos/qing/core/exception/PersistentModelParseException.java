/*
 * Reports a stored model that could not be read, keeping the cause and tagging it with
 * ErrorCode.MODEL_PARSE.
 */
package com.dornemex.bos.qing.core.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A stored model could not be read.
 */
public class PersistentModelParseException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    public PersistentModelParseException(Throwable e) {
        super(e, ErrorCode.MODEL_PARSE);
    }
}
