package com.dornemex.bos.qing.publish.target.lapp.push;

/**
 * The reply of a push target to one pushed message: 0 for success, otherwise an error code and
 * message. Each target reads its own reply fields into these.
 */
public abstract class AbstractPushMessageResult {

    public abstract int getErrorCode();

    public abstract void setErrorCode(int errorCode);

    public abstract String getErrorMessage();

    public abstract void setErrorMessage(String errorMessage);
}
