package com.dornemex.bos.qing.publish.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.exception.MismatchSourceTypeException;
import com.dornemex.bos.qing.publish.exception.PublishEncryptedLicenseException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.model.OperCodeEnum;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.model.PublishDashboardModel;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSchemaModel;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;
import com.dornemex.bos.qing.publish.target.PublishTargetDomainFactory;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the domains of a publish target: stores a publish with the content of its sources,
 * removes it again, and checks the operations its owner allows on it.
 */
public abstract class AbstractPublishManageDomain {

    protected QingContext qingContext;

    protected ITransactionManagement tx;

    protected IDBExcuter dbExcuter;

    protected IScheduleEngine scheduleEngine;

    private PublishInfoDao publishInfoDao;

    private SchemaManageDao schemaManageDao;

    private DashboardPublishDao dashboardPublishDao;

    public AbstractPublishManageDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
        this.scheduleEngine = scheduleEngine;
    }

    protected PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }

    protected SchemaManageDao getSchemaManageDao() {
        if (schemaManageDao == null) {
            schemaManageDao = new SchemaManageDao(dbExcuter);
        }
        return schemaManageDao;
    }

    private DashboardPublishDao getDashboardPublishDao() {
        if (dashboardPublishDao == null) {
            dashboardPublishDao = new DashboardPublishDao(dbExcuter);
        }
        return dashboardPublishDao;
    }

    /**
     * Stores the publish in the caller's transaction: a schema source as a schema of the publish
     * (the default one becomes the publish's schema), a dashboard source as its dashboard
     * content, then the publish row and its viewers. Files written on the way go into
     * savedQingFiles, for the caller to remove when the transaction fails.
     */
    public void savePublishByModel(String tag, PublishPO publishPO, List<PermissionInfo> permissionInfos,
            List<AbstractPublishSourceModel> sourceModels, List<IQingFile> savedQingFiles)
            throws AbstractQingIntegratedException, PublishException, SQLException {
        for (AbstractPublishSourceModel sourceModel : sourceModels) {
            if (sourceModel instanceof PublishSchemaModel) {
                PublishSchemaModel schemaModel = (PublishSchemaModel) sourceModel;
                String schemaId = dbExcuter.genStringId("T_QING_SASchema");
                getSchemaManageDao().insertSchema(schemaId, publishPO.getId(), publishPO.getName(), schemaModel.getSchemaAttr());
                getSchemaManageDao().insertSchemaContentAndRef(schemaId, schemaModel.getSchemaContent());
                if (schemaModel.getSchemaAttr().IsDefault()) {
                    publishPO.setSchemaId(schemaId);
                }
            } else if (sourceModel instanceof PublishDashboardModel) {
                try {
                    getDashboardPublishDao().saveDsbModelContent(publishPO.getId(),
                            ((PublishDashboardModel) sourceModel).getDashboardModel(), null);
                } catch (PersistentModelParseException e) {
                    throw new PublishException(e);
                } catch (EncryptedLicenseCheckException e) {
                    throw new PublishEncryptedLicenseException(e.getMessage(), e.getErrorCode());
                }
            } else {
                throw new MismatchSourceTypeException(sourceModel.getClass().getSimpleName());
            }
        }
        getPublishInfoDao().insertPublishInfo(publishPO);
        if (permissionInfos != null) {
            getPublishInfoDao().insertPermissionInfos(permissionInfos);
        }
    }

    /**
     * Removes the publish with its schemas, dashboard content and viewers, in the caller's
     * transaction.
     */
    public void deletePublishInfoNoTx(String publishId) throws AbstractQingIntegratedException, PublishException {
        try {
            for (String schemaId : getSchemaManageDao().loadSchemaIdsByBizTag(publishId)) {
                getSchemaManageDao().deleteSchemaContent(schemaId);
            }
            getDashboardPublishDao().deletePublishedByPublishId(publishId);
            getPublishInfoDao().deletePublishInfo(publishId);
        } catch (SQLException e) {
            throw new PublishException(e);
        }
    }

    /**
     * Removes the publish as deletePublishInfoNoTx does, in a transaction of its own.
     */
    public void deletePublishInfo(String publishId) throws AbstractQingIntegratedException, PublishException {
        tx.beginRequired();
        try {
            deletePublishInfoNoTx(publishId);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Throws when the current user may not do the operation on the publish (and the dashboard
     * publish it sits in): see CommonPublishDomain.judgePublishOperAuth.
     */
    public void judgePublishOperAuth(String publishId, String dsbPublishId, OperCodeEnum operCode)
            throws AbstractQingIntegratedException, SQLException, PublishException {
        new CommonPublishDomain(qingContext, tx, dbExcuter).judgePublishOperAuth(publishId, dsbPublishId, operCode);
    }

    /**
     * The publish with its path as the user reads it; null when there is none of that id.
     */
    public PublishVO getPublishVO(String publishId) throws AbstractQingIntegratedException, SQLException {
        PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
        if (publishPO == null) {
            return null;
        }
        PublishVO publishVO = new PublishVO();
        publishVO.setId(publishPO.getId());
        publishVO.setName(publishPO.getName());
        publishVO.setPublishTargetType(publishPO.getPublishTargetType());
        publishVO.setPath(publishPO.getPath());
        AbstractPublishTargetDomain targetDomain = PublishTargetDomainFactory.createPublishTargetDomain(qingContext, tx,
                dbExcuter, scheduleEngine, publishPO.getPublishTargetType());
        if (targetDomain != null) {
            publishVO.setPathText(targetDomain.loadPathNameByPath(publishPO.getPath(), publishId));
        }
        return publishVO;
    }
}
