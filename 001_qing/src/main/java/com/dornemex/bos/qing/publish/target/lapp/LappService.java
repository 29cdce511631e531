package com.dornemex.bos.qing.publish.target.lapp;

import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfigVO;
import com.dornemex.bos.qing.publish.target.lapp.strategy.ILappStrategy;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's light-app service: the light-app publish and push calls of AbstractLappService,
 * with the user's light-app accounts taken from the registered ILappStrategy.
 */
public class LappService extends AbstractLappService {

    /**
     * The current user's context in the light app of the user type given (by default the first
     * light app the user has an account in); null when the user has none there.
     */
    @Override
    protected LappContext getLappContext(String lappUserType) {
        List<PublishLappConfigVO> configVOs = new ArrayList<PublishLappConfigVO>();
        LappContext lappContext = CustomStrategyRegistrar.getStrategy(ILappStrategy.class).getLappConext(configVOs, qingContext,
                dbExcuter, tx, scheduleEngine);
        if (lappUserType == null) {
            return lappContext;
        }
        for (PublishLappConfigVO configVO : configVOs) {
            if (lappUserType.equals(configVO.getLappUserType()) && StringUtils.isNotBlank(configVO.getLappUserId())) {
                return toLappContext(qingContext.getUserId(), configVO.getLappUserId(), lappUserType);
            }
        }
        return null;
    }

    @Override
    public byte[] loadThirdPartyConfig(Map<String, String> params) {
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(new LappDao(dbExcuter).getThirdPartyConfig()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @Override
    public byte[] loadDatacenterInfo(Map<String, String> params) {
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(new LappDao(dbExcuter).getSyncInfo()));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    @Override
    public byte[] getLappContext(Map<String, String> params) {
        try {
            return ResponseUtil.output(new ResponseSuccessWrap(getLappContext(params.get("lappUserType"))));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * The light-app contexts of the users (JSON array "userIds") that have an account in the
     * light app of "lappUserType".
     */
    @Override
    public byte[] getLappContextsByIds(Map<String, String> params) {
        try {
            List<String> userIds = JsonUtil.decodeFromStringToList(params.get("userIds"), String.class);
            return ResponseUtil.output(new ResponseSuccessWrap(getLappContexts(userIds, params.get("lappUserType"), null)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * The light-app contexts of the named viewers of the publish ("publishId") in the light app
     * of "lappUserType".
     */
    @Override
    public byte[] loadPermissionLappContexts(Map<String, String> params) {
        try {
            List<String> userIds = new ArrayList<String>();
            for (PermissionInfo permissionInfo : getPublishInfoDao().loadPermissionInfos(params.get("publishId"))) {
                if (StringUtils.isNotBlank(permissionInfo.getViewerId())) {
                    userIds.add(permissionInfo.getViewerId());
                }
            }
            return ResponseUtil.output(new ResponseSuccessWrap(getLappContexts(userIds, params.get("lappUserType"), null)));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * Which of the users (JSON array "userIds") can be reached in the light app of
     * "lappUserType": those with an account, and the names and ids of those without.
     */
    @Override
    public byte[] getAllLappContextsByUserIds(Map<String, String> params) {
        try {
            List<String> userIds = JsonUtil.decodeFromStringToList(params.get("userIds"), String.class);
            List<String> failedUserIds = new ArrayList<String>();
            List<Map<String, String>> authorizedUsers = new ArrayList<Map<String, String>>();
            for (LappContext lappContext : getLappContexts(userIds, params.get("lappUserType"), failedUserIds)) {
                Map<String, String> user = new HashMap<String, String>();
                user.put("userId", lappContext.getUserId());
                user.put("lappUserId", lappContext.getLappUserId());
                authorizedUsers.add(user);
            }
            List<String> failedUserNames = new ArrayList<String>();
            for (String userId : failedUserIds) {
                failedUserNames.add(IntegratedHelper.getUserName(userId));
            }
            LappContextResult result = new LappContextResult();
            result.setSuccess(failedUserIds.isEmpty());
            result.setAuthorizedUsers(authorizedUsers);
            result.setFailedUserIds(failedUserIds);
            result.setFailedUserNames(failedUserNames);
            return ResponseUtil.output(new ResponseSuccessWrap(result));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * The contexts of the users with an account in the light app of the user type; the others
     * are added to failedUserIds when it is given.
     */
    private List<LappContext> getLappContexts(List<String> userIds, String lappUserType, List<String> failedUserIds) {
        String appType = LappContext.AppType.getAppTypeByUserType(LappContext.UserType.fromPersistance(lappUserType)).name();
        List<LappContext> lappContexts = new ArrayList<LappContext>();
        for (String userId : userIds) {
            String lappUserId = IntegratedHelper.getLappUserId(userId, appType);
            if (StringUtils.isNotBlank(lappUserId)) {
                lappContexts.add(toLappContext(userId, lappUserId, lappUserType));
            } else if (failedUserIds != null) {
                failedUserIds.add(userId);
            }
        }
        return lappContexts;
    }

    private static LappContext toLappContext(String userId, String lappUserId, String lappUserType) {
        LappContext lappContext = new LappContext();
        lappContext.setUserId(userId);
        lappContext.setLappUserId(lappUserId);
        lappContext.setLappUserType(LappContext.UserType.fromPersistance(lappUserType));
        return lappContext;
    }
}
