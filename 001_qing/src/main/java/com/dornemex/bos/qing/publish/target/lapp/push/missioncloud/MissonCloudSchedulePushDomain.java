/*
 * Stores, reads and removes mission-cloud push configs, each made of a generic light-app schedule
 * config kept by LappDomain and the mission-cloud recipient rows kept by the DAO. Every write
 * opens a transaction with beginRequired, runs the generic step first and the mission-cloud step
 * second, marks the transaction for rollback on any checked failure and ends it in finally. Reads
 * run without a transaction, and parseToModel turns a client JSON string into a
 * MissionCloudPushConfigModel.
 */
package com.dornemex.bos.qing.publish.target.lapp.push.missioncloud;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.target.lapp.exception.ExecuteSqlException;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.AbstractLappSchedulePushDomain;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.JsonUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * Keeps mission-cloud push configs: the shared schedule config plus the users or groups the
 * service account tells, written in one transaction.
 */
public class MissonCloudSchedulePushDomain extends AbstractLappSchedulePushDomain {

    public MissonCloudSchedulePushDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    @Override
    public void saveConfigInfo(String tag, AbstractLappSchedulePushConfigModel pushConfigModel, String modelBookStr,
            ModelBook thumbnailModelBook, String lappEntranceUrl, String dsbPublishId, String scene)
            throws AbstractQingIntegratedException, PublishException {
        try {
            // The generic save and the mission-cloud save below share this transaction, so a
            // failure in either one marks both for rollback.
            tx.beginRequired();
            getLappDomain().saveLappSchedulePushConfigInfo(tag, pushConfigModel.getLappSchedulePushConfigModel(), modelBookStr,
                    thumbnailModelBook, lappEntranceUrl);
            // Casts to MissionCloudPushConfigModel; any other subclass throws ClassCastException.
            getLappDao().saveMissionCloudSchedulePushConfigInfo((MissionCloudPushConfigModel) pushConfigModel);
        } catch (AbstractQingIntegratedException e) {
            // Checked failures are rethrown unchanged after the rollback mark; only SQLException
            // is wrapped, as ExecuteSqlException.
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new ExecuteSqlException("fail to save mission cloud push config model", e);
        } finally {
            // tx.end runs on success and on failure alike, so the beginRequired above is always
            // matched by one end.
            tx.end();
        }
    }

    @Override
    public List<? extends AbstractLappSchedulePushConfigModel> loadConfigInfo(PushTargetType pushTargetType, String configId)
            throws AbstractQingIntegratedException, ExecuteSqlException {
        try {
            // A null configId loads every mission-cloud config of the current user and target
            // type. Otherwise only the config with that id is loaded, still limited to the current
            // user.
            return configId == null ? getLappDao().loadMissionCloudConfigInfo(qingContext.getUserId(), pushTargetType)
                    : getLappDao().loadMissionCloudConfigInfoById(qingContext.getUserId(), pushTargetType, configId);
        } catch (SQLException e) {
            throw new ExecuteSqlException("fail to load mission cloud push config model", e);
        }
    }

    @Override
    public void updateConfigInfo(AbstractLappSchedulePushConfigModel pushConfigModel, String lappEntranceUrl)
            throws AbstractQingIntegratedException, PublishException, PersistentModelParseException,
            PersistentModelTooModernException, XmlParsingException {
        try {
            tx.beginRequired();
            // A non-null return is treated as a card thumbnail path, and its file is deleted
            // before the mission-cloud rows are updated.
            String oldThumbnailPath = getLappDomain().updateConfigInfo(pushConfigModel.getLappSchedulePushConfigModel(),
                    lappEntranceUrl);
            if (oldThumbnailPath != null) {
                FileFactory.newFileUpdater(qingContext, QingPersistentFileType.CARD_THUMBNAIL, oldThumbnailPath).delete();
            }
            // The mission-cloud rows are updated last, after the generic config and the thumbnail
            // file.
            getLappDao().updateMissionCloudSchedulePushConfigInfo((MissionCloudPushConfigModel) pushConfigModel);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new ExecuteSqlException("fail to update mission cloud push config model", e);
        } catch (PersistentModelParseException e) {
            // Each of these parse failures is rethrown unchanged after the rollback mark, in the
            // same way as the checked failures above.
            tx.markRollback();
            throw e;
        } catch (PersistentModelTooModernException e) {
            tx.markRollback();
            throw e;
        } catch (XmlParsingException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    @Override
    public void deleteConfigInfo(String configId) throws AbstractQingIntegratedException, PublishException {
        try {
            tx.beginRequired();
            // Deletion follows the same order as update: the generic config first, then its old
            // thumbnail file when a path comes back, then the mission-cloud rows.
            String oldThumbnailPath = getLappDomain().deleteConfigInfo(configId);
            if (oldThumbnailPath != null) {
                FileFactory.newFileUpdater(qingContext, QingPersistentFileType.CARD_THUMBNAIL, oldThumbnailPath).delete();
            }
            getLappDao().deleteMissionCloudSchedulePushConfigInfo(configId);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new ExecuteSqlException("fail to delete mission cloud push config model", e);
        } finally {
            tx.end();
        }
    }

    @Override
    public AbstractLappSchedulePushConfigModel parseToModel(String json) {
        // Decodes the client JSON straight into the mission-cloud subclass, so the recipient
        // fields are read along with the generic ones.
        return JsonUtil.decodeFromString(json, MissionCloudPushConfigModel.class);
    }
}
