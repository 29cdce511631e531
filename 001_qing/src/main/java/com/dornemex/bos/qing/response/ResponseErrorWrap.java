package com.dornemex.bos.qing.response;

import com.dornemex.bos.qing.common.exception.AbstractQingException;

/**
 * A failed reply kept with the data it belongs to, e.g. in a data preparation's progress: the
 * error code and message.
 */
public class ResponseErrorWrap {

    private final boolean success = false;
    private final int errorCode;
    private final String errorMessage;

    public ResponseErrorWrap(AbstractQingException e) {
        this(e.getErrorCode(), e.getMessage());
    }

    public ResponseErrorWrap(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
