/*
 * Reads what a user owns for a handover and moves ownership to another user; each method is one
 * statement on the executor with positional parameters. The theme, publish and push queries share
 * one row handler that fills a HandOverVO per row, and the record queries share another. The three
 * inserts chain together. The operation's returned id goes into each HandOverSource, and each
 * source record's returned id becomes the hoSourceId of the publishes recorded under it. So an
 * operation must be inserted before its sources, and a source before its publishes.
 */
package com.dornemex.bos.qing.manage.handover.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.handover.model.HandOverOpeation;
import com.dornemex.bos.qing.handover.model.HandOverPublish;
import com.dornemex.bos.qing.handover.model.HandOverRecordDataVO;
import com.dornemex.bos.qing.handover.model.HandOverRecordOperationVO;
import com.dornemex.bos.qing.handover.model.HandOverRecordVO;
import com.dornemex.bos.qing.handover.model.HandOverSource;
import com.dornemex.bos.qing.handover.model.HandOverVO;
import com.dornemex.bos.qing.handover.model.PublishTypeEnum;
import com.dornemex.bos.qing.message.model.BizTypeEnum;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The handover's reads and moves over the SQL of SqlContant: what a user can hand over, the
 * owner changes of themes, publishes, pushes, schemas, images and files, and the handover
 * records (T_QING_HO_OPERATION, T_QING_HO_SOURCE, T_QING_HO_PUBLISH).
 */
public class HandOverDao {

    /**
     * Matches the tag ids that are publish ids, which begin with PublishUtil's prefix "pub_".
     */
    private static final String PUBLISH_TAG_PATTERN = "pub_%";

    /**
     * Bound by index 0 to 2 in updateSubjectFileResourceUserId, so the array must keep exactly
     * these three entries, in step with the three from-type values that statement takes.
     */
    private static final String[] SUBJECT_FILE_FROM_TYPES = { ResourceFromType.THEME.toPersistance(),
            ResourceFromType.THEMESCHEDULE.toPersistance(), ResourceFromType.THEMESOURCECONVERT.toPersistance() };

    /**
     * Likewise bound by index in updatePublishFileResourceUserId: published files, card thumbnails
     * and timed-push files.
     */
    private static final String[] PUBLISH_FILE_FROM_TYPES = { ResourceFromType.PUBLISHED.toPersistance(),
            ResourceFromType.CARDTHUMBNAIL.toPersistance(), ResourceFromType.TIMINGPUSH.toPersistance() };

    /**
     * The handler holds no state, so one instance serves every query that uses it. Each such
     * statement must select all twelve aliases read here, and no rows give an empty list, never
     * null.
     */
    private static final ResultHandler<List<HandOverVO>> HAND_OVER_VO_HANDLER = new ResultHandler<List<HandOverVO>>() {
        public List<HandOverVO> handle(ResultSet rs) throws SQLException {
            List<HandOverVO> handOverVOs = new ArrayList<HandOverVO>();
            while (rs.next()) {
                HandOverVO handOverVO = new HandOverVO();
                handOverVO.setSourceId(rs.getString("SOURCEID"));
                handOverVO.setSourceName(rs.getString("SOURCENAME"));
                handOverVO.setSourcePathName(rs.getString("SOURCEPATHNAME"));
                handOverVO.setSourcePathId(rs.getString("SOURCEPATHID"));
                handOverVO.setSourceType(rs.getString("SOURCETYPE"));
                handOverVO.setSourceCreatorId(rs.getString("SOURCECREATORID"));
                handOverVO.setPubSourceType(rs.getString("PUBSOURCETYPE"));
                handOverVO.setPubName(rs.getString("PUBNAME"));
                handOverVO.setPublishToType(rs.getString("PUBLISHTOTYPE"));
                handOverVO.setPubType(rs.getString("PUBTYPE"));
                handOverVO.setPubPath(rs.getString("PUBPATH"));
                handOverVO.setPubId(rs.getString("FPUBID"));
                handOverVOs.add(handOverVO);
            }
            return handOverVOs;
        }
    };

