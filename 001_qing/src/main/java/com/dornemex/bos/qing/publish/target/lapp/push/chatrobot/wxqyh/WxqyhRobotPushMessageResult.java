/*
 * Maps the WeChat Work reply fields errcode and errmsg onto the shared error code and message
 * accessors, so a caller reads the reply of any target the same way.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.wxqyh;

import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageResult;

/**
 * A WeChat Work robot reply: {"errcode":0,"errmsg":"ok"} on success.
 */
public class WxqyhRobotPushMessageResult extends AbstractPushMessageResult {

    /**
     * An int, so it reads 0 until it is set.
     */
    private int errcode;

    private String errmsg;

    public int getErrorCode() {
        return errcode;
    }

    public void setErrorCode(int errorCode) {
        this.errcode = errorCode;
    }

    public String getErrorMessage() {
        return errmsg;
    }

    public void setErrorMessage(String errorMessage) {
        this.errmsg = errorMessage;
    }
}
