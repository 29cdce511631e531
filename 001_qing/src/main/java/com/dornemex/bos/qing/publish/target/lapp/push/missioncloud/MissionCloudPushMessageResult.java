package com.dornemex.bos.qing.publish.target.lapp.push.missioncloud;

import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageResult;

/**
 * The light-app server's reply to a mission-cloud message: no error code on success, else the
 * code and message.
 */
public class MissionCloudPushMessageResult extends AbstractPushMessageResult {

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
