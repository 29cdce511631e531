/*
 * Runs one scheduled extraction for a subject on the calling thread. It reads the theme id from
 * the job parameters and installs a thread-local request context named after it. It then builds a
 * subject data-preparation context from the injected database executor, transaction manager and
 * schedule engine, and runs a DataExtractTask with it. An error the task reports is rethrown, and
 * the thread's request context and trace cache are cleared however the method ends.
 */
package com.dornemex.bos.qing.subject;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.trace.TracerUtil;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.preparedata.preparedatacontext.SubjectPrepareDataContext;
import com.dornemex.bos.qing.preparedata.task.DataExtractTask;
import com.dornemex.bos.qing.preparedata.task.FromType;
import com.dornemex.bos.qing.schedule.IJobHandler;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.util.Map;
import java.util.UUID;

/**
 * Runs a subject's scheduled extraction (job type "extractThemeData", keyed by the theme id, as
 * the subject's model stores it): the subject's data is prepared as started by the schedule, and
 * the run fails with the preparation's error.
 */
public class ExtractThemeDataJobHandler implements IJobHandler {

    private final IDBExcuter dbExcuter;

    private final ITransactionManagement tx;

    private final IScheduleEngine scheduleEngine;

    public ExtractThemeDataJobHandler(IDBExcuter dbExcuter, ITransactionManagement tx, IScheduleEngine scheduleEngine) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.scheduleEngine = scheduleEngine;
    }

    public void execute(QingContext qingContext, Map<String, Object> params) throws Exception {
        // A missing themeId gives null, which flows unchecked into the context name and the
        // preparation context; a value that is not a String throws ClassCastException.
        String themeId = (String) params.get("themeId");
        // The context is set before any work so that the extraction runs under the name
        // schedule_<themeId> with a fresh random id. Because it is thread-local, the finally block
        // must reset it, or later work on the same thread would still see this job's context.
        ServerRequestInvokeContext.setThreadLocal(new ServerRequestInvokeContext(
                ServerRequestInvokeContext.CheckerName.RPCServer, "qing", "schedule_" + themeId, UUID.randomUUID().toString(), 0));
        try {
            SubjectPrepareDataContext context = new SubjectPrepareDataContext();
            context.setThemeId(themeId);
            context.setTag(themeId);
            context.setFromType(FromType.subject);
            context.setStartBySchedule(true);
            context.setDealProgresss(false);
            context.setTimeStamp(System.currentTimeMillis());
            context.setQingContext(qingContext);
            context.setTx(tx);
            context.setDbExcuter(dbExcuter);
            context.setScheduleEngine(scheduleEngine);
            // The whole extraction runs synchronously here. An error the task records in the
            // returned progress model is rethrown below so the run ends in failure; an exception
            // thrown by call() itself propagates as is.
            ProgressModel progressModel = new DataExtractTask(context).call();
            AbstractQingException exception = progressModel.getException();
            if (exception != null) {
                throw exception;
            }
        } finally {
            // The context is reset before the trace cache is cleared, and both run on success and
            // on failure.
            ServerRequestInvokeContext.setThreadLocal(null);
            TracerUtil.clearCurrentThreadCache();
        }
    }
}
