package com.dornemex.bos.qing.publish.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.dao.PublishOperPermissionsDao;
import com.dornemex.bos.qing.publish.exception.PublishNoPermissionException;
import com.dornemex.bos.qing.publish.exception.PublishSourcePublishNotExistException;
import com.dornemex.bos.qing.publish.model.OperCodeEnum;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.model.PublishOperPermissionsPO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Checks shared by the publish targets.
 */
public class CommonPublishDomain {

    private QingContext qingContext;

    private PublishInfoDao publishInfoDao;

    private PublishOperPermissionsDao publishOperPermissionsDao;

    public CommonPublishDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.publishInfoDao = new PublishInfoDao(dbExcuter);
        this.publishOperPermissionsDao = new PublishOperPermissionsDao(dbExcuter);
    }

    /**
     * Whether the current user may do the operation on the publish (and on the dashboard publish
     * it sits in, when given): its creator always may; anyone else may not where the publish's
     * owner denied the operation.
     */
    public void judgePublishOperAuth(String publishId, String dsbPublishId, OperCodeEnum operCode)
            throws AbstractQingIntegratedException, SQLException, PublishNoPermissionException, PublishSourcePublishNotExistException {
        for (String id : new String[] { publishId, dsbPublishId }) {
            if (StringUtils.isBlank(id)) {
                continue;
            }
            PublishPO publishPO = publishInfoDao.getPublishInfoByInfoId(id);
            if (publishPO == null) {
                throw new PublishSourcePublishNotExistException();
            }
            if (qingContext.getUserId().equals(publishPO.getCreatorId())) {
                continue;
            }
            for (PublishOperPermissionsPO po : publishOperPermissionsDao.loadPubOperByPubId(id)) {
                if ((po.getNoOperAuthValue() & operCode.getValue()) != 0) {
                    throw new PublishNoPermissionException();
                }
            }
        }
    }

    /**
     * The publish; null when there is none.
     */
    public PublishPO loadPublishInfo(String publishId) throws AbstractQingIntegratedException, SQLException {
        return publishInfoDao.getPublishInfoByInfoId(publishId);
    }

    /**
     * Whether the current user may view the publish only as anyone may (its permissions let
     * anyone view it anonymously); false when the user is its creator, a signed-in user of a
     * publish open to all, or one of its viewers (by id or role). Anyone else is refused.
     */
    public boolean checkRightAndReturnIsAnonymous(PublishPO publishPO) throws AbstractQingIntegratedException,
            SQLException, PublishNoPermissionException {
        String userId = qingContext.getUserId();
        if (userId.equals(publishPO.getCreatorId())) {
            return false;
        }
        Set<String> viewerIds = IntegratedHelper.getUserRoleIds(userId);
        viewerIds.add(userId);
        boolean anonymous = false;
        for (PermissionInfo info : publishInfoDao.loadPermissionInfos(publishPO.getId())) {
            if (info.getType() == 3 || viewerIds.contains(info.getViewerId())) {
                return false;
            }
            anonymous = anonymous || info.getType() == 2;
        }
        if (!anonymous) {
            throw new PublishNoPermissionException();
        }
        return true;
    }

    /**
     * The publishes of the source (theme or publish) made by the creator.
     */
    public List<PublishPO> loadPublishInfos(String tagId, String creatorId) throws AbstractQingIntegratedException, SQLException {
        return publishInfoDao.loadPublishInfos(tagId, creatorId);
    }
}
