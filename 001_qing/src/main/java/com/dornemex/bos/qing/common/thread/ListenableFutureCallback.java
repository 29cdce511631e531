package com.dornemex.bos.qing.common.thread;

/**
 * Told how a task run on a thread pool ended.
 */
public interface ListenableFutureCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable e);
}
