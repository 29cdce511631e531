/*
 * Maps each push target type to the constructor of its scheduled-push domain class and builds
 * instances by reflection. The static block registers four types, three of which share
 * ChatRobotSchedulePushDomain. Further types can be added through register, and a later
 * registration for the same type replaces the earlier one.
 */
package com.dornemex.bos.qing.publish.target.lapp.push;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.ChatRobotSchedulePushDomain;
import com.dornemex.bos.qing.publish.target.lapp.push.missioncloud.MissonCloudSchedulePushDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class LappSchedulePushDomainFactory {

    /**
     * Holds constructors rather than classes, so the signature lookup happens once at registration
     * instead of on every create.
     */
    private static Map<PushTargetType, Constructor<? extends AbstractLappSchedulePushDomain>> LAPP_SCHEDULE_PUSH_DOMAIN_CLASS_MAP = new HashMap<PushTargetType, Constructor<? extends AbstractLappSchedulePushDomain>>();

    //注册显式的推送类型和定时推送领域类
    static {
        register(PushTargetType.YZJ_ROBOT, ChatRobotSchedulePushDomain.class);
        register(PushTargetType.WXQYH_ROBOT, ChatRobotSchedulePushDomain.class);
        register(PushTargetType.MISSION_CLOUD_SERVICE_ACCOUNT, MissonCloudSchedulePushDomain.class);
        register(PushTargetType.DINGDING_ROBOT, ChatRobotSchedulePushDomain.class);
    }

    //未注册的推送类型返回null
    public static AbstractLappSchedulePushDomain createDomain(PushTargetType pushTargetType, QingContext qingContext,
            ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        Constructor<? extends AbstractLappSchedulePushDomain> constructor = LAPP_SCHEDULE_PUSH_DOMAIN_CLASS_MAP
                .get(pushTargetType);
        // A type with no registration yields null, so callers must check before use.
        if (constructor == null) {
            return null;
        }

        try {
            return constructor.newInstance(qingContext, tx, dbExcuter, scheduleEngine);
        } catch (Exception e) {
            // Reflection failures, including an InvocationTargetException wrapping an error thrown
            // by the constructor itself, surface as an unchecked RuntimeException.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    //定时推送的模块扩展
    public static void register(PushTargetType pushTargetType,
            Class<? extends AbstractLappSchedulePushDomain> clazz) {
        try {
            // The class must declare a public constructor taking exactly context, transaction
            // manager, DB executor and schedule engine in that order; otherwise getConstructor
            // fails. Inside the static block, that failure stops the factory class from
            // initializing.
            Constructor<? extends AbstractLappSchedulePushDomain> constructor = clazz
                    .getConstructor(
                            new Class[] { QingContext.class, ITransactionManagement.class, IDBExcuter.class,
                                    IScheduleEngine.class });
            LAPP_SCHEDULE_PUSH_DOMAIN_CLASS_MAP.put(pushTargetType, constructor);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

    }
}
