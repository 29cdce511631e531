/*
 * Maps each push target type to the constructor of the service that sends its messages and creates
 * instances by reflection. Unlike the domain factory, each of the four registered types has its
 * own service class. Registration resolves the four-argument constructor up front, and lookup
 * returns null for unregistered types. Re-registering a type replaces its constructor.
 */
package com.dornemex.bos.qing.publish.target.lapp.push;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.dingding.DingDingRobotPushMessageService;
import com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.wxqyh.WxqyhRobotPushMessageService;
import com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.yzj.YZJRobotPushMessageService;
import com.dornemex.bos.qing.publish.target.lapp.push.missioncloud.MissionCloudPushMessageService;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class PushMessageServiceFactory {
    /**
     * Filled in the static block at class load time; registPushMessageServcie can add or replace
     * entries afterwards.
     */
    private static Map<PushTargetType, Constructor<? extends AbstractPushMessageService>> robotPushMessageServiceClassMap = new HashMap<PushTargetType, Constructor<? extends AbstractPushMessageService>>();

    //注册显式的推送类型和推送消息服务类
    static {
        registPushMessageServcie(PushTargetType.YZJ_ROBOT, YZJRobotPushMessageService.class);
        registPushMessageServcie(PushTargetType.WXQYH_ROBOT, WxqyhRobotPushMessageService.class);
        registPushMessageServcie(PushTargetType.MISSION_CLOUD_SERVICE_ACCOUNT, MissionCloudPushMessageService.class);
        registPushMessageServcie(PushTargetType.DINGDING_ROBOT, DingDingRobotPushMessageService.class);
    }

    public static void registPushMessageServcie(PushTargetType pushTargetType,
            Class<? extends AbstractPushMessageService> clazz) {
        try {
            // Requires a public constructor of context, transaction manager, DB executor and
            // schedule engine; a missing one becomes a RuntimeException, which inside the static
            // block prevents the class from loading.
            Constructor<? extends AbstractPushMessageService> constructor = clazz
                    .getConstructor(
                            new Class[] { QingContext.class, ITransactionManagement.class, IDBExcuter.class,
                                    IScheduleEngine.class });
            robotPushMessageServiceClassMap.put(pushTargetType, constructor);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }

    public static AbstractPushMessageService createPushMessageServcie(
            PushTargetType pushTargetType, QingContext qingContext, ITransactionManagement tx,
            IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        Constructor<? extends AbstractPushMessageService> constructor = robotPushMessageServiceClassMap
                .get(pushTargetType);
        // An unknown target type returns null rather than throwing, so callers decide how to
        // handle it.
        if (constructor == null) {
            return null;
        }
        try {
            return constructor.newInstance(qingContext, tx,
                    dbExcuter, scheduleEngine);
        } catch (Exception e) {
            // Wraps the cause alone, so the message becomes the cause's toString, unlike
            // registration, which reuses getMessage.
            throw new RuntimeException(e);
        }
    }

}
