package com.dornemex.bos.qing.publish.thumbnail;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.domain.SquareExecuteDomain;
import com.dornemex.bos.qing.publish.target.lapp.LappDomain;
import com.dornemex.bos.qing.schedule.IJobHandler;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.util.Map;

/**
 * Runs the scheduled refresh of a light-app thumbnail (job type "updateLappThumbnail", as
 * ThumbnailDomain stores it, keyed by the analysis id): the thumbnail is drawn from its schema
 * copy and stored on the light-app server.
 */
public class UpdateLappThumbnailJobHandler implements IJobHandler {

    private final IDBExcuter dbExcuter;

    private final ITransactionManagement tx;

    private final IScheduleEngine scheduleEngine;

    public UpdateLappThumbnailJobHandler(IDBExcuter dbExcuter, ITransactionManagement tx, IScheduleEngine scheduleEngine) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.scheduleEngine = scheduleEngine;
    }

    public void execute(QingContext qingContext, Map<String, Object> params) throws Exception {
        SquareExecuteDomain executeDomain = new SquareExecuteDomain(null);
        executeDomain.setI18nContext(qingContext.getIi18nContext());
        new LappDomain(qingContext, tx, dbExcuter, scheduleEngine).updateLappThumbnail(executeDomain,
                (String) params.get("analysisId"), null, null, null);
    }
}
