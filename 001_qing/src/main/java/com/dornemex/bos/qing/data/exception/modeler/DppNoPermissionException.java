package com.dornemex.bos.qing.data.exception.modeler;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The user has no right to an old-style data source (DPP).
 */
public class DppNoPermissionException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 21;

    public DppNoPermissionException(String message) {
        super(message, CODE);
    }
}
