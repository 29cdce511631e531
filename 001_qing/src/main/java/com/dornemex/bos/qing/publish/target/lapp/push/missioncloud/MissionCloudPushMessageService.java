/*
 * Pushes one scheduled analysis through the mission-cloud service account. doPush loads the
 * mission-cloud rows for the generic config, encodes a message model as JSON and posts it to the
 * light-app share endpoint through LappHelper, along with the analysis id and the config id as the
 * light-app user. The reply is decoded into a MissionCloudPushMessageResult. A reply that cannot
 * be decoded is raised as an exception, while a nonzero error code cleans up through deleteGarbage
 * and is returned to the caller rather than thrown.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.missioncloud;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.exception.ErrorCode;
import com.dornemex.bos.qing.publish.target.lapp.exception.ExecuteSqlException;
import com.dornemex.bos.qing.publish.target.lapp.exception.LappException;
import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageResult;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageService;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.JsonUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Pushes timed light-app messages through the mission-cloud service account: the pushed analysis
 * is shared on the light-app server with the config's users or groups, which the service account
 * tells.
 */
public class MissionCloudPushMessageService extends AbstractPushMessageService {

    public MissionCloudPushMessageService(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    @Override
    public AbstractPushMessageResult doPush(String lappEntranceUrl, LappSchedulePushConfigModel pushConfigModel,
            String thumbnailFileName, String analysisId, String publishId) throws AbstractQingException {
        MissionCloudPushConfigModel configModel;
        try {
            // A SQLException here stops the push before anything is sent and is rethrown as
            // ExecuteSqlException.
            configModel = getLappDao().getMissionCloudPushConfigModel(pushConfigModel);
        } catch (SQLException e) {
            throw new ExecuteSqlException("fail to load mission cloud config model", e);
        }
        tryToAddSystemTimeForPushName(pushConfigModel);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("analysisId", analysisId);
        // getPushModel is handed the mission-cloud config loaded above, not the generic config.
        paramMap.put("model", JsonUtil.encodeToString(getPushModel(configModel, lappEntranceUrl, thumbnailFileName)));
        // The config id is sent as the light-app user id, tagged with the robot-push user type.
        paramMap.put("lappUserId", pushConfigModel.getId());
        paramMap.put("lappUserType", LappContext.UserType.ROBOT_PUSH.toPersistance());
        // No headers and no JSON body are sent: every value goes in the parameter map.
        String reply = LappHelper.post(LappApiEnum.QING_SCHEDULE_PUSH_ADD_SHARE_URL, null, null, paramMap);
        AbstractPushMessageResult result = JsonUtil.decodeFromString(reply, MissionCloudPushMessageResult.class);
        // When the reply does not decode to a result, the raw reply text is kept in the exception.
        if (result == null) {
            throw new LappException(reply, ErrorCode.LAPP_YZJPUSH_ERROR);
        }
        // Only a nonzero code triggers deleteGarbage. The failed result is still returned, not
        // thrown, so callers must check its error code.
        if (result.getErrorCode() != 0) {
            deleteGarbage(pushConfigModel, analysisId, publishId);
        }
        return result;
    }

    @Override
    protected AbstractPushMessageModel newPushModel(AbstractLappSchedulePushConfigModel pushConfigModel) {
        // Any config type other than MissionCloudPushConfigModel throws ClassCastException here.
        return new MissionCloudPushMessageModel((MissionCloudPushConfigModel) pushConfigModel);
    }

    @Override
    protected AbstractPushMessageResult getPushResult() {
        return new MissionCloudPushMessageResult();
    }
}
