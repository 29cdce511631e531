/*
 * Manages the light-app publish target for the user in QingContext: publish lookups and operation
 * permissions, timed push configs with their schemas, thumbnail settings and schedule jobs, and
 * push records pruned by a per-target keeping rule. It also draws thumbnails and uploads them to
 * the light-app server, and keeps third-party and publish-lapp settings. Data goes through a
 * lazily made LappDao. Four methods (updateScheduleState, deletePushRecordAndAnalysis,
 * saveLappPushRecordConfig, updatePublishLappConfigs) open their own transaction, mark rollback on
 * each caught checked failure and end it in finally; the rest run in the caller's. Server replies
 * are checked by checkReply.
 */
package com.dornemex.bos.qing.publish.target.lapp;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.ModelJsonDecoder;
import com.dornemex.bos.qing.core.model.analysis.IQingModel;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.core.model.analysis.common.brief.WarningRuleDefinition;
import com.dornemex.bos.qing.domain.AbstractDomain;
import com.dornemex.bos.qing.domain.ExportDomain;
import com.dornemex.bos.qing.domain.SquareExecuteDomain;
import com.dornemex.bos.qing.exceptionlog.dao.ExceptionLogDao;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLogBizTypeEnum;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.publish.dao.PublishOperPermissionsDao;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.domain.PublishSourceDomainFactory;
import com.dornemex.bos.qing.publish.exception.MapNotFoundException;
import com.dornemex.bos.qing.publish.exception.MismatchSourceTypeException;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.exception.PublishNotFoundException;
import com.dornemex.bos.qing.publish.model.OperCodeEnum;
import com.dornemex.bos.qing.publish.model.PublishOperPermissionsPO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PushRecordConfig;
import com.dornemex.bos.qing.publish.model.PushRecordSavingStrategy;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.model.TimeUnit;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.exception.ErrorCode;
import com.dornemex.bos.qing.publish.target.lapp.exception.LappException;
import com.dornemex.bos.qing.publish.target.lapp.model.HttpRequestErrorResult;
import com.dornemex.bos.qing.publish.target.lapp.model.HttpRequestSuccessResult;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.LappPublishVO;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfig;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishedDataSourceInfoVO;
import com.dornemex.bos.qing.publish.target.lapp.model.PushRecord;
import com.dornemex.bos.qing.publish.target.lapp.model.PushThumbnailInfoModel;
import com.dornemex.bos.qing.publish.target.lapp.model.ThirdPartyConfig;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.publish.thumbnail.dao.ThumbnailInfoDao;
import com.dornemex.bos.qing.publish.thumbnail.model.ThumbnailInfo;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schedule.exception.ScheduleEngineException;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schema.model.SchemaContentVO;
import com.dornemex.bos.qing.schedule.model.AbstractJobParam;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.ModelBookUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The light-app publish target: its publishes, its timed push configs (schemas, thumbnails and
 * the "pushExecute" job of each), push records and their keeping rule, thumbnails on the
 * light-app server, and the light-app settings.
 */
public class LappDomain extends AbstractPublishManageDomain {

    /**
     * Job type the schedule engine dispatches on; saveJob stores it under the "JobType" key.
     */
    private static final String PUSH_EXECUTE = "pushExecute";

    private LappDao lappDao;

    private ThumbnailInfoDao thumbnailInfoDao;

