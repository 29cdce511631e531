package com.dornemex.bos.qing.publish.target;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

/**
 * Finds the domain of a publish target type. A type without a domain in this build gives null,
 * and callers then leave the path name empty.
 */
public class PublishTargetDomainFactory {

    public static AbstractPublishTargetDomain createPublishTargetDomain(QingContext qingContext,
            ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine, int publishTargetType) {
        return null;
    }
}
