package com.dornemex.bos.qing.publish.target;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.publish.target.analysiscenter.AnalysisCenterPublishTargetDomain;
import com.dornemex.bos.qing.publish.target.appmenu.AppMenuPublishTargetDomain;
import com.dornemex.bos.qing.publish.target.card.CardPublishTargetDomain;
import com.dornemex.bos.qing.publish.target.lapp.LappPublishTargetDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

/**
 * Finds the domain of a publish target type: 0 app menus, 1 the analysis centre, 2 the light
 * app, 5 cards. A type without a domain (email pushes) gives null.
 */
public class PublishTargetDomainFactory {

    public static AbstractPublishTargetDomain createPublishTargetDomain(QingContext qingContext,
            ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine, int publishTargetType) {
        switch (publishTargetType) {
        case 0:
            return new AppMenuPublishTargetDomain(qingContext, tx, dbExcuter);
        case 1:
            return new AnalysisCenterPublishTargetDomain(dbExcuter);
        case 2:
            return new LappPublishTargetDomain();
        case 5:
            return new CardPublishTargetDomain(dbExcuter);
        default:
            return null;
        }
    }
}
