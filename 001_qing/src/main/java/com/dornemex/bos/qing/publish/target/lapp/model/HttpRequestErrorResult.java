package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * A light-app server reply to a failed call: its error code and message.
 */
public class HttpRequestErrorResult {

    private int errorCode;

    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
