package com.dornemex.bos.qing.data.exception.entity;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The user may not view an entity. The entity's full path names it in messages.
 */
public class NoEntityPermissionException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 19;

    private final String entityFullPath;

    public NoEntityPermissionException(String message) {
        this(message, null);
    }

    public NoEntityPermissionException(String message, String entityFullPath) {
        super(message, CODE);
        this.entityFullPath = entityFullPath;
    }

    public String getEntityFullPath() {
        return entityFullPath;
    }
}
