package com.dornemex.bos.qing.data.exception.entity;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * The host could not say whether the user may view an entity. The entity's full path names it in messages.
 */
public class EntityPermissionServiceException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 18;

    private final String entityFullPath;

    public EntityPermissionServiceException(String message) {
        this(message, null);
    }

    public EntityPermissionServiceException(String message, String entityFullPath) {
        super(message, CODE);
        this.entityFullPath = entityFullPath;
    }

    public String getEntityFullPath() {
        return entityFullPath;
    }
}
