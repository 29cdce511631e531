package com.dornemex.bos.qing.publish;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;
import com.dornemex.bos.qing.util.LogUtil;

/**
 * Base of the services of a publish target, with the executor, transaction, user and schedule
 * engine that the start injects.
 */
public abstract class AbstractPublishManageService implements IDBAccessable, IQingContextable, IScheduleEngineable {

    protected IDBExcuter dbExcuter;

    protected ITransactionManagement tx;

    protected QingContext qingContext;

    protected IScheduleEngine scheduleEngine;

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    protected abstract AbstractPublishManageDomain getPublishManageDomain();

    /**
     * Records that the user did the behaviour that the reply answers (the behaviour named, or the
     * call itself when none is), taking the given milliseconds.
     */
    protected void interestInBehavior(ResponseSuccessWrap wrap, long costMillis, String behavior) {
        LogUtil.info("behaviour of user " + qingContext.getUserId() + ": " + (behavior == null ? "service call" : behavior)
                + " (" + costMillis + " ms)");
    }
}
