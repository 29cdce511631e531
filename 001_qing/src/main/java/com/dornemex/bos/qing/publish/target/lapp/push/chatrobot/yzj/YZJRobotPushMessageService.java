/*
 * Plugs YZJ group robots into the inherited chat-robot push service by overriding its two factory
 * hooks. One hook gives the message model a push is built on, and the other gives the result
 * object a reply is read into. The constructor only forwards its collaborators to the superclass.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.yzj;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.target.lapp.model.AbstractPushMessageModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractPushMessageResult;
import com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.AbstractChatRobotMessageService;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

/**
 * Pushes timed light-app messages to YZJ (Yunzhijia) group robots.
 */
public class YZJRobotPushMessageService extends AbstractChatRobotMessageService {

    public YZJRobotPushMessageService(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    /**
     * The config is not used here; each call returns a new, empty YZJ model.
     */
    @Override
    protected AbstractPushMessageModel newPushModel(AbstractLappSchedulePushConfigModel pushConfigModel) {
        return new YZJRobotPushMessageModel();
    }

    @Override
    protected AbstractPushMessageResult getPushResult() {
        return new YZJRobotPushMessageResult();
    }
}
