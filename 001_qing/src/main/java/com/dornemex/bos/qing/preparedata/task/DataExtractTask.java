/*
 * Serializes data preparation for one tag with a named lock. call() first tries the lock without
 * waiting. Once it holds the lock, it publishes the initial progress if needed, builds the handler
 * for the context's fromType and runs createDataSource. Otherwise it keeps retrying with a bounded
 * wait, and stops early when the session-cached progress for the same tag has a newer timestamp
 * than this context. Errors that the handler stored in the context are rethrown after the lock
 * loop.
 */
package com.dornemex.bos.qing.preparedata.task;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.framework.server.msgpublish.ServerChannelMessagePublisher;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.exception.PrepareDataException;
import com.dornemex.bos.qing.preparedata.handler.AbstractPrepareDataHandler;
import com.dornemex.bos.qing.preparedata.handler.PrepareDataHandlerFactory;
import com.dornemex.bos.qing.preparedata.preparedatacontext.AbstractPrepareDataContext;

public class DataExtractTask {

    /**
     * Prefix of the lock key; the tag with slashes removed is appended to it.
     */
    public static final String EXTRACTDATA_LOCK_KEY = "qing_extractData_lock_";

    private AbstractPrepareDataContext prepareDataContext;

    private String lockKey;

    private String progressModelCacheKey;

    public DataExtractTask(AbstractPrepareDataContext prepareDataContext) {
        this.prepareDataContext = prepareDataContext;
        String tag = prepareDataContext.getTag();
        // The regex "\\/" matches "/", so tag "a/b/c" gives lock key "qing_extractData_lock_abc",
        // while the progress cache key is built from the raw tag.
        String safeTag = tag.replaceAll("\\/", "");
        this.lockKey = EXTRACTDATA_LOCK_KEY + safeTag;
        this.progressModelCacheKey = ProgressModel.getCacheKey(tag);
    }

    /**
     * Returns a three-way Boolean: null means stop waiting, and true or false is the outcome of a
     * tryLock with a bound of 3000.
     */
    private Boolean requireLock(ILock lock) throws QingLockRequireException, InterruptedException {
        ProgressModel processModel = QingSessionUtil.getCache(progressModelCacheKey,
                ProgressModel.class);
        // A cached progress model stamped later than this context means the same tag has a newer
        // run, so this request returns without extracting.
        if (processModel != null && processModel.getTimeStamp() > prepareDataContext.getTimeStamp()) {
            return null;
        }
        return lock.tryLock(3000);
    }

    public ProgressModel call() throws AbstractQingException {
        ILock lock = LockFactory.createLock(lockKey);
        ProgressModel progressModel = prepareDataContext.getProgressModel();
        try {
            Boolean isLock = lock.tryLock();
            while (true) {
                // Progress is published before the handler runs, and only when the model asks for
                // it.
                if (isLock) {// 获取锁成功
                    if (progressModel.isNeedDealProgress()) {
                        ServerChannelMessagePublisher.publishToCurrentClient(progressModel.getChannel(),
                                progressModel.toJson());
                    }
                    // 获取对应的数据准备处理器
                    AbstractPrepareDataHandler prepareDataHandler = PrepareDataHandlerFactory
                            .newPrepareHandlerInstance(prepareDataContext.getFromType(), prepareDataContext);
                    prepareDataHandler.createDataSource();
                    break;
                } else {
                    isLock = requireLock(lock);
                    if (isLock == null) {
                        // Returns the context's progress model without running any handler.
                        return progressModel;
                    }
                }
            }
            // Reached only after createDataSource returns; an exception recorded in the context
            // surfaces here instead of the progress model being returned.
            throwErrorIfExist(prepareDataContext);
        } catch (Exception e) {
            // Qing exceptions propagate unchanged, and any other exception is wrapped in
            // PrepareDataException.
            if (e instanceof AbstractQingException) {
                throw (AbstractQingException) e;
            } else {
                throw new PrepareDataException(e);
            }
        } finally {
            // Runs on every exit path, including the early return and thrown errors.
            lock.unlock();
        }
        return progressModel;
    }

    private void throwErrorIfExist(AbstractPrepareDataContext prepareDataContext) throws AbstractQingException {
        AbstractQingException e = prepareDataContext.getException();
        if (e != null) {
            throw e;
        }
    }

}
