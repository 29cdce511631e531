/*
 * Shared base of the email push domains. Subclasses get the config, publish, permission and
 * dashboard-publish DAOs through lazy getters that reuse one executor. A send stores its publish
 * with savePublishByModel. That call writes the publish row, then its viewers, then one snapshot
 * per source model: a schema becomes a temp file plus a file resource row, and a dashboard becomes
 * stored dashboard content. deletePublishInfoNoTx undoes this, running inside the caller's
 * transaction. No method here opens a transaction.
 */
package com.dornemex.bos.qing.publish.target.email.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.dao.PublishOperPermissionsDao;
import com.dornemex.bos.qing.publish.exception.MismatchSourceTypeException;
import com.dornemex.bos.qing.publish.exception.PublishEncryptedLicenseException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.exception.PublishNoPermissionException;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.model.PublishDashboardModel;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.target.email.dao.EmailConfigDao;
import com.dornemex.bos.qing.publish.target.email.source.DashboardEmailConfigSourceDomain;
import com.dornemex.bos.qing.publish.target.email.source.EmailSchemaSourceModel;
import com.dornemex.bos.qing.publish.target.email.source.IEmailConfigSourceDomain;
import com.dornemex.bos.qing.publish.target.email.source.SchemaEmailConfigSourceDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * What the email push domains share: the config DAO, the content of each kind of source, and the
 * publishes (type 6) that each send leaves, with their viewers and snapshot files.
 */
public abstract class AbstractEmailConfigDomain {

    protected QingContext qingContext;

    protected ITransactionManagement tx;

    protected IDBExcuter dbExcuter;

    protected IScheduleEngine scheduleEngine;

    /**
     * Each DAO field stays null until its getter first runs, and is then reused for the domain's
     * lifetime with the same executor.
     */
    private EmailConfigDao emailConfigDao;

    private PublishInfoDao publishInfoDao;

    private PublishOperPermissionsDao publishOperPermissionsDao;

    private DashboardPublishDao dashboardPublishDao;

