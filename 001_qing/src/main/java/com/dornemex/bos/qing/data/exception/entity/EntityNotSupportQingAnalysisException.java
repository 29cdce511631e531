package com.dornemex.bos.qing.data.exception.entity;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.ErrorCode;

/**
 * An entity whose form does not allow analysis ("support Qing analysis" is off). The entity's full path names it in messages.
 */
public class EntityNotSupportQingAnalysisException extends AbstractSourceException {
    private static final long serialVersionUID = 1L;

    public static final int CODE = ErrorCode.PREFIX + 17;

    private final String entityFullPath;

    public EntityNotSupportQingAnalysisException(String message) {
        this(message, null);
    }

    public EntityNotSupportQingAnalysisException(String message, String entityFullPath) {
        super(message, CODE);
        this.entityFullPath = entityFullPath;
    }

    public String getEntityFullPath() {
        return entityFullPath;
    }
}
