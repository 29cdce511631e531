package com.dornemex.bos.qing.data.exception.dmo;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The owner of a source has no right to one of its data model objects (DMO).
 */
public class DmoOwnerNoPermissionException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 14;

    public DmoOwnerNoPermissionException(String message) {
        super(message, CODE);
    }
}
