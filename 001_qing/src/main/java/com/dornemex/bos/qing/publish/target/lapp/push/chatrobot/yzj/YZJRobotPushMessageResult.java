package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.yzj;

import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageResult;

/**
 * A YZJ (Yunzhijia) robot reply: {"success":true,"errorCode":0} on success, else the code and
 * the error text.
 */
public class YZJRobotPushMessageResult extends AbstractPushMessageResult {

    private int errorCode;

    private String error;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return error;
    }

    public void setErrorMessage(String errorMessage) {
        this.error = errorMessage;
    }
}
