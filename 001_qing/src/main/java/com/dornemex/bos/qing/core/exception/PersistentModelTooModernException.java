package com.dornemex.bos.qing.core.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

/**
 * A stored model was written by a newer version than this program reads.
 */
public class PersistentModelTooModernException extends AbstractQingSystemException {

    private static final long serialVersionUID = 1L;

    public PersistentModelTooModernException(String version) {
        super("model version " + version + " is newer than this program reads", ErrorCode.MODEL_TOO_MODERN);
    }
}
