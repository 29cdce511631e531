/*
 * Runs the shared steps of pulling data for the entities of a Box, while subclasses choose the
 * strategy in prepareData and build one task per entity in getExtractTask. doExecuteExtractEntity
 * creates a temp file for each entity with an extract model and runs the tasks partly in the IO
 * worker pool and partly on the calling thread. It then waits on a CountDownLatch and fills the
 * MultiFileDataBO with file names, time and warnings. Pooled tasks report through callbacks into a
 * shared StringBuffer and AtomicReference, which are checked after the wait. The share-tag helpers
 * keep groups of schema IDs in the global session under a global lock: createShareTagWithSchemaId
 * creates or joins a group, and getShareExtractSchemaIds later consumes it.
 */
package com.dornemex.bos.qing.preparedata.handler;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.thread.ListenableFutureCallback;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.exception.SubjectDataModelingException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.runtime.IMultiFilePrepareDataCallBack;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.preparedata.handler.subject.ExtractEntityCallBackImpl;
import com.dornemex.bos.qing.preparedata.model.MultiFileDataBO;
import com.dornemex.bos.qing.preparedata.task.AbstractMultiFileExtractTask;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 数据拉取过程的模板对象，包含多模型多文件数据拉取的大致流程。
 *
 */
public abstract class AbstractMutilFileDataExtractor {

    /**
     * Passed to every pooled extract task, so worker threads run with the same context as the
     * caller.
     */
    protected QingContext qingContext;
    protected ServerRequestInvokeContext serverRequestInvokeContext;

    /**
     * 共享拉取标记缓存key前缀，用于优化多模型数据拉取
     */
    private static final String FIELD_OPTI_EXTRACT_CACHE_KEY = "Qing.DataExtract.Opti.SchemaId.";
    /**
     * Marker between the base tag and the creation time in tags made by
     * createShareTagWithSchemaId. getShareExtractSchemaIds cuts a tag at its first occurrence to
     * get the base back, so 'ds1_tag_opti_extract_schemaid5000' yields 'ds1'.
     */
    private static final String SHARE_TAG_FLAG = "_tag_opti_extract_schemaid";

    protected AbstractMutilFileDataExtractor(QingContext qingContext) {
        this.qingContext = qingContext;// 多线程传递的上下文
        // Captured once on the constructing thread; the interrupt checks in
        // extractAsyncInThreadPool and extractEntityInLocal test this request, whichever thread
        // calls them.
        this.serverRequestInvokeContext = ServerRequestInvokeContext.get();// 请求及对应的任务状态
    }

    /**
     * 子类实现，对于不同的模型类型，对应不同的prepareData策略
     *
     * @param box
     * @param backFunction
     * @return
     * @throws Exception
     */
    protected abstract MultiFileDataBO prepareData(Box box, IMultiFilePrepareDataCallBack backFunction) throws Exception;

    /**
     * 直连表数据集处理
     *
     * @param box
     * @param backFunction
     */
    protected void doExecuteDirectModelEntity(Box box, IMultiFilePrepareDataCallBack backFunction) {
        // Only entities without an extract model are handled here. Each one is reported as started
        // and finished at once so progress counts it, and a null callback is allowed.
        for (AbstractEntity entity : box.getEntities()) {
            if (entity.hasExtractModel()) {
                continue;
            }
            if (backFunction != null) {
                backFunction.startOneEntity();
                backFunction.finishOneEntity();
            }
        }
    }

