/*
 * Gives the shared chat-robot push flow its DingTalk message and reply types; the sending itself
 * comes from the parent classes. The base getPushModel calls newPushModel for an empty message and
 * then sets the title, description, thumbnail URL and entrance URL, which end up in the DingTalk
 * link object.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.dingding;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageResult;
import com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.AbstractChatRobotMessageService;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

/**
 * Pushes timed light-app messages to DingTalk group robots.
 */
public class DingDingRobotPushMessageService extends AbstractChatRobotMessageService {

    public DingDingRobotPushMessageService(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    /**
     * Ignores the config: each DingTalk message has the same shape, and getPushModel fills it.
     */
    @Override
    protected AbstractPushMessageModel newPushModel(AbstractLappSchedulePushConfigModel pushConfigModel) {
        return new DingDingRobotPushMessageModel();
    }

    /**
     * Returns a new object on each call, with errcode at 0 until it is set.
     */
    @Override
    protected AbstractPushMessageResult getPushResult() {
        return new DingDingRobotPushMessageResult();
    }
}
