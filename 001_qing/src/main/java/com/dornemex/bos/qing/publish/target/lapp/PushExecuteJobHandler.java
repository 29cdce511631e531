package com.dornemex.bos.qing.publish.target.lapp;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.domain.SquareExecuteDomain;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.model.PushThumbnailInfoModel;
import com.dornemex.bos.qing.schedule.IJobHandler;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.ModelBookUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a timed light-app push (job type "pushExecute", keyed by its config id): saves the publish
 * snapshot, draws and uploads the thumbnail, then registers, shares and pushes the analysis and
 * saves the push record through PushScheduleExecuteDomian. A failure before the push service
 * answers deletes what the run made; after that the service has cleaned up a failed push itself
 * and a partial one (4300114) keeps its record, snapshot and analysis.
 */
public class PushExecuteJobHandler implements IJobHandler {

    private final IDBExcuter dbExcuter;

    private final ITransactionManagement tx;

    private final IScheduleEngine scheduleEngine;

    public PushExecuteJobHandler(IDBExcuter dbExcuter, ITransactionManagement tx, IScheduleEngine scheduleEngine) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.scheduleEngine = scheduleEngine;
    }

    public void execute(QingContext qingContext, Map<String, Object> params) throws Exception {
        String configId = (String) params.get("pkId");
        PushScheduleExecuteDomian domian = new PushScheduleExecuteDomian();
        domian.setQingContext(qingContext);
        domian.setDbExcuter(dbExcuter);
        domian.setTx(tx);
        domian.setScheduleEngine(scheduleEngine);
        Map<String, String> lappContext = new HashMap<String, String>();
        lappContext.put("accountId", qingContext.getTenantId());
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("userName", IntegratedHelper.getUserName(qingContext.getUserId()));

        List<IQingFile> savedQingFiles = new ArrayList<IQingFile>();
        PublishPO publishPO;
        try {
            tx.beginRequired();
            publishPO = domian.savePublish((String) params.get("tag"), configId, lappContext, savedQingFiles);
        } catch (Exception e) {
            FileFactory.clearFile(savedQingFiles);
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
        LappSchedulePushConfigModel configModel = domian.getPushConfigById(configId);
        try {
            LappDao lappDao = new LappDao(dbExcuter);
            PushThumbnailInfoModel thumbnail = lappDao.loadThumbnailInfo(configId);
            ModelBook thumbnailModel = ModelBookUtil.fromByte(lappDao.getSchemaContent(thumbnail.getId()));
            SquareExecuteDomain executeDomain = new SquareExecuteDomain(null);
            executeDomain.setI18nContext(qingContext.getIi18nContext());
            String thumbnailFileName = new LappDomain(qingContext, tx, dbExcuter, scheduleEngine).uploadSquareImage(executeDomain,
                    thumbnailModel, thumbnail.getApeWidth(), thumbnail.getApeHeight());
            domian.saveLappContent(thumbnailFileName, (String) params.get("paramPathPrefix"), configModel, publishPO, userInfo,
                    lappContext);
        } catch (Exception e) {
            if (!domian.isPushAnswered()) {
                domian.deleteGarbage(configModel, domian.getAnalysisId(), publishPO.getId());
            }
            throw e;
        }
    }
}
