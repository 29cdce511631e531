package com.dornemex.bos.qing.publish.target.lapp.strategy;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfig;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfigVO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The program's own ILappStrategy: the light-app apps this server publishes to are its
 * T_QING_PUB_LAPP_CONFIG rows, and a user's account in each app comes from the user directory.
 */
public class LappStrategy implements ILappStrategy {

    public String getId() {
        return ILappStrategy.class.getName();
    }

    /**
     * Adds one config per app, in the configured order, and returns the context of the first app
     * the user has an account in; null when there is none.
     */
    public LappContext getLappConext(List<PublishLappConfigVO> publishLappConfigVOs, QingContext qingContext,
            IDBExcuter dbExcuter, ITransactionManagement tx, IScheduleEngine scheduleEngine) {
        List<PublishLappConfig> configs;
        try {
            configs = new LappDao(dbExcuter).loadPublishLappConfigs();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        } catch (AbstractQingIntegratedException e) {
            throw new IllegalStateException(e);
        }
        LappContext lappContext = null;
        for (PublishLappConfig config : configs) {
            LappContext.UserType userType = config.getAppType().toPersistance();
            PublishLappConfigVO vo = new PublishLappConfigVO();
            vo.setLappUserId(IntegratedHelper.getLappUserId(qingContext.getUserId(), config.getAppType().name()));
            vo.setLappUserType(userType.toPersistance());
            publishLappConfigVOs.add(vo);
            if (lappContext == null && StringUtils.isNotBlank(vo.getLappUserId())) {
                lappContext = new LappContext();
                lappContext.setUserId(qingContext.getUserId());
                lappContext.setLappUserId(vo.getLappUserId());
                lappContext.setLappUserType(userType);
            }
        }
        return lappContext;
    }

    /**
     * The program's own entrance URLs need no parameters from a host: the URL as given.
     */
    public String addExtraParamsToUrl(String url) {
        return url;
    }

    /**
     * Whether the user directory gives the user an account in the app.
     */
    public boolean hasConfigOpenIdByUserIdAndAppType(String userId, String appType, QingContext qingContext,
            IDBExcuter dbExcuter, ITransactionManagement tx, IScheduleEngine scheduleEngine) {
        return StringUtils.isNotBlank(IntegratedHelper.getLappUserId(userId, appType));
    }
}
