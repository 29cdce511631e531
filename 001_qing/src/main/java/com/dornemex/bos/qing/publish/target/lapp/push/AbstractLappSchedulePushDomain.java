/*
 * Base for the scheduled push domains of each target type. Subclasses supply config save, load,
 * update, delete and JSON parsing, while this class holds the shared schema handling. The
 * LappDomain, LappDao and SchemaDomain helpers are built lazily from the context, transaction
 * manager and DB executor passed in. loadPushSchema rebuilds a stored ModelBook with its outside
 * references. Inside one transaction, updatePushSchema replaces the schema and references of a
 * config and of its thumbnail, then syncs warning and schedule state; only after the transaction
 * ends does it write an edit op log through the addOpLog hook.
 */
package com.dornemex.bos.qing.publish.target.lapp.push;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.ModelJsonDecoder;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.exception.MapNotFoundException;
import com.dornemex.bos.qing.publish.exception.MismatchSourceTypeException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.exception.PublishNotFoundException;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.oplog.PublishOpLogParam;
import com.dornemex.bos.qing.publish.target.lapp.LappDomain;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.exception.ExecuteSqlException;
import com.dornemex.bos.qing.publish.target.lapp.exception.LappException;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.model.PushThumbnailInfoModel;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;
import com.dornemex.bos.qing.schema.domain.SchemaDomain;
import com.dornemex.bos.qing.util.ModelBookUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLappSchedulePushDomain extends AbstractPublishManageDomain {
    protected static final int YZJ = 0;
    protected static final int WXQYH = 1;
    protected static final int DINGDING = 3;

    /**
     * Lazily created helpers, each built on first use by its getter and reused for the life of
     * this domain instance.
     */
    private LappDomain lappDomain;
    private LappDao lappDao;
    private SchemaDomain schemaDomain;

    public AbstractLappSchedulePushDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter,
            IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
    }

    /**
     * The abstract operations below are the per-target contract; parseToModel turns a JSON string
     * into the target's concrete config model.
     */
    public abstract void saveConfigInfo(String targetId, AbstractLappSchedulePushConfigModel configModel,
            String previewSchema, ModelBook modelBook, String schemaId, String warningThumbnail, String warningAlias)
            throws AbstractQingIntegratedException, PublishException;

    public abstract List<? extends AbstractLappSchedulePushConfigModel> loadConfigInfo(
            PushTargetType pushTargetType, String targetId)
                    throws AbstractQingIntegratedException, ExecuteSqlException, MismatchSourceTypeException;

    public abstract void updateConfigInfo(AbstractLappSchedulePushConfigModel configModel, String targetId)
            throws AbstractQingIntegratedException, PublishException, PersistentModelParseException,
            PersistentModelTooModernException, XmlParsingException;

    public abstract void deleteConfigInfo(String configId) throws AbstractQingIntegratedException, PublishException;

    public abstract AbstractLappSchedulePushConfigModel parseToModel(String json);

    /**
     * Built on first call from this domain's context, transaction manager, DB executor and
     * schedule engine, so it joins the same transaction as the caller.
     */
    protected LappDomain getLappDomain() {
        if (this.lappDomain == null) {
            this.lappDomain = new LappDomain(this.qingContext, this.tx, this.dbExcuter, this.scheduleEngine);
        }
        return lappDomain;
    }

    protected LappDao getLappDao() {
        if (lappDao == null) {
            lappDao = new LappDao(dbExcuter);
        }
        return lappDao;
    }

    /**
     * SchemaDomain is created with a no-argument constructor, so the executor and transaction
     * manager must be injected before it is used.
     */
    private SchemaDomain getSchemaDomain() {
        if (this.schemaDomain == null) {
            this.schemaDomain = new SchemaDomain();
            this.schemaDomain.setDbExcuter(this.dbExcuter);
            this.schemaDomain.setTx(tx);
        }
        return this.schemaDomain;
    }

    /**
     * Saves references in list order and stops at the first one whose uid is null with
     * MapNotFoundException; references already saved stay written unless the caller rolls back. An
     * empty list writes nothing.
     */
    protected void saveSchemaRef(List<OutsideReference> outsideRefList, String schemaId)
            throws AbstractQingIntegratedException, SQLException, MapNotFoundException {
        for (int i = 0; i < outsideRefList.size(); i++) {
            OutsideReference outerRef = outsideRefList.get(i);
            if (outerRef.getUid() == null) {
                throw new MapNotFoundException();
            }
            getLappDao().saveSchemaRef(outerRef, schemaId);
        }

    }

    /**
     * Reads the stored bytes for the config, deserializes them, then loads the saved references,
     * fills in their names and binds them to the book. Parse, version and IO failures are wrapped
     * in LappException, while SQL and integrated exceptions pass through unchanged.
     */
    public ModelBook loadPushSchema(String configId)
            throws AbstractQingIntegratedException, SQLException, LappException {
        byte[] schemaContentBytes = getLappDao().getSchemaContent(configId);
        try {
            ModelBook modelBook = ModelBookUtil.fromByte(schemaContentBytes);
            List<OutsideReference> outsideRef = getLappDao().loadSchemaRef(configId);
            // Names are filled in on the reference list before that list is bound to the book by
            // fixReferences.
            getSchemaDomain().setOutSideRefName(outsideRef);
            modelBook.fixReferences(outsideRef);
            return modelBook;
        } catch (PersistentModelParseException e) {
            throw new LappException(e);
        } catch (PersistentModelTooModernException e) {
            throw new LappException(e);
        } catch (XmlParsingException e) {
            throw new LappException(e);
        } catch (IOException e) {
            throw new LappException(e);
        }
    }

    /**
     * The JSON is decoded before the transaction starts. Every later write happens inside one
     * transaction, and each caught failure marks it for rollback before ending it.
     */
    public void updatePushSchema(String configId, String jsonModelbook)
            throws LappException, PublishNotFoundException, ScheduleEngineException {
        ModelBook modelBook = ModelJsonDecoder.decode(jsonModelbook);
        LappSchedulePushConfigModel configModel;
        try {
            this.tx.beginRequired();
            // The lookup is scoped to the current user; a config that is absent, or returned
            // without an id, is reported as PublishNotFoundException.
            configModel = getLappDao().loadPushConfigById(configId, qingContext.getUserId());
            if (configModel == null || configModel.getId() == null) {
                throw new PublishNotFoundException();
            }
            // Serialized once and the same bytes are stored for both the config and its thumbnail,
            // keeping the two schemas identical.
            byte[] modelContent = ModelBookUtil.toByte(modelBook);
            //修改推送配置里边的Schema的时候，也需要修改预览图里边的Schema
            //删除已有的Schema及其引用
            getLappDao().deleteSchemaRef(configId);
            getLappDao().deleteSchemaByConfigId(configId);
            //保存新的Schema及其引用
            getLappDao().saveSchema(configId, modelContent);
            saveSchemaRef(modelBook.pickReferences(), configId);

            //修改预览图引用的Schema
            PushThumbnailInfoModel thumbnailModel = getLappDao().loadThumbnailInfo(configId);
            String thumbnailInfoId = thumbnailModel.getId();
            getLappDao().deleteSchemaRef(thumbnailInfoId);
            getLappDao().deleteSchemaByConfigId(thumbnailInfoId);
            getLappDao().saveSchema(thumbnailInfoId, modelContent);
            saveSchemaRef(modelBook.pickReferences(), thumbnailInfoId);

            // Recomputed from the stored config and the new book, since the new schema may add or
            // remove what the warning rule relies on.
            boolean warningRuleStatus = LappDomain.checkWarningRuleStatus(configModel, modelBook);

            // Example: stored status false and new status true turns only the warning on; true and
            // true changes nothing.
            if (!configModel.getWarningRuleStatus() && warningRuleStatus) {
                getLappDao().updateWarningState(true, configModel.getId(), qingContext.getUserId());
            }

            // When the new status is false, schedule and warning are both switched off and the
            // scheduled job for this config id is deleted, whatever the stored status was.
            if (!warningRuleStatus) {
                getLappDao().updateScheduleAndWarningState(false, false, configModel.getId(),
                        qingContext.getUserId());
                //停用定时推送时，定时任务也要暂停调度
                scheduleEngine.deleteJob(qingContext, null, configId);
            }

        } catch (AbstractQingIntegratedException e) {
            this.tx.markRollback();
            throw new LappException(e);
        } catch (SQLException e) {
            this.tx.markRollback();
            throw new LappException(e);
        } catch (MapNotFoundException e) {
            this.tx.markRollback();
            throw new LappException(e.getMessage(), e.getErrorCode());
        } catch (ScheduleEngineException e) {
            // Rethrown as is, after marking rollback, because the method declares this exception
            // type.
            this.tx.markRollback();
            throw e;
        } finally {
            // Runs on success and on every failure path, closing the transaction opened by
            // beginRequired.
            this.tx.end();
        }

        // Reached only when no exception escaped, so the edit log is written after a successful
        // update and carries the config name as its single parameter.
        List<String> params = new ArrayList<String>(1);
        params.add(configModel.getName());
        addOpLog(OpLogActionType.EDIT, configModel, params, PublishOpLogParam.PUSH_SCHEMA_PARAM);
    }

    /**
     * Hook with an empty body here; a subclass that needs op logging overrides it.
     */
    public void addOpLog(OpLogActionType opLogActionType, LappSchedulePushConfigModel configModel,
            List<String> params, PublishOpLogParam opLogParam) {

    }

}
