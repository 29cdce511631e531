/*
 * Base callback that stores the exception given to finishAll and marks the progress model finished
 * with it. It publishes the model's JSON to the current client on its channel when the model needs
 * progress handling, and finishes and caches progressModelCache when one is set. getException
 * returns null until finishAll runs.
 */
package com.dornemex.bos.qing.preparedata.handler;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;

public abstract class CommonCallBackFunction implements ICommonCallbackFunction {

    protected ProgressModel progressModel;
    /**
     * Not set by the constructor; finishAll skips it while it is null.
     */
    protected ProgressModel progressModelCache;
    protected AbstractQingException e;

    public CommonCallBackFunction(ProgressModel progressModel) {
        this.progressModel = progressModel;
    }

    @Override
    public AbstractQingException getException() {
        return this.e;
    }

    @Override
    public void finishAll(AbstractQingException exception) {
        this.e = exception;

        this.progressModel.finish(exception);
        if (this.progressModel.isNeedDealProgress()) {
            ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(), progressModel.toJson());
        }
        if (progressModelCache != null) {
            progressModelCache.finish(exception);
            QingSessionUtil.setCache(progressModelCache);
        }
    }

}