    /**
     * 数据模型实体数据拉取
     *
     * @param box
     * @param dataBO
     * @param dataFileAccesses
     * @param backFunction
     * @throws InterruptedException
     * @throws SubjectDataModelingException
     * @throws AbstractQingIntegratedException
     * @throws QingLockRequireException
     * @throws AbstractDataSourceException
     * @throws SQLException
     */
    protected void doExecuteExtractEntity(Box box, MultiFileDataBO dataBO, List<IQingFile> dataFileAccesses, IMultiFilePrepareDataCallBack backFunction)
            throws InterruptedException, SubjectDataModelingException, AbstractQingIntegratedException, QingLockRequireException, AbstractDataSourceException,
            SQLException {

        // A StringBuffer because the local task and the pooled callbacks may append to it from
        // several threads.
        StringBuffer warmingMessage = new StringBuffer();// 拉取数据过程中是否有需提示的事由，如被过滤掉的字段等
        AtomicReference<Throwable> exceptionMessage = new AtomicReference<Throwable>(null);// 多线程拉取过程中是否触发异常
        int size = box.getEntities().size();
        Map<String, IQingFile> qingFileMap = new HashMap<String, IQingFile>(size);
        // Files are keyed by entity name; if two extracting entities share a name, the later file
        // replaces the earlier in the map and both tasks receive it.
        List<AbstractEntity> extractModelEntityList = extractModelEntity(box, qingFileMap);// 为需抽取的实体创建对应的QingFile
        int extractSize = extractModelEntityList.size();

        Map<String, String> dataFiles = new HashMap<String, String>(size);
        // Appends every new file to the caller's dataFileAccesses list and records entity name to
        // file name in dataFiles, which dataBO receives at the end.
        handleDataFile(dataFileAccesses, dataFiles, qingFileMap);

        List<AbstractMultiFileExtractTask> extractTasks = new ArrayList<AbstractMultiFileExtractTask>(extractSize);
        for (AbstractEntity entity : extractModelEntityList) {
            IQingFile dataFile = qingFileMap.get(entity.getName());
            AbstractMultiFileExtractTask extractTask = getExtractTask(entity, dataFile, backFunction);
            extractTasks.add(extractTask);
        }

        // One count per extract task, and await returns only after every task, local or pooled,
        // has counted down once. The local path does so in a finally block, and pooled tasks get
        // the latch through their callback. With no extracting entities the count is zero and
        // await returns at once.
        CountDownLatch latch = new CountDownLatch(extractSize);
        // An exception from a task run on this thread propagates from here, before the latch is
        // awaited or the shared failure is checked.
        executeExtractTask(extractTasks, latch, warmingMessage, exceptionMessage);
        latch.await();// 待所有的数据拉取任务线程(含当前线程)完成后进行下一步
        // Pooled failures are only recorded, so they are thrown here after the wait.
        checkException(exceptionMessage);// 并检验多线程拉取过程中是否有异常

        dataBO.setDataFile(dataFiles);
        dataBO.setUpdateTime(new Date());
        dataBO.setWarmingMessage(warmingMessage.length() > 0 ? warmingMessage.toString() : null);
    }

    /**
     * 多线程数据拉取入口
     *
     * @param extractTasks
     * @param latch
     * @param warmingMessage
     * @param exceptionMessage
     * @throws InterruptedException
     * @throws AbstractQingIntegratedException
     * @throws AbstractSourceException
     * @throws QingLockRequireException
     * @throws AbstractDataSourceException
     */
    private void executeExtractTask(List<AbstractMultiFileExtractTask> extractTasks, CountDownLatch latch, StringBuffer warmingMessage,
            AtomicReference<Throwable> exceptionMessage) throws InterruptedException, AbstractQingIntegratedException, AbstractSourceException,
            QingLockRequireException, AbstractDataSourceException {

        // 多线程拉取数据，池子忙的时候，添加至此次被拒绝的任务列表中
        List<AbstractMultiFileExtractTask> rejectedTasks;
        // Each round runs one task on this thread and offers the rest to the pool; only rejected
        // tasks go on to the next round. With tasks A, B, C, D, task D runs locally while A, B and
        // C are submitted. If C is rejected, the next round runs C locally with nothing to submit,
        // and the loop ends. The list shrinks by at least one per round, so it cannot loop
        // forever.
        while (!extractTasks.isEmpty()) {
            // 放至线程池中异步处理
            int taskSize = extractTasks.size();
            AbstractMultiFileExtractTask extractTaskInLocal = extractTasks.remove(taskSize - 1);// 当前线程拉取数据
            rejectedTasks = extractAsyncInThreadPool(extractTasks, latch, warmingMessage, exceptionMessage);
            // 同步拉取数据
            extractEntityInLocal(extractTaskInLocal, latch, warmingMessage);
            extractTasks = rejectedTasks;// 对于被拒绝的任务继续执行
        }
    }