    public LappDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) {
        super(qingContext, tx, dbExcuter, scheduleEngine);
    }

    /**
     * Built on first use on the shared dbExcuter and then reused for the life of this domain.
     */
    private LappDao getLappDao() {
        if (lappDao == null) {
            lappDao = new LappDao(dbExcuter);
        }
        return lappDao;
    }

    private ThumbnailInfoDao getThumbnailInfoDao() {
        if (thumbnailInfoDao == null) {
            thumbnailInfoDao = new ThumbnailInfoDao(dbExcuter);
        }
        return thumbnailInfoDao;
    }

    /**
     * The default schema of the publish with its model book.
     */
    public SchemaContentVO loadSchema(String publishId) throws AbstractQingIntegratedException, SQLException,
            PublishNotFoundException, PersistentModelParseException, PersistentModelTooModernException, XmlParsingException,
            IOException {
        // Only the first schema id found is used; a publish with no schema is reported as not
        // found.
        List<String> schemaIds = getSchemaManageDao().loadSchemaIdsByBizTag(publishId);
        if (schemaIds.isEmpty()) {
            throw new PublishNotFoundException();
        }
        SchemaContentVO vo = new SchemaContentVO();
        vo.setSchemaId(schemaIds.get(0));
        vo.setSource(getSchemaManageDao().findSchemaById(schemaIds.get(0)).getSource());
        // The stored bytes are decoded into a ModelBook; unreadable or newer content surfaces as
        // the parse exceptions this method declares.
        vo.setModelBook(ModelBookUtil.fromByte(getSchemaManageDao().loadSchemaContent(schemaIds.get(0))));
        return vo;
    }

    /**
     * The operations (their names) on the publish that its owner allows to others, or, with
     * onlyDenied, those denied; with a type only that type's denials count, and with
     * creatorMayAll the creator may do every operation.
     */
    public List<String> loadPublishOperList(String publishId, String type, boolean creatorMayAll, boolean onlyDenied)
            throws AbstractQingIntegratedException, SQLException, PublishNotFoundException {
        // loadPublish throws PublishNotFoundException rather than returning null, so publishPO is
        // never null below.
        PublishPO publishPO = loadPublish(publishId);
        int denied = 0;
        // The creator exemption needs creatorMayAll; without it even the creator is held to the
        // stored denials. An exempt creator keeps denied at 0.
        if (!(creatorMayAll && qingContext.getUserId().equals(publishPO.getCreatorId()))) {
            for (PublishOperPermissionsPO po : new PublishOperPermissionsDao(dbExcuter).loadPubOperByPubId(publishId)) {
                if (type == null || type.equals(po.getType())) {
                    // Denials are bit flags OR-ed across rows; with type null, rows of 1 and 4
                    // give denied 5, which blocks every operation whose value shares a bit with 5.
                    denied |= po.getNoOperAuthValue();
                }
            }
        }
        List<String> operations = new ArrayList<String>();
        for (OperCodeEnum operCode : OperCodeEnum.values()) {
            // An operation is listed when its denied state equals onlyDenied. With denied 5 and an
            // operation of value 4, (5 & 4) != 0 is true, so it appears only when onlyDenied is
            // true.
            if (((denied & operCode.getValue()) != 0) == onlyDenied) {
                operations.add(operCode.name());
            }
        }
        return operations;
    }

    /**
     * The operations denied on the publish: for each type its summed no-operation value.
     */
    public Map<String, Integer> loadUserCancelPermission(String publishId) throws AbstractQingIntegratedException, SQLException {
        Map<String, Integer> noOperValueMap = new HashMap<String, Integer>();
        for (PublishOperPermissionsPO po : new PublishOperPermissionsDao(dbExcuter).loadPubOperByPubId(publishId)) {
            Integer value = noOperValueMap.get(po.getType());
            // Rows of the same type merge by bitwise OR, so repeated flags do not add up: 2 and 2
            // stay 2, while 2 and 1 give 3.
            noOperValueMap.put(po.getType(), (value == null ? 0 : value) | po.getNoOperAuthValue());
        }
        return noOperValueMap;
    }

    /**
     * Fills the publish named by the VO's id: its name, path, creator, source, data flag and who
     * may view it.
     */
    public void setPublishPermissionInfo(LappPublishVO vo) throws AbstractQingIntegratedException, SQLException,
            PublishNotFoundException {
        PublishPO publishPO = loadPublish(vo.getId());
        vo.setName(publishPO.getName());
        vo.setPath(publishPO.getPath());
        vo.setCreatorId(publishPO.getCreatorId());
        vo.setCarryData(publishPO.isCarryData());
        // A publish without a source type gets a null name rather than an exception.
        vo.setPublishSourceType(publishPO.getPublishSourceType() == null ? null : publishPO.getPublishSourceType().name());
        vo.setPermissionInfos(getPublishInfoDao().loadPermissionInfos(vo.getId()));
    }

    /**
     * What the publish was made from; tag names its source.
     */
    public PublishedDataSourceInfoVO getPublishedDataSourceInfo(String publishId, String tag)
            throws AbstractQingIntegratedException, SQLException, PublishNotFoundException, MismatchSourceTypeException {
        PublishPO publishPO = loadPublish(publishId);
        PublishedDataSourceInfoVO vo = new PublishedDataSourceInfoVO();
        vo.setPublishSourceType(publishPO.getPublishSourceType().name());
        // The tag passed by the caller, not the publish's own, decides which source's name and
        // group are looked up.
        vo.setPublishSourceName(PublishSourceDomainFactory.getPublishSourceName(qingContext, tx, dbExcuter, tag,
                publishPO.getPublishSourceType()));
        vo.setPublishSourceGroupName(PublishSourceDomainFactory.getPublishSourceGroupName(qingContext, tx, dbExcuter, tag,
                publishPO.getPublishSourceType()));
        vo.setCarryData(publishPO.isCarryData());
        return vo;
    }

    /**
     * When the data of the subject was last extracted, formatted for the user; null when never.
     */
    public String getExtractDataTime(String tag) throws SQLException {
        // MAX over no rows still yields one row holding SQL NULL, so a subject with no extracted
        // data gives a null time and the method returns null.
        Timestamp time = dbExcuter.query("SELECT MAX(FCREATEDATE) AS FEXTRACTTIME FROM T_QING_THEME_DATA WHERE FTHEMEID = ?",
                new Object[] { tag }, new ResultHandler<Timestamp>() {
                    public Timestamp handle(ResultSet rs) throws SQLException {
                        return rs.next() ? rs.getTimestamp("FEXTRACTTIME") : null;
                    }
                });
        return time == null ? null : IntegratedHelper.formatDateTime(time);
    }

    public List<LappPublishVO> loadPublishInfoByPublishIdArr(String[] publishIds) throws AbstractQingIntegratedException,
            SQLException {
        // An empty id array returns a new empty list without reaching the DAO.
        return publishIds.length == 0 ? new ArrayList<LappPublishVO>() : getLappDao().loadPublishInfos(publishIds);
    }

    public List<LappPublishVO> loadAllPublishInfosByPagination(String[] publishIds, String sortField, String sortOrder)
            throws AbstractQingIntegratedException, SQLException {
        // Same empty-array shortcut; sortField and sortOrder go to the DAO as given.
        return publishIds.length == 0 ? new ArrayList<LappPublishVO>()
                : getLappDao().loadPublishInfosByPagination(publishIds, sortField, sortOrder);
    }

    /**
     * Saves a new push config of the current user with its schema, its thumbnail settings and
     * the thumbnail's own schema; an open schedule gets its "pushExecute" job.
     */
    public void saveLappSchedulePushConfigInfo(String tag, LappSchedulePushConfigModel configModel, String modelBookStr,
            ModelBook thumbnailModelBook, String paramPathPrefix) throws AbstractQingIntegratedException, PublishException,
            SQLException {
        String userId = qingContext.getUserId();
        ModelBook modelBook = ModelJsonDecoder.decode(modelBookStr);
        // The new id becomes the config's schema id and the job's pkId and sourceId, so it must be
        // set before any of the saves below.
        configModel.setId(dbExcuter.genStringId("T_QING_PUSH_CONFIG_INFO"));
        configModel.setUserId(userId);
        try {
            // An IOException while writing the config is wrapped as PublishException, which
            // callers already handle.
            getLappDao().saveConfigInfo(configModel, configModel.getSchemaType(), userId);
        } catch (IOException e) {
            throw new PublishException(e);
        }
        // The warning state is checked against the book just decoded from modelBookStr; it is
        // written after the config row exists, since the update finds the row by id.
        getLappDao().updateWarningState(checkWarningRuleStatus(configModel, modelBook), configModel.getId(), userId);
        // The main schema is stored under the config id itself, which later lets updateConfigInfo
        // and deleteConfigInfo find it by that id.
        saveSchema(configModel.getId(), modelBook);
        // saveThumbnailInfo returns the id the thumbnail's own schema is stored under, separate
        // from the config's schema.
        saveSchema(getLappDao().saveThumbnailInfo(configModel), thumbnailModelBook);
        // Only an open schedule gets a job; a closed config can get one later through
        // updateScheduleState.
        if (configModel.isOpenSchedule()) {
            saveJob(configModel, paramPathPrefix);
        }
    }

    /**
     * The current user's push config, or null when the user has none of that id.
     */
    public LappSchedulePushConfigModel loadConfigInfoById(String configId) throws AbstractQingIntegratedException, SQLException {
        // The DAO's model has no id when no row matches this id for the current user, so a null id
        // is turned into null here.
        LappSchedulePushConfigModel configModel = getLappDao().loadPushConfigById(configId, qingContext.getUserId());
        return configModel.getId() == null ? null : configModel;
    }

    /**
     * Updates the config (name, rule, schedule, description, thumbnail, warning rule), checks its
     * warning rule against the stored schema and puts its job in step. Returns the card thumbnail
     * file it no longer uses, or null.
     */
    public String updateConfigInfo(LappSchedulePushConfigModel configModel, String paramPathPrefix)
            throws AbstractQingIntegratedException, PublishException, SQLException, PersistentModelParseException,
            PersistentModelTooModernException, XmlParsingException {
        // Loading first also limits updates to configs the current user owns; another user's id
        // ends in PublishNotFoundException.
        LappSchedulePushConfigModel oldConfig = loadConfigInfoById(configModel.getId());
        if (oldConfig == null) {
            throw new PublishNotFoundException();
        }
        try {
            // The warning rule is checked against the schema already stored for the config, since
            // the update carries no schema of its own.
            ModelBook modelBook = ModelBookUtil.fromByte(getLappDao().getSchemaContent(configModel.getId()));
            configModel.setWarningRuleStatus(checkWarningRuleStatus(configModel, modelBook));
            getLappDao().updateConfigInfo(configModel, qingContext.getUserId());
        } catch (IOException e) {
            throw new PublishException(e);
        }
        // Schedule state and tag come from the stored config, so this update can neither switch
        // the schedule nor move the config to another source.
        configModel.setOpenSchedule(oldConfig.isOpenSchedule());
        configModel.setTagId(oldConfig.getTagId());
        // The job is always removed and, when the schedule is on, rebuilt, so a changed schedule
        // or name reaches the engine.
        deleteJob(configModel.getId());
        if (configModel.isOpenSchedule()) {
            saveJob(configModel, paramPathPrefix);
        }
        String oldThumbnailPath = oldConfig.getThumbnailPath();
        // The old path is handed back for removal only when it is non-empty, has no '{' and
        // differs from the new one: old "a.png" with new "b.png" gives "a.png", while an unchanged
        // path gives null.
        boolean unused = StringUtils.isNotEmpty(oldThumbnailPath) && oldThumbnailPath.indexOf('{') < 0
                && !oldThumbnailPath.equals(configModel.getThumbnailPath());
        return unused ? oldThumbnailPath : null;
    }

    /**
     * Deletes the current user's push config with its schemas, thumbnail settings, bill, records
     * and job. Returns its card thumbnail file, or null.
     */
    public String deleteConfigInfo(String configId) throws AbstractQingIntegratedException, PublishException, SQLException {
        LappSchedulePushConfigModel configModel = loadConfigInfoById(configId);
        if (configModel == null) {
            throw new PublishNotFoundException();
        }
        // The thumbnail's schema and its references sit under the thumbnail's own id, so they are
        // deleted by that id before the thumbnail row is dropped.
        PushThumbnailInfoModel thumbnail = getLappDao().loadThumbnailInfo(configId);
        if (thumbnail != null) {
            getLappDao().deleteSchemaRef(thumbnail.getId());
            getLappDao().deleteSchemaByConfigId(thumbnail.getId());
        }
        // Rows that hang off the config go first and the config row last; the method opens no
        // transaction, so the caller's decides whether these deletes survive a later failure.
        getLappDao().deleteThumbnailInfo(configId);
        getLappDao().deleteSchemaRef(configId);
        getLappDao().deleteSchemaByConfigId(configId);
        getLappDao().deleteBillConfig(configId);
        getLappDao().deletePushRecordByConfigId(configId, qingContext.getUserId());
        getLappDao().deleteConfigInfo(configId, qingContext.getUserId());
        // The job is removed after the rows; a scheduler failure here raises PublishException
        // after the deletes above have run.
        deleteJob(configId);
        String thumbnailPath = configModel.getThumbnailPath();
        // Same rule as updateConfigInfo: an empty path or one containing '{' gives null.
        return StringUtils.isNotEmpty(thumbnailPath) && thumbnailPath.indexOf('{') < 0 ? thumbnailPath : null;
    }

    /**
     * Switches the config's schedule on (saving its job) or off (removing it).
     */
    public void updateScheduleState(boolean openSchedule, String configId, String paramPathPrefix)
            throws AbstractQingIntegratedException, PublishException, SQLException {
        try {
            // Everything up to end() is one unit; each checked failure below marks it for rollback
            // before being rethrown.
            tx.beginRequired();
            // The ownership check runs inside the transaction, so another user's config id fails
            // before anything is written.
            LappSchedulePushConfigModel configModel = loadConfigInfoById(configId);
            if (configModel == null) {
                throw new PublishNotFoundException();
            }
            getLappDao().updateScheduleState(openSchedule, configId, qingContext.getUserId());
            // Any existing job is removed in both cases, so switching on twice still leaves a
            // single job.
            deleteJob(configId);
            if (openSchedule) {
                saveJob(configModel, paramPathPrefix);
            }
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Whether the config's warning rule is still one that the book's first page defines; a config
     * without a rule, or no book, counts as valid.
     */
    public static boolean checkWarningRuleStatus(LappSchedulePushConfigModel configModel, ModelBook modelBook) {
        // A null config, a config without a rule name, or a null book each count as valid without
        // reading the book.
        if (configModel == null || StringUtils.isEmpty(configModel.getWarningRuleName()) || modelBook == null) {
            return true;
        }
        try {
            // Only the first page's model is read; a book without pages throws here, and the catch
            // below treats it as valid.
            IQingModel model = (modelBook.getPages().get(0)).getModel();
            List<WarningRuleDefinition> warningRuleDefinitions = model.getWarningRuleDefinitions();
            if (CollectionUtils.isNotEmpty(warningRuleDefinitions)) {
                for (WarningRuleDefinition definition : warningRuleDefinitions) {
                    if (configModel.getWarningRuleName().equals(definition.getName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("execute failed when checkWarningRuleStatus", e);
            // Any failure while reading the book is logged and counts as valid, so a broken schema
            // never flags the config's warning.
            return true;
        }
        // A rule name is set but no definition carries it, or the model defines none.
        return false;
    }

    /**
     * Fills the names of the config's source and its group; a config made from a publish that is
     * gone is marked as without permission.
     */
    public void fillPublishSource(LappSchedulePushConfigModel configModel) throws AbstractQingIntegratedException,
            SQLException, MismatchSourceTypeException {
        String tag = configModel.getTagId();
        // For a config built on a publish, the tag is the publish id, and names are looked up from
        // the publish's own tag.
        if (PublishUtil.isPublish(tag)) {
            PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(tag);
            if (publishPO == null) {
                // The publish is gone; the method returns without filling any names.
                configModel.setHasPermission(false);
                return;
            }
            tag = publishPO.getTagId();
        }
        // valueOf throws IllegalArgumentException when the stored source type is not a
        // PublishSourceEnum name.
        PublishSourceEnum sourceType = PublishSourceEnum.valueOf(configModel.getSourceType());
        configModel.setSourceName(PublishSourceDomainFactory.getPublishSourceName(qingContext, tx, dbExcuter, tag, sourceType));
        configModel.setSourceGroupName(PublishSourceDomainFactory.getPublishSourceGroupName(qingContext, tx, dbExcuter, tag,
                sourceType));
    }

    public List<PushRecord> loadAllPushRecord(String configId) throws AbstractQingIntegratedException, SQLException {
        return getLappDao().loadAllPushRecord(configId, qingContext.getUserId());
    }

    /**
     * The records (with their file sizes) of the config that its user's keeping rule keeps: all,
     * those pushed within the time span, or the newest ones up to the number.
     */
    public List<PushRecord> loadPushRecordByStorageSetInfo(String configId, String userId) throws AbstractQingIntegratedException,
            SQLException {
        // The number rule keeps the head of this list, so it relies on the DAO returning records
        // newest first.
        List<PushRecord> records = getLappDao().loadAllPushRecordAndFileSize(configId, userId);
        int pushTargetType = getLappDao().loadPushConfigById(configId, userId).getPushTargetType();
        PushRecordConfig recordConfig = getLappDao().loadPushRecordConfigInfo(userId, pushTargetType);
        // No stored rule means keep everything; saveLappPushRecordConfig deletes a stored rule
        // when it is switched to "all".
        if (recordConfig == null) {
            return records;
        }
        if (PushRecordSavingStrategy.number.name().equals(recordConfig.getStrategy())) {
            // For "number" the value is a plain count: 3 with 5 records returns the first 3, and 3
            // with 2 records returns both.
            int number = Integer.parseInt(recordConfig.getValue());
            return number < records.size() ? records.subList(0, number) : records;
        }
        if (PushRecordSavingStrategy.time.name().equals(recordConfig.getStrategy())) {
            Set<String> expired = new HashSet<String>();
            // Records older than the boundary are gathered by id and dropped from the full list,
            // so the kept ones still carry the file sizes from the first query.
            for (PushRecord record : getLappDao().loadPushRecordNotInSpecifiedTime(configId, userId, getKeepingBoundary(recordConfig))) {
                expired.add(record.getId());
            }
            List<PushRecord> kept = new ArrayList<PushRecord>();
            for (PushRecord record : records) {
                if (!expired.contains(record.getId())) {
                    kept.add(record);
                }
            }
            return kept;
        }
        // Any other strategy, including "all", keeps every record.
        return records;
    }

    /**
     * The failure logged against the push record: its error code and message; null when none.
     */
    public PushRecord loadPushRecordErrorInfo(final String pushRecordId) throws SQLException {
        // Only the first matching log row is read; a record with no logged failure gives null.
        return dbExcuter.query("SELECT FERRORCODE, FMESSAGE FROM T_QING_EXCEPTION_LOG WHERE FBIZID = ? AND FBIZTYPE = ?",
                new Object[] { pushRecordId, ExceptionLogBizTypeEnum.ROBOT_PUSH.name() }, new ResultHandler<PushRecord>() {
                    public PushRecord handle(ResultSet rs) throws SQLException {
                        if (!rs.next()) {
                            return null;
                        }
                        PushRecord record = new PushRecord();
                        record.setId(pushRecordId);
                        // getInt yields 0 when FERRORCODE is SQL NULL.
                        record.setErrorCode(rs.getInt("FERRORCODE"));
                        record.setErrorMessage(rs.getString("FMESSAGE"));
                        return record;
                    }
                });
    }

    /**
     * Deletes the current user's push records of the ids given, each as stored with its publish and
     * failure log, and its analysis on the light-app server; an analysis the server can no longer
     * delete (already gone) is logged and leaves its record deletable.
     */
    public void deletePushRecordAndAnalysis(List<PushRecord> pushRecords) throws AbstractQingIntegratedException,
            PublishException, SQLException {
        try {
            // The whole batch is one unit; a checked failure on any record rolls back every row
            // deletion.
            tx.beginRequired();
            List<PushRecord> ownRecords = new ArrayList<PushRecord>(pushRecords.size());
            for (PushRecord pushRecord : pushRecords) {
                // Each record is reloaded with the user filter, so ids of other users or already
                // deleted ones are skipped, and stored ids replace what the caller sent.
                PushRecord ownRecord = loadPushRecord(pushRecord.getId());
                if (ownRecord == null) {
                    continue;
                }
                ownRecords.add(ownRecord);
                if (StringUtils.isNotBlank(ownRecord.getAnalysisId())) {
                    try {
                        // The server call happens before any row is deleted, and a later rollback
                        // does not bring back an analysis already deleted there.
                        deleteAnalysis(ownRecord);
                    } catch (LappException e) {
                        // Only LappException is caught, so the record is still deleted; other
                        // failures end the whole batch.
                        LogUtil.error("analysis of push record " + ownRecord.getId() + " not deleted", e);
                    }
                }
            }
            deletePushRecords(ownRecords);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * The current user's push record of the id, as stored; null when the user has none of it.
     */
    private PushRecord loadPushRecord(String id) throws SQLException {
        // Filtering on FUSERID keeps one user from reaching another's records.
        return dbExcuter.query("SELECT FID, FCONFIGID, FANALYSISID, FPUBLISHID FROM T_QING_PUSH_RECORD WHERE FID = ? AND FUSERID = ?",
                new Object[] { id, qingContext.getUserId() }, new ResultHandler<PushRecord>() {
                    public PushRecord handle(ResultSet rs) throws SQLException {
                        if (!rs.next()) {
                            return null;
                        }
                        PushRecord record = new PushRecord();
                        record.setId(rs.getString("FID"));
                        record.setConfigId(rs.getString("FCONFIGID"));
                        record.setAnalysisId(rs.getString("FANALYSISID"));
                        record.setPublishId(rs.getString("FPUBLISHID"));
                        return record;
                    }
                });
    }

    /**
     * Deletes the pushed analysis (and its sharing) on the light-app server.
     */
    public void deleteAnalysis(PushRecord pushRecord) throws AbstractQingIntegratedException, LappException {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("analysisId", pushRecord.getAnalysisId());
        // The config id serves as the light-app user id, together with the ROBOT_PUSH user type.
        paramMap.put("lappUserId", pushRecord.getConfigId());
        paramMap.put("lappUserType", LappContext.UserType.ROBOT_PUSH.toPersistance());
        // checkReply turns a reply without data into a LappException, which
        // deletePushRecordAndAnalysis logs and passes over.
        checkReply(LappHelper.post(LappApiEnum.QING_SCHEDULE_PUSH_DELETE_ANALYSIS_URL, null, null, paramMap));
    }

    /**
     * The user's keeping rule of the push records of a push target; null when none is set.
     */
    public PushRecordConfig loadPushRecordConfigInfo(String userId, int pushTargetType) throws AbstractQingIntegratedException,
            SQLException {
        return getLappDao().loadPushRecordConfigInfo(userId, pushTargetType);
    }

    /**
     * Saves the user's keeping rule (keeping all removes a stored rule) and deletes the records
     * of the user's configs of that target that the rule no longer keeps.
     */
    public void saveLappPushRecordConfig(PushRecordConfig recordConfig) throws AbstractQingIntegratedException, PublishException,
            SQLException {
        try {
            tx.beginRequired();
            // One rule is kept per user and push target.
            PushRecordConfig existing = getLappDao().loadPushRecordConfigInfo(recordConfig.getUserId(), recordConfig.getPushTargetType());
            if (existing != null) {
                // Switching a stored rule to "all" deletes it, which reads later as keep
                // everything; with nothing stored, even an "all" rule is saved as a new row.
                if (PushRecordSavingStrategy.all.name().equals(recordConfig.getStrategy())) {
                    getLappDao().deleteLappPushRecordConfig(recordConfig);
                } else {
                    getLappDao().updateLappPushRecordConfig(recordConfig);
                }
            } else {
                // The DAO hands out the new id before the insert.
                recordConfig.setId(getLappDao().createLappPushRecordPKId());
                getLappDao().saveLappPushRecordConfig(recordConfig);
            }
            PushTargetType pushTargetType = PushTargetType.fromPersistance(recordConfig.getPushTargetType());
            for (LappSchedulePushConfigModel configModel : getLappDao().loadPushConfigModel(recordConfig.getUserId(), pushTargetType)) {
                // Each of the user's configs for that target is pruned in the same transaction;
                // for "all" loadRecordsNotKept returns an empty list, so nothing is deleted.
                deletePushRecords(loadRecordsNotKept(recordConfig, configModel.getId()));
            }
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (PublishException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Draws the card at the width and height given and stores it on the light-app server; returns
     * the server's name of the image.
     */
    public String uploadSquareImage(SquareExecuteDomain executeDomain, ModelBook squareModel, int width, int height)
            throws IOException {
        // The temp file is cleared in the outer finally, even when the export or the upload fails.
        IQingFile imageFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
        try {
            new ExportDomain().doExportSquareImage(width, height, imageFile, squareModel, executeDomain, "png");
            InputStream in = imageFile.getInputStream();
            try {
                // The upload is named after the temp file with ".png" added; postFile's return
                // value is what the caller gets as the image's server name.
                return LappHelper.postFile(LappApiEnum.QING_LAPP_UPLOAD_URL, null, in, imageFile.getName() + ".png");
            } finally {
                // The stream is closed before the outer finally clears the file it reads.
                in.close();
            }
        } finally {
            FileFactory.clearFile(imageFile);
        }
    }

    /**
     * Draws the thumbnail of the light-app analysis anew from the schema (by default the one its
     * thumbnail settings keep), stores it on the light-app server as the analysis's thumbnail and
     * returns the image's address.
     */
    public String updateLappThumbnail(SquareExecuteDomain executeDomain, String lappId, String schemaId, LappContext lappContext,
            AbstractDomain.IDataSourceCreator dataSourceCreator) throws AbstractQingIntegratedException, SQLException,
            PublishException, PersistentModelParseException, PersistentModelTooModernException, XmlParsingException, IOException {
        ThumbnailInfo thumbnailInfo = getThumbnailInfoDao().getThumbnailModelByAnalysisId(lappId);
        // A schemaId from the caller wins; otherwise the one the thumbnail settings keep is used.
        if (schemaId == null && thumbnailInfo != null) {
            schemaId = thumbnailInfo.getSchemaId();
        }
        ModelBook modelBook = ModelBookUtil.fromByte(getSchemaManageDao().loadSchemaContent(schemaId));
        // Without thumbnail settings the image is drawn at 360 by 720.
        int width = thumbnailInfo == null ? 360 : thumbnailInfo.getApertureWidth();
        int height = thumbnailInfo == null ? 720 : thumbnailInfo.getApertureHeight();
        String imageName = uploadSquareImage(executeDomain, modelBook, width, height);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("analysisId", lappId);
        paramMap.put("largeThumb", imageName);
        // Without a light-app context the update is sent with no user fields.
        if (lappContext != null) {
            paramMap.put("lappUserId", lappContext.getLappUserId());
            paramMap.put("lappUserType", lappContext.getLappUserType());
        }
        checkReply(LappHelper.post(LappApiEnum.QING_LAPP_UPDATE_URL, null, null, paramMap));
        // The download address is built from the image name only after the server has accepted the
        // update.
        return LappHelper.getDownloadThumbnailUrl(imageName);
    }

    /**
     * Saves the one third-party access setting (or updates the stored one); returns it with its id.
     */
    public ThirdPartyConfig saveOrUpdateThirdPartyConfig(ThirdPartyConfig thirdPartyConfig) throws AbstractQingIntegratedException,
            SQLException {
        ThirdPartyConfig existing = getLappDao().getThirdPartyConfig();
        // The DAO returns a setting with a null id when none is stored; in that case a new one is
        // saved, otherwise the stored id is reused so only one setting remains.
        if (existing.getId() == null) {
            getLappDao().saveThirdPartyConfig(thirdPartyConfig);
        } else {
            thirdPartyConfig.setId(existing.getId());
            getLappDao().updateThirdPartyConfig(thirdPartyConfig);
        }
        return thirdPartyConfig;
    }

    public void deleteThirdPartyConfig() throws AbstractQingIntegratedException, SQLException {
        ThirdPartyConfig existing = getLappDao().getThirdPartyConfig();
        // With nothing stored, this is a no-op.
        if (existing.getId() != null) {
            getLappDao().deleteThirdPartyConfig(existing.getId());
        }
    }

    /**
     * Stores the light apps published to and their order: a config with an id is updated, a new
     * one saved.
     */
    public void updatePublishLappConfigs(List<PublishLappConfig> publishLappConfigs) throws AbstractQingIntegratedException,
            SQLException {
        try {
            tx.beginRequired();
            for (PublishLappConfig publishLappConfig : publishLappConfigs) {
                if (publishLappConfig.getId() == null) {
                    // The new id is written back into the caller's object, so after the call every
                    // entry in the list carries an id.
                    publishLappConfig.setId(getLappDao().savePublishLappConfig(publishLappConfig));
                } else {
                    getLappDao().updatePublishLappConfig(publishLappConfig);
                }
            }
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Turns a missing publish into PublishNotFoundException so callers never see null.
     */
    private PublishPO loadPublish(String publishId) throws AbstractQingIntegratedException, SQLException, PublishNotFoundException {
        PublishPO publishPO = getPublishInfoDao().getPublishInfoByInfoId(publishId);
        if (publishPO == null) {
            throw new PublishNotFoundException();
        }
        return publishPO;
    }

    private void saveSchema(String schemaId, ModelBook modelBook) throws AbstractQingIntegratedException, SQLException,
            MapNotFoundException {
        // The schema row is written before its references are checked, so a reference without a
        // uid leaves that row for the caller's transaction to roll back.
        getLappDao().saveSchema(schemaId, ModelBookUtil.toByte(modelBook));
        for (OutsideReference outsideRef : modelBook.pickReferences()) {
            // Every outside reference must carry a uid; one without a uid ends the save with
            // MapNotFoundException.
            if (outsideRef.getUid() == null) {
                throw new MapNotFoundException();
            }
            getLappDao().saveSchemaRef(outsideRef, schemaId);
        }
    }

    /**
     * Keeps the config's "pushExecute" job, run as the current user at the config's schedule.
     */
    private void saveJob(LappSchedulePushConfigModel configModel, String paramPathPrefix) throws AbstractQingIntegratedException,
            PublishException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("JobType", PUSH_EXECUTE);
        // pkId and sourceId both hold the config id, which deleteJob also passes, so the two must
        // stay in step.
        params.put("pkId", configModel.getId());
        params.put("sourceId", configModel.getId());
        params.put("sourceName", configModel.getName());
        params.put("tag", configModel.getTagId());
        params.put("paramPathPrefix", paramPathPrefix);
        try {
            AbstractJobParam jobParam = scheduleEngine.createJobParam(params);
            // The job runs as the current user, with the org id taken from the system variables,
            // the tenant id, and the schedule kept on the config.
            scheduleEngine.saveJob(qingContext.getUserId(), qingContext.getSystemVarStringValue(SystemVarType.ORG_ID),
                    qingContext.getTenantId(), null, configModel.getSchedule(), jobParam);
        } catch (ScheduleEngineException e) {
            throw new PublishException(e);
        } catch (ScheduleModelParseException e) {
            throw new PublishException(e);
        }
    }

    private void deleteJob(String configId) throws AbstractQingIntegratedException, PublishException {
        try {
            // Looks the job up by the config id that saveJob put in its parameters.
            scheduleEngine.deleteJob(qingContext, null, configId);
        } catch (ScheduleEngineException e) {
            throw new PublishException(e);
        }
    }

    /**
     * The records of the config that the keeping rule no longer keeps.
     */
    private List<PushRecord> loadRecordsNotKept(PushRecordConfig recordConfig, String configId) throws AbstractQingIntegratedException,
            SQLException {
        String userId = recordConfig.getUserId();
        if (PushRecordSavingStrategy.time.name().equals(recordConfig.getStrategy())) {
            // For the time rule, the DAO returns the records pushed before the boundary.
            return getLappDao().loadPushRecordNotInSpecifiedTime(configId, userId, getKeepingBoundary(recordConfig));
        }
        if (PushRecordSavingStrategy.number.name().equals(recordConfig.getStrategy())) {
            int setValue = Integer.parseInt(recordConfig.getValue());
            // For the number rule, pruning happens only when more records exist than the count
            // allows.
            if (setValue < getLappDao().loadPublishInfoCount(configId, userId)) {
                List<PushRecord> kept = new ArrayList<PushRecord>();
                List<Date> subTime = new ArrayList<Date>(2);
                Calendar calendar = Calendar.getInstance();
                subTime.add(calendar.getTime());
                // Walks back a month at a time, asking each window for at most the remaining
                // count. With a count of 5, 3 records this month and 4 last month, the first
                // window yields 3 (2 left) and the next yields 2 (0 left).
                while (setValue > 0) {
                    calendar.add(Calendar.MONTH, -1);
                    subTime.add(calendar.getTime());
                    List<PushRecord> records = getLappDao().selectPublishInfoByMonthLimit(configId, userId, subTime, setValue);
                    kept.addAll(records);
                    setValue -= records.size();
                    // Drops the newer bound so subTime again holds just the two dates of the next,
                    // older window.
                    subTime.remove(0);
                }
                // The last record added is the oldest one kept. Its push time must be in JDBC
                // timestamp format, or Timestamp.valueOf throws IllegalArgumentException, and it
                // becomes the cut for the records returned.
                String oldestKept = kept.get(kept.size() - 1).getPushTime();
                return getLappDao().loadPublishInfoByMonthLimit(configId, userId, Timestamp.valueOf(oldestKept));
            }
        }
        // Both "all" and a count not exceeded prune nothing.
        return new ArrayList<PushRecord>();
    }

    /**
     * The time before which the "time" rule ("amount,timeUnitIndex") keeps no records.
     */
    private static Date getKeepingBoundary(PushRecordConfig recordConfig) {
        // The value is "amount,timeUnitIndex"; an amount of 3 with a day unit gives now minus
        // three days. A value without a comma or with non-numeric parts throws an unchecked
        // exception.
        String[] values = recordConfig.getValue().split(",");
        Calendar calendar = Calendar.getInstance();
        calendar.add(TimeUnit.findTimeUnitByIndex(Integer.parseInt(values[1])).getCalendarIndex(), -Integer.parseInt(values[0]));
        return calendar.getTime();
    }

    private void deletePushRecords(List<PushRecord> pushRecords) throws AbstractQingIntegratedException, PublishException,
            SQLException {
        // Both callers run this inside the transaction they opened, so the row, its failure log
        // and its publish are deleted together or not at all.
        ExceptionLogDao exceptionLogDao = new ExceptionLogDao(dbExcuter);
        for (PushRecord pushRecord : pushRecords) {
            getLappDao().deletePushRecord(pushRecord.getId(), qingContext.getUserId());
            exceptionLogDao.delete(pushRecord.getId(), ExceptionLogBizTypeEnum.ROBOT_PUSH);
            if (StringUtils.isNotBlank(pushRecord.getPublishId())) {
                // Only records that made a publish carry a publish id; records without one skip
                // this step.
                deletePublishInfoNoTx(pushRecord.getPublishId());
            }
        }
    }

    /**
     * Throws the light-app server's error when its reply carries no data.
     */
    private static void checkReply(String reply) throws LappException {
        // A reply counts as success when it decodes with non-null data. Otherwise it is read as an
        // error, and if that decodes to null, the raw reply becomes the message with
        // FAILED_TO_SEND_REQUEST.
        HttpRequestSuccessResult result = JsonUtil.decodeFromString(reply, HttpRequestSuccessResult.class);
        if (result == null || result.getData() == null) {
            HttpRequestErrorResult error = JsonUtil.decodeFromString(reply, HttpRequestErrorResult.class);
            throw new LappException(error == null ? reply : error.getErrorMessage(), error == null ? ErrorCode.FAILED_TO_SEND_REQUEST : error.getErrorCode());
        }
    }
}