    /**
     * FCREATETIME is turned into epoch milliseconds. A null time makes getTimestamp return null
     * and getTime throw, so the column must be filled.
     */
    private static final ResultHandler<List<HandOverRecordVO>> HAND_OVER_RECORD_HANDLER = new ResultHandler<List<HandOverRecordVO>>() {
        public List<HandOverRecordVO> handle(ResultSet rs) throws SQLException {
            List<HandOverRecordVO> records = new ArrayList<HandOverRecordVO>();
            while (rs.next()) {
                HandOverRecordVO record = new HandOverRecordVO();
                record.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
                record.setCreatorId(rs.getString("FCREATORID"));
                record.setToUserId(rs.getString("FTOUSERID"));
                record.setFromUserId(rs.getString("FFROMUSERID"));
                records.add(record);
            }
            return records;
        }
    };

    /**
     * The context only supplies the current user's id for the unread-message query; the executor
     * runs every statement.
     */
    private QingContext qingContext;
    private IDBExcuter dbExcuter;

    public HandOverDao(QingContext qingContext, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
    }

    /**
     * The user's themes, each with its publishes by the user.
     */
    public List<HandOverVO> queryOwnThemePublishDataByUserId(String userId) throws AbstractQingIntegratedException, SQLException {
        // The user id fills both parameters of the statement.
        return dbExcuter.query(SqlContant.QUERY_OWN_THEME_PUBLISH_DATA_BY_USERID_NEW, new Object[] { userId, userId },
                HAND_OVER_VO_HANDLER);
    }

    /**
     * The user's publishes of themes that are someone else's or gone.
     */
    public List<HandOverVO> queryIndirectThemePublishDataByUserId(String userId) throws AbstractQingIntegratedException,
            SQLException {
        return dbExcuter.query(SqlContant.QUERY_INDIRECT_THEME_PUBLISH_DATA_BY_USERID_NEW, new Object[] { userId },
                HAND_OVER_VO_HANDLER);
    }

    /**
     * The user's publishes of sources other than themes.
     */
    public List<HandOverVO> queryEmbeddedPublishDataByUserId(String userId) throws AbstractQingIntegratedException,
            SQLException {
        return dbExcuter.query(SqlContant.QUERY_EMBEDDED_PUBLISH_DATA_BY_USERID_NEW, new Object[] { userId },
                HAND_OVER_VO_HANDLER);
    }

    /**
     * The user's email and light-app pushes of publishes that are someone else's or gone.
     */
    public List<HandOverVO> queryIndirectThemePushDataByUserId(String userId) throws AbstractQingIntegratedException,
            SQLException {
        // Parameters go pattern, user, pattern, user. The embedded variant below binds them the
        // other way round, so the two arrays are not interchangeable.
        return dbExcuter.query(SqlContant.QUERY_INDIRECT_THEME_PUSH_DATA_BY_USERID,
                new Object[] { PUBLISH_TAG_PATTERN, userId, PUBLISH_TAG_PATTERN, userId }, HAND_OVER_VO_HANDLER);
    }

    /**
     * The user's email and light-app pushes of sources other than themes and publishes.
     */
    public List<HandOverVO> queryEmbeddedPushDataByUserId(String userId) throws AbstractQingIntegratedException, SQLException {
        // User first, then pattern, twice over, as this statement's parameters stand.
        return dbExcuter.query(SqlContant.QUERY_EMBEDDED_PUSH_DATA_BY_USERID,
                new Object[] { userId, PUBLISH_TAG_PATTERN, userId, PUBLISH_TAG_PATTERN }, HAND_OVER_VO_HANDLER);
    }

