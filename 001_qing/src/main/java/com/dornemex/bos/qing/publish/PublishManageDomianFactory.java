package com.dornemex.bos.qing.publish;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.target.lapp.LappDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

/**
 * Finds the publish-manage domain of a publish target type: 2 the light app (and its timed
 * pushes). A type without one in this build gives null.
 */
public class PublishManageDomianFactory {

    public static AbstractPublishManageDomain getPublishManageDomian(int publishTargetType, QingContext qingContext,
            ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        switch (publishTargetType) {
        case 2:
            return new LappDomain(qingContext, tx, dbExcuter, scheduleEngine);
        default:
            return null;
        }
    }
}
