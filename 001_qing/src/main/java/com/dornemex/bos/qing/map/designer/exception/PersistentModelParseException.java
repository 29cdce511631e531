/*
 * Wraps the cause of a failed read of a stored map design under the MAP_MODEL_PARSE error code.
 * The private constructor leaves createParseError as the only way to build one.
 */
package com.dornemex.bos.qing.map.designer.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;
import com.dornemex.bos.qing.map.exception.ErrorCode;

/**
 * A stored map design could not be read.
 */
public class PersistentModelParseException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    private PersistentModelParseException(Throwable e) {
        super(e, ErrorCode.MAP_MODEL_PARSE);
    }

    public static PersistentModelParseException createParseError(Throwable e) {
        return new PersistentModelParseException(e);
    }
}
