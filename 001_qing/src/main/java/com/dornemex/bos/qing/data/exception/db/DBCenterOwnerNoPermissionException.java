package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The owner of a source has no right to analyse its data-centre database.
 */
public class DBCenterOwnerNoPermissionException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 12;

    private final String ownerName;

    public DBCenterOwnerNoPermissionException(String message, String ownerName) {
        super(message, CODE);
        this.ownerName = ownerName;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
