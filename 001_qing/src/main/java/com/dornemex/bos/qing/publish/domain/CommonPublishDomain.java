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
import com.dornemex.bos.qing.publish.model.PublishOperPermissionsPO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;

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
}
