package com.dornemex.bos.qing.data.exception.dmo;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The user has no right to a data model object (DMO) of a source.
 */
public class DmoNoPermissionException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 13;

    public DmoNoPermissionException(String message) {
        super(message, CODE);
    }
}
