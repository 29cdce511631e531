package com.dornemex.bos.qing.common.lock;

/**
 * A named lock. unlock releases it only when the calling thread holds it, so it is safe to call
 * after an attempt that failed.
 */
public interface ILock {

    void lock();

    /**
     * Takes the lock if it is free now.
     */
    boolean tryLock();

    /**
     * Takes the lock, waiting at most the given milliseconds.
     */
    boolean tryLock(long waitMillis) throws InterruptedException;

    void unlock();
}
