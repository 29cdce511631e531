package com.dornemex.bos.qing.preparedata.preparedatacontext;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.preparedata.cache.ProgressModel;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

/**
 * What a data preparation works with: the tag of the data, how it was started, its progress and
 * the user, database and schedule engine.
 */
public interface IPrepareDataContext {

    String getTag();

    void setTag(String tag);

    boolean isStartBySchedule();

    /**
     * Whether data already cached for the tag may answer the first attempt.
     */
    boolean isFirstFromCache();

    /**
     * Whether the progress is published to the client.
     */
    boolean isDealProgresss();

    IScheduleEngine getScheduleEngine();

    ProgressModel getProgressModel();

    QingContext getQingContext();

    ITransactionManagement getTransManagement();

    IDBExcuter getDBExecuter();

    /**
     * The failure the preparation recorded; null when there is none.
     */
    AbstractQingException getException();
}