    protected AbstractEmailConfigDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
        this.scheduleEngine = scheduleEngine;
    }

    protected EmailConfigDao getEmailConfigDao() {
        if (emailConfigDao == null) {
            emailConfigDao = new EmailConfigDao(qingContext, dbExcuter);
        }
        return emailConfigDao;
    }

    protected PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }

    protected DashboardPublishDao getDashboardPublishDao() {
        if (dashboardPublishDao == null) {
            dashboardPublishDao = new DashboardPublishDao(dbExcuter);
        }
        return dashboardPublishDao;
    }

    protected PublishOperPermissionsDao getPublishOperPermissionsDao() {
        if (publishOperPermissionsDao == null) {
            publishOperPermissionsDao = new PublishOperPermissionsDao(dbExcuter);
        }
        return publishOperPermissionsDao;
    }

    /**
     * The content domain of the source kind: analyses of themes, bills and reports send a model
     * schema; dashboards send their timed-push dashboard content.
     */
    protected IEmailConfigSourceDomain getSourceDomain(PublishSourceEnum sourceType) throws MismatchSourceTypeException {
        // Any type other than dashboard, including ones not named in the comment above, gets the
        // schema domain.
        if (sourceType == PublishSourceEnum.dashboard) {
            return new DashboardEmailConfigSourceDomain(qingContext, tx, dbExcuter);
        }
        return new SchemaEmailConfigSourceDomain(qingContext, tx, dbExcuter);
    }

    protected PublishPO loadPublishInfo(String publishId) throws AbstractQingIntegratedException, SQLException {
        return getPublishInfoDao().getPublishInfoByInfoId(publishId);
    }

    /**
     * Whether the publish is open to anonymous viewers; throws when the current user is neither
     * its creator nor one of its viewers.
     */
    protected boolean checkRightAndReturnIsAnonymous(PublishPO publishPO) throws AbstractQingIntegratedException, SQLException,
            PublishNoPermissionException {
        boolean anonymous = false;
        // The creator is allowed whatever the permission rows say.
        boolean allowed = qingContext.getUserId().equals(publishPO.getCreatorId());
        for (PermissionInfo info : getPublishInfoDao().loadPermissionInfos(publishPO.getId())) {
            // A type-2 row marks the publish anonymous; type-2 and type-3 rows admit any user, and
            // other rows admit only their named viewer. For example, with user U and creator C,
            // the rows [viewer U, type 1] allow U but are not anonymous. With no rows at all, only
            // the creator is allowed.
            anonymous |= info.getType() == 2;
            allowed |= info.getType() == 2 || info.getType() == 3 || qingContext.getUserId().equals(info.getViewerId());
        }
        // Checked after the loop so that every row is counted toward the anonymous flag.
        if (!allowed) {
            throw new PublishNoPermissionException();
        }
        return anonymous;
    }

    /**
     * Switches the config's schedule off and removes its job.
     */
    protected void closeSchedule(String configId) throws AbstractQingIntegratedException, SQLException, ScheduleEngineException {
        // The stored switch is turned off before the job is removed.
        getEmailConfigDao().updateScheduleSwitch(configId, false);
        scheduleEngine.deleteJob(qingContext, null, configId);
    }

    /**
     * Stores the publish, its viewers and a snapshot of each source model: a schema as a file
     * registered to the publish (each file written is added to savedQingFiles), a dashboard as
     * the publish's dashboard content.
     */
    protected void savePublishByModel(String tag, PublishPO publishInfo, List<PermissionInfo> permissionInfos,
            List<AbstractPublishSourceModel> publishSourceModels, List<IQingFile> savedQingFiles)
            throws AbstractQingIntegratedException, PublishException, SQLException {
        // The publish row goes first, since the viewer and resource rows carry its id.
        getPublishInfoDao().insertPublishInfo(publishInfo);
        // A null list skips viewers; an empty list is passed to the DAO as it is.
        if (permissionInfos != null) {
            getPublishInfoDao().insertPermissionInfos(permissionInfos);
        }
        for (AbstractPublishSourceModel sourceModel : publishSourceModels) {
            if (sourceModel instanceof PublishDashboardModel) {
                try {
                    getDashboardPublishDao().saveDsbModelContent(publishInfo.getId(),
                            ((PublishDashboardModel) sourceModel).getDashboardModel(), null);
                } catch (PersistentModelParseException e) {
                    throw new PublishException(e);
                } catch (EncryptedLicenseCheckException e) {
                    // A license failure is rethrown with its message and error code kept.
                    throw new PublishEncryptedLicenseException(e.getMessage(), e.getErrorCode());
                }
                // Skips the schema check below, which would otherwise reject a dashboard model.
                continue;
            }
            if (!(sourceModel instanceof EmailSchemaSourceModel)) {
                // A model that is neither a dashboard nor a schema aborts the save. Rows already
                // inserted stay unless the caller's transaction rolls back.
                throw new MismatchSourceTypeException(sourceModel.getClass().getSimpleName());
            }
            byte[] content = XmlUtil.toByteArray(((EmailSchemaSourceModel) sourceModel).getSchemaContent().toXml());
            IQingFile file = FileFactory.newTempFile(QingPersistentFileType.EMBEDDED_PUB_QS);
            // The file is added to the list before it is written, so the caller can clear it even
            // if the write fails.
            savedQingFiles.add(file);
            try {
                file.write(new CopyWriteCall(new ByteArrayInputStream(content), true), true);
            } catch (IOException e) {
                throw new PublishException(e);
            }
            // The resource is recorded as a timing push or as an ordinary publish, depending on
            // the publish.
            ResourceFromType fromType = publishInfo.isTimingPush() ? ResourceFromType.TIMINGPUSH : ResourceFromType.PUBLISHED;
            // The size recorded is the byte length of the serialised XML.
            getPublishInfoDao().insertFileResource(publishInfo.getId(), publishInfo.getCreatorId(), publishInfo.getName(),
                    fromType.toPersistance(), file.getName(), content.length);
        }
    }

    /**
     * Removes the publish with its viewers, its files and its dashboard content, in the caller's
     * transaction.
     */
    protected void deletePublishInfoNoTx(String publishId) throws AbstractQingIntegratedException, PublishException {
        try {
            // File names are read from the resource rows, so the files are cleared before those
            // rows are deleted.
            for (String fileName : getPublishInfoDao().loadFileNames(publishId)) {
                FileFactory.clearTempFile(QingPersistentFileType.EMBEDDED_PUB_QS, fileName);
            }
            getPublishInfoDao().deleteFileResource(publishId);
            getDashboardPublishDao().deletePublishedByPublishId(publishId);
            getPublishInfoDao().deletePublishInfo(publishId);
        } catch (SQLException e) {
            throw new PublishException(e);
        }
    }
}
