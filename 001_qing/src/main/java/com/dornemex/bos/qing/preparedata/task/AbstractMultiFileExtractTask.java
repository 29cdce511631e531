/*
 * Runs the data extraction for one entity as a Callable, usually on a pooled worker thread. The
 * constructor runs on the submitting thread: it captures that thread's request invoke context and
 * current trace span, and looks up the DB executor from the registered strategy. call() installs
 * the Qing context and request context on the running thread and hands the subclass-built context
 * to doEntityExecute. It then reports the finished entity through the optional callback and tidies
 * the thread-local state. A subclass must assign context, and the relations, sources and owner
 * fields it draws on, in its own constructor, because call() passes context on unchanged.
 */
package com.dornemex.bos.qing.preparedata.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.ICustomDBStrategy;
import com.dornemex.bos.qing.common.strategy.transaction.ITransactionFactoryStrategy;
import com.dornemex.bos.qing.common.trace.TraceSpan;
import com.dornemex.bos.qing.common.trace.TracerUtil;
import com.dornemex.bos.qing.data.domain.unionsource.EntityExtractContext;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Relation;
import com.dornemex.bos.qing.data.model.runtime.IMultiFilePrepareDataCallBack;
import com.dornemex.bos.qing.datasource.exception.AbstractDataSourceException;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class AbstractMultiFileExtractTask implements Callable<String> {
    // 跨线程传递的请求上下文
    protected ServerRequestInvokeContext serverRequestInvokeContext;
    // 跨线程的父跟踪span
    protected TraceSpan currentTraceSpan;

    protected QingContext qingContext;

    protected IDBExcuter dbExcuter;

    protected AbstractEntity entity;

    protected List<Relation> relations;

    /**
     * Starts empty with room for 8 entries; the box task fills it by source name, while the
     * subject task replaces it with the subject's own map.
     */
    protected Map<String, AbstractSource> sourcesMap = new HashMap<String, AbstractSource>(8);

    protected Map<String, AbstractEntity> entityNamesMap;

    protected String ownerId;

    protected IQingFile finalDataFile;

    protected IMultiFilePrepareDataCallBack backFunction;

    /**
     * Stays null unless a subclass constructor assigns it, and call() forwards it to
     * doEntityExecute as is.
     */
    protected EntityExtractContext context;

    public AbstractMultiFileExtractTask(QingContext qingContext, AbstractEntity entity, IQingFile finalDataFile,
            IMultiFilePrepareDataCallBack backFunction) {
        this.qingContext = qingContext;
        ICustomDBStrategy dbStrategy = CustomStrategyRegistrar.getStrategy(ICustomDBStrategy.class);
        // The assert only runs when assertions are enabled; otherwise a missing strategy fails on
        // the next line.
        assert dbStrategy != null;
        dbExcuter = dbStrategy.getDBExecutor();
        this.entity = entity;
        this.finalDataFile = finalDataFile;
        this.backFunction = backFunction;
        // Thread-local values belong to the thread that sets them, so they are read here at
        // construction, and the task must be built on the request thread to carry them over.
        this.serverRequestInvokeContext = ServerRequestInvokeContext.get();
        this.currentTraceSpan = TracerUtil.getCurrentTraceSpan();
    }

    @Override
    public String call() throws InterruptedException, AbstractQingIntegratedException, AbstractSourceException,
            QingLockRequireException, AbstractDataSourceException {
        // Installed on the running thread so that code reached from doEntityExecute sees the same
        // Qing and request contexts as the submitter.
        QingContext.setCurrent(qingContext);
        ServerRequestInvokeContext.setThreadLocal(serverRequestInvokeContext);
        String warming = null;
        try {
            // Runs the captured request's interruption check before any extraction work starts.
            ServerRequestInvokeContext.staticCheckInterrupt(serverRequestInvokeContext);
            warming = doEntityExecute(context);
            // The callback is optional, and it is reached only when doEntityExecute returns
            // normally, because an exception skips straight to finally.
            if (backFunction != null) {
                backFunction.finishOneEntity();
            }
        } finally {
            // Cleared so that a pooled thread does not carry this request's context into its next
            // task.
            ServerRequestInvokeContext.removeThreadLocal();
            // Only threads whose name starts with the IO worker pool name get this step: root
            // spans opened on the thread are attached under the captured parent span, then the
            // thread's trace cache is cleared.
            if (Thread.currentThread().getName().startsWith(
                    ThreadPoolManage.QingThreadPoolName.QING_IO_WORKER_TASK_HANDLER.getPoolName())) {
                // 将本线程新建立的root span追加到currentTraceSpan
                List<TraceSpan> children = currentTraceSpan.getChildren();
                List<TraceSpan> rootTraceSpans = TracerUtil.getRootTraceSpans();
                // If the parent span has no children list, the new root spans are dropped, but the
                // cache is still cleared.
                if (children != null && !rootTraceSpans.isEmpty()) {
                    children.addAll(rootTraceSpans);
                }
                TracerUtil.clearCurrentThreadCache();
            }
        }
        // The warning text returned by the subclass, which may be null.
        return warming;
    }

    public EntityExtractContext getContext() {
        return context;
    }

    protected abstract String doEntityExecute(EntityExtractContext context) throws InterruptedException,
            AbstractSourceException, AbstractQingIntegratedException, AbstractDataSourceException,
            QingLockRequireException;

    /**
     * Each call asks the registered factory strategy for a new transaction management object.
     */
    protected ITransactionManagement getTx() {
        ITransactionFactoryStrategy transactionFactoryStrategy = CustomStrategyRegistrar
                .getStrategy(ITransactionFactoryStrategy.class);
        return transactionFactoryStrategy.createTransactionManageMent();
    }

}
