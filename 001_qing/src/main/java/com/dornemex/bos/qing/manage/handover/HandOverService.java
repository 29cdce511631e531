/*
 * Exposes user data hand-over as service methods that take string parameter maps and return
 * serialized response bytes. The executor, transaction manager, context and schedule engine arrive
 * through interface setters, and all of them must be set before the first data call, because the
 * HandOverDomain built from them is created once and cached. The data methods delegate to that
 * domain, with handOver and queryHandOverRecords first decoding JSON into HandOverVO lists. Every
 * method wraps its result in ResponseSuccessWrap and, on any exception, returns ResponseUtil's
 * output for that exception instead of throwing.
 */
package com.dornemex.bos.qing.manage.handover;

import com.dornemex.bos.qing.behavior.BehaviorAssociate;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.handover.model.HandOverRecordVO;
import com.dornemex.bos.qing.handover.model.HandOverVO;
import com.dornemex.bos.qing.manage.handover.domain.HandOverDomain;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 轻分析用户数据交接服务
 * 
 */
public class HandOverService implements IDBAccessable, IQingContextable, IScheduleEngineable {

    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;
    private QingContext qingContext;
    private IScheduleEngine scheduleEngine;
    private HandOverDomain handOverDomain;

    @Override
    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @Override
    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    @Override
    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    @Override
    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * The domain captures the field values at first use, so calling a setter after that does not
     * reach the cached domain.
     */
    private HandOverDomain getHandOverDomain() {
        if (handOverDomain == null) {
            handOverDomain = new HandOverDomain(qingContext, tx, dbExcuter, scheduleEngine);
        }
        return handOverDomain;
    }

    /**
     * 根据指定的userId查询该用户可交接的数据
     * 
     * @param params
     * @return
     */
    @BehaviorAssociate(behavior = true)
    public byte[] queryDataByUserId(Map<String, String> params) {
        try {
            // A missing userId key passes null to the domain; any exception it throws becomes an
            // error response.
            String userId = params.get("userId");

            // 获取该用户可交接的数据
            List<HandOverVO> handOverVOs = getHandOverDomain().queryDataByUserId(userId);

            // 将HandOverVO对象封装成可返回给前端的消息体
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(handOverVOs);

            // 返回给前端
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 根据给定的HandOverVO信息进行用户数据交接
     * 
     * @param params
     * @return
     */
    @BehaviorAssociate(behavior = true)
    public byte[] handOver(Map<String, String> params) {
        try {
            String handOvers = params.get("handOvers");
            String toUserId = params.get("toUserId");
            String publishedRuntimeUrl = params.get("publishedRuntimeUrl");
            String paramPathPrefix = params.get("paramPathPrefix");
            List<HandOverVO> handOverVOs = new ArrayList<HandOverVO>(10);
            // handOvers is a JSON array whose elements are themselves JSON strings, each decoded
            // again into a HandOverVO, e.g. ["{...}", "{...}"].
            List<String> handOverStrs = (List<String>) JsonUtil.decodeFromString(handOvers, List.class);
            for (String handOverStr : handOverStrs) {
                HandOverVO handOverVO = JsonUtil.decodeFromString(handOverStr, HandOverVO.class);
                handOverVOs.add(handOverVO);
            }
            String publishAppTypeMapStr = params.get("publishAppTypeMap");
            // The publish-app-type map is decoded as a HashMap and cast unchecked to string keys
            // and values.
            Map<String, String> publishAppTypeMap = (Map<String, String>) JsonUtil.decodeFromString(publishAppTypeMapStr, HashMap.class);
            // The domain returns the ids of the published apps moved to toUserId, and that set
            // becomes the response body.
            Set<String> handOverLappPublishIds = getHandOverDomain().handOver(handOverVOs, toUserId, publishedRuntimeUrl, paramPathPrefix, publishAppTypeMap);

            // 将转交给toUserId用户的轻应用发布ID集合封装成可返回给前端的消息体
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(handOverLappPublishIds);

            // 返回给前端
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 查询给定handOver相关联的交接记录
     * 
     * @param params
     * @return
     */
    @BehaviorAssociate(behavior = true)
    public byte[] queryHandOverRecords(Map<String, String> params) {
        try {
            String handOverStr = params.get("handOver");
            // Uses the same double-encoded array format as handOver, but under the key "handOver".
            List<String> jsonHandOvers = (List<String>) JsonUtil.decodeFromString(handOverStr, List.class);
            List<HandOverVO> handOverVOs = new ArrayList<HandOverVO>(10);
            for (String jsonHandOver : jsonHandOvers) {
                HandOverVO handOverVO = JsonUtil.decodeFromString(jsonHandOver, HandOverVO.class);
                handOverVOs.add(handOverVO);
            }
            List<HandOverRecordVO> handOverRecords = getHandOverDomain().queryHandOverRecords(handOverVOs);
            // 按创建时间倒序排列
            Collections.sort(handOverRecords, new Comparator<HandOverRecordVO>() {
                @Override
                public int compare(HandOverRecordVO o1, HandOverRecordVO o2) {
                    return o2.getCreateTime().compareTo(o1.getCreateTime());
                }
            });

            // 将交接记录的集合封装成可返回给前端的消息体
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(handOverRecords);

            // 返回给前端
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 判断当前用户是否拥有用户交接权限
     * 
     * @return
     */
    public byte[] checkHandOverManagePermission() {
        try {
            // The answer depends only on whether the current user holds the Qing admin role.
            // Unlike the other methods, this one has no @BehaviorAssociate annotation.
            boolean flag = IntegratedHelper.isCurrentUserInQingAdminRole();
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(flag);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

}
