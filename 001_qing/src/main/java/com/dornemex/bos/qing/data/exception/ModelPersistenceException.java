package com.dornemex.bos.qing.data.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A design-time model could not be turned into the bytes that are stored.
 */
public class ModelPersistenceException extends AbstractQingSystemException {
    private static final long serialVersionUID = 1L;

    public ModelPersistenceException(String message) {
        super(message, ErrorCode.MODEL_PERSISTENCE);
    }

    public ModelPersistenceException(Throwable e) {
        super(e, ErrorCode.MODEL_PERSISTENCE);
    }

    public ModelPersistenceException(String message, Throwable e) {
        super(message, e, ErrorCode.MODEL_PERSISTENCE);
    }
}