    /**
     * The four single-push queries all bind the publish-tag pattern first and the user second.
     */
    public List<HandOverVO> queryThemeEmailPush(String userId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SqlContant.QUERY_THEME_EMAIL_PUSH_USERID, new Object[] { PUBLISH_TAG_PATTERN, userId },
                HAND_OVER_VO_HANDLER);
    }

    public List<HandOverVO> queryPublishEmailPush(String userId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SqlContant.QUERY_PUBLISH_EMAIL_PUSH_USERID, new Object[] { PUBLISH_TAG_PATTERN, userId },
                HAND_OVER_VO_HANDLER);
    }

    public List<HandOverVO> queryThemeLappPush(String userId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SqlContant.QUERY_THEME_LAPP_PUSH_USERID, new Object[] { PUBLISH_TAG_PATTERN, userId },
                HAND_OVER_VO_HANDLER);
    }

    public List<HandOverVO> queryPublishLappPush(String userId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SqlContant.QUERY_PUBLISH_LAPP_PUSH_USERID, new Object[] { PUBLISH_TAG_PATTERN, userId },
                HAND_OVER_VO_HANDLER);
    }

    /**
     * Those of the publish ids that light-app pushes made, as their push records name them.
     */
    public List<String> queryPublishIdsFromPushRecored(List<String> publishIds) throws AbstractQingIntegratedException,
            SQLException {
        // The IN condition gets one placeholder per id, and the ids are bound in list order.
        // DISTINCT returns each pushed id once, and ids with no push record are simply absent.
        return dbExcuter.query("SELECT DISTINCT FPUBLISHID FROM T_QING_PUSH_RECORD WHERE "
                + new InSqlConditionBuilder(publishIds.size()).build("FPUBLISHID"), publishIds.toArray(), new ResultHandler<List<String>>() {
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> ids = new ArrayList<String>();
                        while (rs.next()) {
                            ids.add(rs.getString("FPUBLISHID"));
                        }
                        return ids;
                    }
                });
    }

    /**
     * Records the operation, created now, and returns its id.
     */
    public String insertHandOverOpeation(HandOverOpeation handOverOpeation) throws AbstractQingIntegratedException, SQLException {
        // The id is generated before the insert because it is both the row key and the return
        // value that source records link to. The creation time is this server's clock at the
        // moment of the call.
        String id = dbExcuter.genStringId("T_QING_HO_OPERATION");
        dbExcuter.execute(SqlContant.INSERT_HAND_OVER_OPEATION, new Object[] { id, handOverOpeation.getToUserId(),
                handOverOpeation.getFromUserId(), handOverOpeation.getCreatorId(), new Date() });
        return id;
    }

    /**
     * Records a source handed over and returns its record id.
     */
    public String insertHandOverSource(HandOverSource handOverSource) throws AbstractQingIntegratedException, SQLException {
        // The operation id taken from the argument ties the source record to its operation. The
        // returned id is what publish records carry as hoSourceId.
        String id = dbExcuter.genStringId("T_QING_HO_SOURCE");
        dbExcuter.execute(SqlContant.INSERT_HAND_OVER_SOURCE, new Object[] { id, handOverSource.getSourceId(),
                handOverSource.getSourceOldName(), handOverSource.getSourceNewName(), handOverSource.getSourceType(),
                handOverSource.getSourcePathId(), handOverSource.getSourcePathName(), handOverSource.getOperationId() });
        return id;
    }

    /**
     * Unlike the other two inserts, the generated id goes straight into the parameter array and is
     * not returned.
     */
    public void insertHandOverPublish(HandOverPublish handOverPublish) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(SqlContant.INSERT_HAND_OVER_PUBLISH, new Object[] { dbExcuter.genStringId("T_QING_HO_PUBLISH"),
                handOverPublish.getPubId(), handOverPublish.getPubOldName(), handOverPublish.getPubNewName(),
                handOverPublish.getPubType(), handOverPublish.getPubPath(), handOverPublish.getPubPathName(),
                handOverPublish.getPublishToType(), handOverPublish.getHoSourceId() });
    }

    /**
     * Gives the recipient the schemas of the subject.
     */
    public void updateSubjectSchemaUserId(HandOverVO handOverVO, String toUserId) throws AbstractQingIntegratedException,
            SQLException {
        // Recipient first and subject id second, matching the statement's parameter order.
        dbExcuter.execute(SqlContant.UPDATE_SUJECT_SCHEMA_USERID, new Object[] { toUserId, handOverVO.getSourceId() });
    }

    public void updatePublishedUserId(String publishId, String pathId, String publishName, String toUserId)
            throws AbstractQingIntegratedException, SQLException {
        // The new owner, path id and name are bound before the publish id, in the statement's
        // order.
        dbExcuter.execute(SqlContant.UPDATE_PUBLISHED_USERID, new Object[] { toUserId, pathId, publishName, publishId });
    }

    public void updatePublishedSchemaName(String schemaId, String schemaName) throws AbstractQingIntegratedException,
            SQLException {
        dbExcuter.execute(SqlContant.UPDATE_PUBLISHED_SCHEMA_NAME, new Object[] { schemaName, schemaId });
    }

    public void updatePublishedSchemaUser(String schemaId, String toUserId, String fromUserId)
            throws AbstractQingIntegratedException, SQLException {
        // The old owner is bound last, after the recipient and the schema id.
        dbExcuter.execute(SqlContant.UPDATE_PUBLISHED_SCHEMA_USER_ID, new Object[] { toUserId, schemaId, fromUserId });
    }

    /**
     * Gives the recipient the published files, card thumbnails and timed-push files of every
     * publish of the source.
     */
    public void updatePublishFileResourceUserId(String sourceId, String toUserId) throws AbstractQingIntegratedException,
            SQLException {
        // The three publish from-types are bound after the source id, so every file kind the array
        // lists moves in one statement.
        dbExcuter.execute(SqlContant.UPDATE_PUBLISH_FILE_RESOURCE_USERID, new Object[] { toUserId, sourceId,
                PUBLISH_FILE_FROM_TYPES[0], PUBLISH_FILE_FROM_TYPES[1], PUBLISH_FILE_FROM_TYPES[2] });
    }

    public void updateEmailPushedUserId(String configId, String toUserId, String senderId) throws AbstractQingIntegratedException,
            SQLException {
        // The sender is bound between the recipient and the config id.
        dbExcuter.execute(SqlContant.UPDATE_EMAIL_PUSHED_USERID, new Object[] { toUserId, senderId, configId });
    }

    public void updateLappPushUserId(LappSchedulePushConfigModel configModel, String toUserId)
            throws AbstractQingIntegratedException, SQLException {
        // Only the config's id is read from the model. The push records move in the separate call
        // below, so a handover of a light-app push needs both calls.
        dbExcuter.execute(SqlContant.UPDATE_LAPP_PUSHED_USERID, new Object[] { toUserId, configModel.getId() });
    }

    public void updateLappPushRecordUserId(LappSchedulePushConfigModel configModel, String toUserId)
            throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(SqlContant.UPDATE_LAPP_PUSHED_RECORD_USERID, new Object[] { toUserId, configModel.getId() });
    }

    /**
     * Gives the recipient the thumbnail files of the light-app push config.
     */
    public void updateLappPushThumbnailFileResourceUserId(String configId, String toUserId)
            throws AbstractQingIntegratedException, SQLException {
        // The config id serves as the files' from-id, with the card-thumbnail from-type.
        updateFileResourceUserId(configId, ResourceFromType.CARDTHUMBNAIL, toUserId);
    }

    public void updateThemeUserId(String themeId, String themeGroupId, String themeName, String toUserId)
            throws AbstractQingIntegratedException, SQLException {
        // The theme group and name are bound with the recipient before the theme id, in that
        // order.
        dbExcuter.execute(SqlContant.UPDATE_THEME_USERID, new Object[] { toUserId, themeGroupId, themeName, themeId });
    }

    /**
     * Gives the recipient the subject's model, schedule and converted-source files.
     */
    public void updateSubjectFileResourceUserId(String sourceId, String toUserId) throws AbstractQingIntegratedException,
            SQLException {
        // Same pattern as the publish-file move, but with the subject from-types.
        dbExcuter.execute(SqlContant.UPDATE_SUBJECT_FILE_RESOURCE_USERID, new Object[] { toUserId, sourceId,
                SUBJECT_FILE_FROM_TYPES[0], SUBJECT_FILE_FROM_TYPES[1], SUBJECT_FILE_FROM_TYPES[2] });
    }

    /**
     * Moves the image of the file name into the recipient's category, under the name given.
     */
    public void updateImageUserId(String imageFileName, String categoryId, String imageName, String toUserId)
            throws AbstractQingIntegratedException, SQLException {
        // The order differs from the other moves: category and name come before the recipient, and
        // the image file name comes last.
        dbExcuter.execute(SqlContant.UPDATE_IMAGE_USERID_AND_CATEGORYID, new Object[] { categoryId, imageName, toUserId,
                imageFileName });
    }

    public void updateFileResourceUserId(String fromId, ResourceFromType fromType, String toUserId)
            throws AbstractQingIntegratedException, SQLException {
        // The from-type is bound in the persisted form that toPersistance returns.
        dbExcuter.execute(SqlContant.UPDATE_FILE_RESOURCE_USERID, new Object[] { toUserId, fromId, fromType.toPersistance() });
    }

    /**
     * The operations that handed the source over, newest first.
     */
    public List<HandOverRecordVO> queryHandOverRecordsBySourceId(String sourceId) throws AbstractQingIntegratedException,
            SQLException {
        // Shares the record handler, so each row yields the creation time, the creator and both
        // users.
        return dbExcuter.query(SqlContant.QUERY_HAND_OVER_RECORDS, new Object[] { sourceId }, HAND_OVER_RECORD_HANDLER);
    }

    /**
     * The source records under which the publish or push config was handed over.
     */
    public List<String> queryHOSourceId(String pubId, String pubType) throws AbstractQingIntegratedException, SQLException {
        // The ids come back in the order the statement returns them; no match gives an empty list.
        return dbExcuter.query(SqlContant.QUERY_HOSOURCEID, new Object[] { pubId, pubType }, new ResultHandler<List<String>>() {
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> ids = new ArrayList<String>();
                while (rs.next()) {
                    ids.add(rs.getString("FHOSOURCEID"));
                }
                return ids;
            }
        });
    }

    public List<HandOverRecordVO> queryHandOverRecordsByHOSourceId(String hoSourceId) throws AbstractQingIntegratedException,
            SQLException {
        // Reads rows with the same record handler as the by-source query.
        return dbExcuter.query(SqlContant.QUERY_HAND_OVER_RECORDS_BY_HOSOUCEID, new Object[] { hoSourceId },
                HAND_OVER_RECORD_HANDLER);
    }

    /**
     * The operation of the named handover message, if the current user has not read it yet. The
     * given SQL selects the user's unread handover messages; only the named one is kept.
     */
    public List<HandOverRecordOperationVO> loadUnReadHandOverOperationRecord(String messageId, String isread)
            throws AbstractQingIntegratedException, SQLException {
        // The statement is bound to the current user and the HAND_OVER_NEWS message type.
        return dbExcuter.query(SqlContant.LOAD_UNREAD_HAND_OVER_OPERATION_RECORD,
                new Object[] { qingContext.getUserId(), BizTypeEnum.HAND_OVER_NEWS.toPersistance() },
                new ResultHandler<List<HandOverRecordOperationVO>>() {
                    public List<HandOverRecordOperationVO> handle(ResultSet rs) throws SQLException {
                        List<HandOverRecordOperationVO> operations = new ArrayList<HandOverRecordOperationVO>();
                        while (rs.next()) {
                            // The message id is matched here row by row rather than in SQL. So a
                            // null messageId, or an id that is read, unknown or another user's,
                            // gives an empty list.
                            if (!rs.getString("MESSAGEID").equals(messageId)) {
                                continue;
                            }
                            HandOverRecordOperationVO operation = new HandOverRecordOperationVO();
                            operation.setOperationId(rs.getString("FID"));
                            operation.setToUserId(rs.getString("FTOUSERID"));
                            operation.setFromUserId(rs.getString("FFROMUSERID"));
                            operation.setCreatorId(rs.getString("FCREATORID"));
                            operation.setMessageId(rs.getString("MESSAGEID"));
                            operations.add(operation);
                        }
                        return operations;
                    }
                });
    }

    /**
     * What the operation handed over: its sources, then its publishes and its push configs.
     */
    public List<HandOverRecordDataVO> loadHandOverRecordDataByOperationId(String operationId)
            throws AbstractQingIntegratedException, SQLException {
        // The operation id is bound three times, with the PUBLISH and PUSH names between them. The
        // names are the enum constants' name(), not a persisted form.
        return dbExcuter.query(SqlContant.LOAD_HAND_OVER_RECORD_DATA_BY_OPERATION_ID, new Object[] { operationId,
                PublishTypeEnum.PUBLISH.name(), operationId, PublishTypeEnum.PUSH.name(), operationId },
                new ResultHandler<List<HandOverRecordDataVO>>() {
                    public List<HandOverRecordDataVO> handle(ResultSet rs) throws SQLException {
                        List<HandOverRecordDataVO> datas = new ArrayList<HandOverRecordDataVO>();
                        // Every row, whatever its TYPE, is read through the same eight columns, so
                        // each part of the statement must supply all of them.
                        while (rs.next()) {
                            HandOverRecordDataVO data = new HandOverRecordDataVO();
                            data.setType(rs.getString("TYPE"));
                            data.setName(rs.getString("NAME"));
                            data.setFromUserId(rs.getString("FROMUSERID"));
                            data.setPathName(rs.getString("PATHNAME"));
                            data.setPubId(rs.getString("PUBID"));
                            data.setPublishToType(rs.getString("PUBLISHTOTYPE"));
                            data.setPubPath(rs.getString("PUBPATH"));
                            data.setPubSource(rs.getString("PUBSOURCE"));
                            datas.add(data);
                        }
                        return datas;
                    }
                });
    }
}
