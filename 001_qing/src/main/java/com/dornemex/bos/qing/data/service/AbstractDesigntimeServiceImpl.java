package com.dornemex.bos.qing.data.service;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.LogUtil;

/**
 * Base of the design-time services, with the user that the start injects.
 */
public abstract class AbstractDesigntimeServiceImpl implements IQingContextable {

    protected QingContext qingContext;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    /**
     * The error reply of a failed call.
     */
    protected byte[] exceptionHandler(Exception e) {
        return ResponseUtil.output(e);
    }

    /**
     * Records that the user did the behaviour that the reply answers (the behaviour named, or the
     * call itself when none is), taking the given milliseconds.
     */
    protected void interestInBehavior(ResponseSuccessWrap wrap, long costMillis, String behavior) {
        LogUtil.info("behaviour of user " + qingContext.getUserId() + ": " + (behavior == null ? "service call" : behavior)
                + " (" + costMillis + " ms)");
    }
}
