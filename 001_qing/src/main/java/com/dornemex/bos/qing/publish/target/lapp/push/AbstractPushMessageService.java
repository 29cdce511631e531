package com.dornemex.bos.qing.publish.target.lapp.push;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.publish.target.lapp.PushScheduleExecuteDomian;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.DateUtils;

import java.util.Date;

/**
 * Sends the message of a timed light-app push to one kind of push target.
 */
public abstract class AbstractPushMessageService {

    protected QingContext qingContext;

    protected ITransactionManagement tx;

    protected IDBExcuter dbExcuter;

    protected IScheduleEngine scheduleEngine;

    private LappDao lappDao;

    public AbstractPushMessageService(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * Pushes the message that opens the entrance URL; returns the target's reply.
     */
    public abstract AbstractPushMessageResult doPush(String lappEntranceUrl, LappSchedulePushConfigModel pushConfigModel,
            String thumbnailFileName, String analysisId, String publishId) throws AbstractQingException;

    /**
     * The message to push for the config, opening the entrance URL and showing the thumbnail.
     */
    protected AbstractPushMessageModel getPushModel(AbstractLappSchedulePushConfigModel pushConfigModel,
            String lappEntranceUrl, String thumbnailFileName) {
        LappSchedulePushConfigModel configModel = pushConfigModel.getLappSchedulePushConfigModel();
        AbstractPushMessageModel model = newPushModel(pushConfigModel);
        model.setTitle(configModel.getName());
        model.setDesc(configModel.getDescText());
        model.setPicUrl(LappHelper.getDownloadThumbnailUrl(thumbnailFileName));
        model.setWebpageUrl(lappEntranceUrl);
        return model;
    }

    /**
     * A new, empty message of this target's kind for the config.
     */
    protected abstract AbstractPushMessageModel newPushModel(AbstractLappSchedulePushConfigModel pushConfigModel);

    /**
     * A new, successful reply of this target's kind.
     */
    protected abstract AbstractPushMessageResult getPushResult();

    protected LappDao getLappDao() {
        if (lappDao == null) {
            lappDao = new LappDao(dbExcuter);
        }
        return lappDao;
    }

    /**
     * Adds the current time, formatted by the config's name rule, to the pushed name; a config
     * without a rule keeps its name.
     */
    protected void tryToAddSystemTimeForPushName(LappSchedulePushConfigModel pushConfigModel) {
        if (pushConfigModel.getNameRule() != null) {
            String dateStr = DateUtils.date2StrByLang(qingContext.getIi18nContext().getLanManager().getLocale(),
                    pushConfigModel.getNameRule(), new Date());
            pushConfigModel.setName(pushConfigModel.getName() + "-" + dateStr);
        }
    }

    /**
     * Removes what a failed push left: the analysis on the light-app server and the publish.
     */
    protected void deleteGarbage(LappSchedulePushConfigModel pushConfigModel, String analysisId, String publishId) {
        PushScheduleExecuteDomian pushScheduleExecuteDomian = new PushScheduleExecuteDomian();
        pushScheduleExecuteDomian.setQingContext(qingContext);
        pushScheduleExecuteDomian.setDbExcuter(dbExcuter);
        pushScheduleExecuteDomian.setTx(tx);
        pushScheduleExecuteDomian.setScheduleEngine(scheduleEngine);
        pushScheduleExecuteDomian.deleteGarbage(pushConfigModel, analysisId, publishId);
    }
}