    /**
     * 为需要抽取数据的实体创建临时数据文件，并返回这些实体。
     *
     * @param box
     * @param qingFileMap
     * @return
     */
    protected List<AbstractEntity> extractModelEntity(Box box, Map<String, IQingFile> qingFileMap) {
        // Keeps box order and returns only entities with an extract model, after putting a new
        // temp file for each into qingFileMap.
        List<AbstractEntity> entities = new ArrayList<AbstractEntity>();
        IQingFile dataFile;
        for (AbstractEntity entity : box.getEntities()) {
            if (entity.hasExtractModel()) {
                dataFile = createExtractDataFile(entity);
                qingFileMap.put(entity.getName(), dataFile);
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Creates a new TEMP_QS temp file on each call; being protected, it can be overridden to
     * supply a different file.
     */
    protected IQingFile createExtractDataFile(AbstractEntity entity) {
        return FileFactory.newTempFile(QingTempFileType.TEMP_QS);
    }

    /**
     * Iteration follows the HashMap's order, so dataFileAccesses is not necessarily in entity
     * order.
     */
    protected void handleDataFile(List<IQingFile> dataFileAccesses, Map<String, String> dataFiles, Map<String, IQingFile> qingFileMap) {
        Set<Map.Entry<String, IQingFile>> qingFileMapKeys = qingFileMap.entrySet();
        IQingFile file;
        for (Map.Entry<String, IQingFile> entry : qingFileMapKeys) {
            file = entry.getValue();
            dataFileAccesses.add(file);
            // Only the file's name is stored, keyed by entity name.
            dataFiles.put(entry.getKey(), file.getName());
        }
    }

    protected List<AbstractMultiFileExtractTask> extractAsyncInThreadPool(List<AbstractMultiFileExtractTask> extractTasks, CountDownLatch latch,
            StringBuffer warmingMessage, AtomicReference<Throwable> exceptionMessage) throws InterruptedException {

        List<AbstractMultiFileExtractTask> rejectedTasks = new ArrayList<AbstractMultiFileExtractTask>(extractTasks.size());

        for (AbstractMultiFileExtractTask extractTask : extractTasks) {
            ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);// 线程中断判断

            // Each task gets its own callback sharing the latch, warning buffer and failure
            // reference, which is how pooled results reach doExecuteExtractEntity.
            ListenableFutureCallback<String> callback = new ExtractEntityCallBackImpl(latch, warmingMessage, exceptionMessage);
            try {
                ThreadPoolManage.excuteThreadWithContextAndCallback(ThreadPoolManage.QingThreadPoolName.QING_IO_WORKER_TASK_HANDLER, qingContext, extractTask,
                        callback);
            } catch (RejectedExecutionException e) {
                // A RejectedExecutionException from a busy pool is not treated as an error here;
                // the task is kept and retried in a later round.
                rejectedTasks.add(extractTask);// 被拒绝的任务
            }
        }
        return rejectedTasks;
    }

    /**
     * Runs a task synchronously on the calling thread and appends any non-empty warning it
     * returns. Its exceptions are not recorded in the shared reference; they propagate to the
     * caller.
     */
    private void extractEntityInLocal(AbstractMultiFileExtractTask extractTask, CountDownLatch latch, StringBuffer warmingMessage) throws InterruptedException,
            AbstractQingIntegratedException, AbstractSourceException, QingLockRequireException, AbstractDataSourceException {
        ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
        try {
            String result = extractTask.call();
            if (StringUtils.isNotEmpty(result)) {
                warmingMessage.append(result);
            }
        } finally {
            // Counted down even when call throws, so the latch count stays matched to the number
            // of tasks.
            latch.countDown();
        }
    }

    /**
     * 得到处理对应模型的对应任务
     *
     * @param entity
     * @param dataFile
     * @param backFunction
     * @return
     */
    protected abstract AbstractMultiFileExtractTask getExtractTask(AbstractEntity entity, IQingFile dataFile, IMultiFilePrepareDataCallBack backFunction);

    /**
     * 线程处理过程中会将异常记录下来, 再此处进行统一抛出。
     *
     * @param atomicReference
     * @throws AbstractQingIntegratedException
     * @throws QingLockRequireException
     * @throws AbstractDataSourceException
     * @throws SubjectDataModelingException
     * @throws InterruptedException
     */
    protected void checkException(AtomicReference<Throwable> atomicReference) throws AbstractQingIntegratedException, QingLockRequireException,
            AbstractDataSourceException, SubjectDataModelingException, InterruptedException {
        // Rethrows the five listed types as they are; any other recorded Throwable is thrown
        // unchecked.
        Throwable cause = null;
        if ((cause = atomicReference.get()) != null) {
            if (cause instanceof AbstractQingIntegratedException) {
                throw (AbstractQingIntegratedException) cause;
            }
            if (cause instanceof QingLockRequireException) {
                throw (QingLockRequireException) cause;
            }
            if (cause instanceof AbstractDataSourceException) {
                throw (AbstractDataSourceException) cause;
            }
            if (cause instanceof SubjectDataModelingException) {
                throw (SubjectDataModelingException) cause;
            }
            if (cause instanceof InterruptedException) {
                throw (InterruptedException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /*
     * -----------------用于优化数据拉取过程中数据库断连优化方法 begin-----------------
     */
    protected String createShareTagWithSchemaId(String baseShareTag, String id) {
        // Puts the id into a share group for baseShareTag and returns that group's tag. The group
        // list in the global session is read, changed and written back under a global lock. It is
        // the same key that getShareExtractSchemaIds locks, so the two do not interleave.
        String shareTagSetKey = getSchemaIdSetLockKey(baseShareTag);
        String shareTagWithSchemaId = null;
        List<ShareExtractModel> shareExtractModels = null;
        ShareExtractModel shareExtractModel;
        ShareExtractModelList shareExtractModelList = null;
        IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();
        ILock lock = null;
        try {
            lock = LockFactory.createGlobalLock(shareTagSetKey);
            lock.lock();
            long currentTime = System.currentTimeMillis();
            String shareExtractModelListContent = globalQingSession.get(shareTagSetKey);
            if (shareExtractModelListContent != null) {
                shareExtractModelList = JsonUtil.decodeFromString(shareExtractModelListContent, ShareExtractModelList.class);
            }
            if (shareExtractModelList != null) {
                shareExtractModels = shareExtractModelList.getShareExtractModels();
            } else {
                shareExtractModelList = new ShareExtractModelList();
            }
            shareExtractModel = null;
            if (shareExtractModels == null) {
                shareExtractModels = new ArrayList<ShareExtractModel>();
                shareExtractModelList.setShareExtractModels(shareExtractModels);
            } else {
                // Only the most recently added group is considered for joining.
                int size = shareExtractModels.size();
                if (size > 0) {
                    shareExtractModel = shareExtractModels.get(size - 1);
                }
            }

            // Joins the last group while it is under one second old, measured from its creation,
            // since joining never refreshes the timestamp. With a group made at 5000 ms, a call at
            // 5600 joins it (600 < 1000), while a call at 6200 creates a new tag ending in 6200.
            if (shareExtractModel != null && currentTime - shareExtractModel.getTimestamp() < 1000) {
                Set<String> SchemaIds = shareExtractModel.getSchemaIds();
                SchemaIds.add(id);
                shareTagWithSchemaId = shareExtractModel.getShareTag();
            } else {
                // The new tag is baseShareTag, then SHARE_TAG_FLAG, then the current milliseconds,
                // so getShareExtractSchemaIds can strip it back to the base.
                shareTagWithSchemaId = baseShareTag + SHARE_TAG_FLAG + currentTime;
                Set<String> schemaIdSet = new HashSet<String>(16);
                schemaIdSet.add(id);
                shareExtractModel = new ShareExtractModel();
                shareExtractModel.setSchemaIds(schemaIdSet);
                shareExtractModel.setShareTag(shareTagWithSchemaId);
                shareExtractModel.setTimestamp(currentTime);
                shareExtractModels.add(shareExtractModel);
            }
            // The whole list is rewritten with a six-minute expiry, so groups that are never
            // consumed expire once six minutes pass without a write.
            globalQingSession.set(shareTagSetKey, JsonUtil.encodeToString(shareExtractModelList),
                    6, TimeUnit.MINUTES);
        } catch (Exception e) {
            // Failures are only logged; the result is then whatever tag was assigned before the
            // failure, or null if none was.
            LogUtil.error(e.getMessage(), e);
        } finally {
            if (null != lock) {
                lock.unlock();
            }
        }
        return shareTagWithSchemaId;
    }

    /**
     * Consumes the group whose tag equals shareTagKey. Under the same global lock it removes that
     * group, rewrites the remaining list or deletes the key if none remain, and returns the
     * group's schema IDs. A tag can be consumed once; a repeat call, a missing list or any caught
     * exception gives an empty set.
     */
    protected static Set<String> getShareExtractSchemaIds(final String shareTagKey) {
        int iEndIndex = shareTagKey.indexOf(SHARE_TAG_FLAG);
        String shareTagLockSchemaIdKey = null;
        // Without SHARE_TAG_FLAG in the tag the base stays null, and string concatenation then
        // makes the lookup key end in 'null'.
        if (iEndIndex > -1) {
            shareTagLockSchemaIdKey = shareTagKey.substring(0, iEndIndex);
        }
        String shareTagSetKey = getSchemaIdSetLockKey(shareTagLockSchemaIdKey);
        ShareExtractModelList shareExtractModelList = null;
        List<ShareExtractModel> shareExtractModels = null;
        ShareExtractModel shareExtractModel;
        IGlobalQingSession globalQingSession = QingSessionUtil.getGlobalQingSessionImpl();
        ILock lock = null;
        try {
            lock = LockFactory.createGlobalLock(shareTagSetKey);
            lock.lock();
            String shareExtractModelListContent = globalQingSession.get(shareTagSetKey);
            if (shareExtractModelListContent != null) {
                shareExtractModelList = JsonUtil.decodeFromString(shareExtractModelListContent, ShareExtractModelList.class);
            }
            if (shareExtractModelList != null) {
                shareExtractModels = shareExtractModelList.getShareExtractModels();
            }
            if (shareExtractModels != null && shareExtractModels.size() > 0) {
                Iterator<ShareExtractModel> iteratorShareExtractModel = shareExtractModels.iterator();
                shareExtractModel = null;
                while (iteratorShareExtractModel.hasNext()) {
                    ShareExtractModel current = iteratorShareExtractModel.next();
                    // Exact match on the full tag, timestamp included; the first match is removed
                    // through the iterator.
                    if (current.getShareTag().equals(shareTagKey)) {
                        shareExtractModel = current;
                        iteratorShareExtractModel.remove();
                        break;
                    }
                }
                if (shareExtractModel != null) {
                    if (shareExtractModels.size() > 0) {
                        globalQingSession.set(shareTagSetKey, JsonUtil.encodeToString(shareExtractModelList),
                                6, TimeUnit.MINUTES);
                    } else {
                        globalQingSession.remove(shareTagSetKey);
                    }
                    return shareExtractModel.getSchemaIds();
                }
            }
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        } finally {
            if (null != lock) {
                lock.unlock();
            }
        }
        return new HashSet<String>(1);
    }

    /**
     * Session and lock key for a base tag: the FIELD_OPTI_EXTRACT_CACHE_KEY prefix followed by the
     * tag.
     */
    protected static String getSchemaIdSetLockKey(final String shareTag) {
        return FIELD_OPTI_EXTRACT_CACHE_KEY + shareTag;
    }

    /**
     * JSON shape of the list stored in the global session under the key from
     * getSchemaIdSetLockKey.
     */
    protected static class ShareExtractModelList {
        private List<ShareExtractModel> shareExtractModels;

        public List<ShareExtractModel> getShareExtractModels() {
            return shareExtractModels;
        }

        public void setShareExtractModels(List<ShareExtractModel> shareExtractModels) {
            this.shareExtractModels = shareExtractModels;
        }
    }

    /**
     * One share group: its creation time in milliseconds, its generated tag and the set of schema
     * IDs that joined it.
     */
    protected static class ShareExtractModel {
        private long timestamp;
        private String shareTag;
        private Set<String> schameIds;

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getShareTag() {
            return shareTag;
        }

        public void setShareTag(String shareTag) {
            this.shareTag = shareTag;
        }

        public Set<String> getSchemaIds() {
            return schameIds;
        }

        public void setSchemaIds(Set<String> schameIds) {
            this.schameIds = schameIds;
        }

    }

    /*
     * -----------------用于优化数据拉取过程中数据库断连优化方法 end-----------------
     */
}
