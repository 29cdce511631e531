package com.dornemex.bos.qing.publish.target.lapp.strategy;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfigVO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.util.List;

/**
 * How the host maps the current user to light-app accounts.
 */
public interface ILappStrategy extends ICustomStrategy {

    /**
     * Adds the user's light-app configs to the list given and returns the user's light-app
     * context.
     */
    LappContext getLappConext(List<PublishLappConfigVO> publishLappConfigVOs, QingContext qingContext,
            IDBExcuter dbExcuter, ITransactionManagement tx, IScheduleEngine scheduleEngine);

    /**
     * The light-app entrance URL with the parameters the host adds to it.
     */
    String addExtraParamsToUrl(String url);

    /**
     * Whether the user has an account (open id) in the light app of the app type.
     */
    boolean hasConfigOpenIdByUserIdAndAppType(String userId, String appType, QingContext qingContext, IDBExcuter dbExcuter,
            ITransactionManagement tx, IScheduleEngine scheduleEngine);
}
