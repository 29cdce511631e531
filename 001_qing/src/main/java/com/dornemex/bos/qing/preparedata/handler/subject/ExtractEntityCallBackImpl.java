package com.dornemex.bos.qing.preparedata.handler.subject;

import com.dornemex.bos.qing.common.thread.ListenableFutureCallback;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Told how an entity's extraction on a pool thread ended: its warning is added to the shared
 * ones, its failure kept when it is the first, and the latch counted down either way.
 */
public class ExtractEntityCallBackImpl implements ListenableFutureCallback<String> {

    private final CountDownLatch latch;
    private final StringBuffer warmingMessage;
    private final AtomicReference<Throwable> exceptionMessage;

    public ExtractEntityCallBackImpl(CountDownLatch latch, StringBuffer warmingMessage, AtomicReference<Throwable> exceptionMessage) {
        this.latch = latch;
        this.warmingMessage = warmingMessage;
        this.exceptionMessage = exceptionMessage;
    }

    public void onSuccess(String result) {
        if (StringUtils.isNotEmpty(result)) {
            warmingMessage.append(result);
        }
        latch.countDown();
    }

    public void onFailure(Throwable e) {
        exceptionMessage.compareAndSet(null, e);
        latch.countDown();
    }
}
