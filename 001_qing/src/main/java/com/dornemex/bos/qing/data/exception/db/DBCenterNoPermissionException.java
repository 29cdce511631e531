package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The user has no right to analyse the data-centre database of a source.
 */
public class DBCenterNoPermissionException extends AbstractDBSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 11;

    public DBCenterNoPermissionException(String message) {
        super(message, CODE);
    }
}
