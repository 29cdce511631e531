package com.dornemex.bos.qing.data.exception.dmo;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The rights to a data model object (DMO) could not be checked.
 */
public class DmoPermissionException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 15;

    public DmoPermissionException(String message) {
        super(message, CODE);
    }
}
