/*
 * Acquires an extraction lock while letting waiters follow a shared progress cache. If the lock is
 * free at once, the shared progress and datasource cache entries are removed so the holder starts
 * fresh. Otherwise it polls with a 1000 bound, copies the shared progress into the caller's model
 * and publishes it on the first and every fifth failed poll, and stops waiting once the shared
 * progress reports finished. A finished progress that carries an exception has it rethrown.
 */
package com.dornemex.bos.qing.preparedata.task;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;

public class ExtractDataLock {

    public static void lock(ILock lock, ProgressModel progressModel, String shareProgressCacheKey,
            String shareDatasourceCacheKey) throws AbstractQingException, InterruptedException {
        if (lock.tryLock()) {
            QingSessionUtil.remove(shareProgressCacheKey);
            QingSessionUtil.remove(shareDatasourceCacheKey);
            return;
        }
        // With waitTimes 0, 5, 10 and so on, progress is published on the 1st, 6th, 11th failed
        // poll.
        int waitTimes = 0;
        while (!lock.tryLock(1000)) {
            ProgressModel progressModelCache = QingSessionUtil.getCache(shareProgressCacheKey,
                    ProgressModel.class);
            if (progressModelCache != null) {
                if (progressModelCache.isFinished()) {
                    AbstractQingException exception = progressModelCache.getException();
                    if (exception != null) {
                        throw exception;
                    }
                    // Leaves the loop without holding the lock, because the shared progress says
                    // the work is already done.
                    break;
                }
                if (progressModel.isNeedDealProgress() && waitTimes % 5 == 0) {
                    progressModelCache.copyProgessToModel(progressModel);
                    ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(),
                            progressModel.toJson());
                }
            }
            waitTimes++;
        }
        // Checked again after the loop, whether the lock was won or the loop broke, so an error
        // recorded just before the lock was released is still thrown.
        ProgressModel progressModelCache = QingSessionUtil.getCache(shareProgressCacheKey, ProgressModel.class);
        if (progressModelCache != null && progressModelCache.isFinished()){
            AbstractQingException exception = progressModelCache.getException();
            if (exception != null) {
                throw exception;
            }
        }
    }
}
