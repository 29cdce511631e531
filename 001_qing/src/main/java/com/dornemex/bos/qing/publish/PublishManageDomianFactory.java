package com.dornemex.bos.qing.publish;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.domain.AbstractDomain;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.target.analysiscenter.domain.AnalysisCenterManageDomain;
import com.dornemex.bos.qing.publish.target.card.domain.AbstractCardManageDomain;
import com.dornemex.bos.qing.publish.target.lapp.LappDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.IntegratedHelper;

/**
 * Finds the publish-manage domain of a publish target type: 0 the app menus (the common
 * management), 1 the analysis centre, 2 the light app (and its timed pushes), 5 cards. Any other
 * type gives null.
 */
public class PublishManageDomianFactory {

    public static AbstractPublishManageDomain getPublishManageDomian(int publishTargetType, QingContext qingContext,
            ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        switch (publishTargetType) {
        case 0:
            return new AbstractPublishManageDomain(qingContext, tx, dbExcuter, scheduleEngine) {
            };
        case 1:
            return new AnalysisCenterManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
        case 2:
            return new LappDomain(qingContext, tx, dbExcuter, scheduleEngine);
        case 5:
            return new AbstractCardManageDomain(qingContext, tx, dbExcuter, scheduleEngine) {
                @Override
                protected String getUserName(String userId) {
                    return IntegratedHelper.getUserName(userId);
                }

                /** Nothing of the op log or the publish records this serves runs on card data. */
                @Override
                protected AbstractDomain.IDataSourceCreator getDataSourceCreator(String dbType) {
                    return null;
                }
            };
        default:
            return null;
        }
    }
}
