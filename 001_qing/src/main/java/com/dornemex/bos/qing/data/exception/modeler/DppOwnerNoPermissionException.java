package com.dornemex.bos.qing.data.exception.modeler;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The owner of a source has no right to its old-style data source (DPP).
 */
public class DppOwnerNoPermissionException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 22;

    private final String ownerName;

    public DppOwnerNoPermissionException(String message, String ownerName) {
        super(message, CODE);
        this.ownerName = ownerName;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
