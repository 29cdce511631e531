/*
 * Persists scheduled push configurations and the records around them through one shared
 * IDBExcuter, the only state the class holds. A configuration row in T_QING_PUSH_CONFIG_INFO is
 * keyed by FID, and satellite tables point back to it through FCONFIGID: chat-robot webhooks,
 * mission-cloud targets, schema chunks, thumbnails and bill filters. Large binary content is split
 * into 32 KB rows with an index and joined again in index order when read. The class also reads
 * and writes push records, publish lookups, datacenter sync state, third-party settings, schedule
 * execution history and record-retention settings. Each method issues its statements on its own,
 * so the caller has to run the per-table saves and deletes for one configuration together.
 */
package com.dornemex.bos.qing.publish.target.lapp.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.util.DateUtils;
import com.dornemex.bos.qing.manage.model.PushDetailVO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PublishVO;
import com.dornemex.bos.qing.publish.model.PushChatRobotDO;
import com.dornemex.bos.qing.publish.model.PushRecordConfig;
import com.dornemex.bos.qing.publish.model.PushRecordSavingStrategy;
import com.dornemex.bos.qing.publish.model.PushTargetType;
import com.dornemex.bos.qing.publish.model.TimingPushBillPO;
import com.dornemex.bos.qing.publish.target.lapp.model.DatacenterSyncModel;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.LappPublishVO;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishInfo;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfig;
import com.dornemex.bos.qing.publish.target.lapp.model.PushRecord;
import com.dornemex.bos.qing.publish.target.lapp.model.PushThumbnailInfoModel;
import com.dornemex.bos.qing.publish.target.lapp.model.ThirdPartyConfig;
import com.dornemex.bos.qing.publish.target.lapp.push.chatrobot.ChatRobotPushConfigModel;
import com.dornemex.bos.qing.publish.target.lapp.push.missioncloud.MissionCloudPushConfigModel;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.schema.model.SchemaRefType;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.ThemeDetailUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public method builds its SQL, binds positional parameters and hands the ResultSet to an
 * anonymous ResultHandler. Several of those handlers share the row mapping in
 * getLappSchedulePushConfigModel.
 */
public class LappDao {

    /**
     * Chunk size in bytes (32 * 1024 = 32768) used by saveSchema and insertBill to split content
     * across rows. Changing it does not affect reading, because readers just concatenate the rows
     * in index order.
     */
    private static final int BLOB_SIZE = 32 * 1024;
    /**
     * Executor used for every query, update, batch and ID generation in this class; it is injected
     * once through the constructor and never replaced.
     */
    private IDBExcuter dbExcuter;

    public LappDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Inserts a new configuration row, using the model's own ID as FID. FOPENSCHEDULE, the name
     * rule, the serialized schedule and the layout are taken from the model as they stand.
     * FWARNINGRULESTATUS is not in the insert list, so its initial value is left to the table.
     */
    public void saveConfigInfo(LappSchedulePushConfigModel pushConfigModel, int source, String userId)
            throws AbstractQingIntegratedException, SQLException, IOException {
        // The placeholders are positional: param[k] binds to the k-th column in this list. A new
        // column needs a matching slot in the same position and a larger array (16 now).
        String sql = "INSERT INTO T_QING_PUSH_CONFIG_INFO (FID,FUSERID,FTAGID,FSOURCETYPE,FNAMERULE,FSCHEDULE,FNAME,FDESCTEXT,FOPENSCHEDULE,FCREATETIME,FUPDATETIME,FTHUMBNAILPATH,FSCHEMATYPE,FLAYOUTTYPE,FPUSHTARGET,FWARNINGRULENAME) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        Object[] param = new Object[16];
        // A single Date instance is used for both FCREATETIME and FUPDATETIME, so a freshly
        // created row has equal create and update times.
        java.util.Date date = new java.util.Date();
        int i = 0;
        // The pre-increment keeps index i in step with the column order; the first value goes to
        // slot 0 and the sixteenth to slot 15.
        param[i] = pushConfigModel.getId();
        param[++i] = userId;
        param[++i] = pushConfigModel.getTagId();
        param[++i] = pushConfigModel.getSourceType();
        param[++i] = pushConfigModel.getNameRule();
        // The schedule is stored as XML bytes produced by schedule2Bytes; a null schedule stores
        // null, which getLappSchedulePushConfigModel maps back to a null schedule.
        param[++i] = schedule2Bytes(pushConfigModel.getSchedule());
        param[++i] = pushConfigModel.getName();
        param[++i] = pushConfigModel.getDescText();
        param[++i] = pushConfigModel.isOpenSchedule();
        param[++i] = date;
        param[++i] = date;
        param[++i] = pushConfigModel.getThumbnailPath();
        // The source argument is stored as text in FSCHEMATYPE. It is read back with rs.getInt, so
        // it has to stay a numeric string such as "0", "1" or "2", the values fixFilterType
        // filters on.
        param[++i] = String.valueOf(source);
        param[++i] = pushConfigModel.getLayoutType();
        param[++i] = pushConfigModel.getPushTargetType();
        param[++i] = pushConfigModel.getWarningRuleName();
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Writes one T_QING_PUSH_CHAT_ROBOT row per webhook, all in one batch, each linked to the
     * parent configuration's ID. For example, two webhooks give two rows with distinct generated
     * FIDs and the same FCONFIGID.
     */
    public void saveChatRobotSchedulePushConfigInfo(ChatRobotPushConfigModel model) throws AbstractQingIntegratedException, SQLException {
        String sql = "INSERT INTO T_QING_PUSH_CHAT_ROBOT (FID,FWEBHOOK,FCONFIGID) VALUES (?,?,?)";
        List<String> webhookList = model.getWebhookList();
        List<Object[]> params = new ArrayList<>(webhookList.size());
        for (int i = 0; i < webhookList.size(); i++) {
            Object[] param = new Object[3];
            // Each row needs its own generated key, so the generator is called inside the loop
            // rather than once.
            param[0] = this.dbExcuter.genStringId("T_QING_PUSH_CHAT_ROBOT");
            param[1] = webhookList.get(i);
            param[2] = model.getLappSchedulePushConfigModel().getId();
            params.add(param);
        }
        this.dbExcuter.executeBatch(sql, params);
    }

    /**
     * Stores the mission-cloud recipients of a configuration as a single row holding the target
     * kind, the user ID text and the group ID text, linked through FCONFIGID.
     */
    public void saveMissionCloudSchedulePushConfigInfo(MissionCloudPushConfigModel model) throws AbstractQingIntegratedException, SQLException {
        String sql = "INSERT INTO T_QING_PUSH_MISSIONCLOUD (FID,FPUSHTOTARGET,FUSERIDS,FGROUPIDS,FCONFIGID) VALUES (?,?,?,?,?)";
        Object[] param = new Object[5];
        param[0] = this.dbExcuter.genStringId("T_QING_PUSH_MISSIONCLOUD");
        param[1] = model.getPushToTarget();
        param[2] = model.getUserIds();
        param[3] = model.getGroupIds();
        param[4] = model.getLappSchedulePushConfigModel().getId();
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Rewrites the editable fields of a configuration. Tag, source type, push target, layout,
     * open-schedule flag and create time are left as they are. Because the WHERE clause also
     * matches FUSERID, a config ID that belongs to another user updates no row.
     */
    public void updateConfigInfo(LappSchedulePushConfigModel pushConfigModel, String userId) throws AbstractQingIntegratedException,
            SQLException, IOException {
        String sql = "UPDATE T_QING_PUSH_CONFIG_INFO SET FNAME = ?, FNAMERULE = ?, FSCHEDULE = ?, FDESCTEXT = ?, fthumbnailpath = ?, FUPDATETIME = ?, FWARNINGRULENAME = ?, FWARNINGRULESTATUS = ? WHERE FID = ? AND FUSERID = ?";
        Object[] param = new Object[10];
        param[0] = pushConfigModel.getName();// FNAME
        param[1] = pushConfigModel.getNameRule();// FNAMERULE
        param[2] = schedule2Bytes(pushConfigModel.getSchedule());// FSCHEDULE
        param[3] = pushConfigModel.getDescText();// FDESCTEXT
        param[4] = pushConfigModel.getThumbnailPath();// fthumbnailpath
        param[5] = new java.util.Date();// FUPDATETIME
        param[6] = pushConfigModel.getWarningRuleName();// FWARNINGRULENAME
        // Unlike saveConfigInfo, the update also writes the warning-rule status from the model, so
        // the model must carry the current status or the stored one is overwritten.
        param[7] = pushConfigModel.getWarningRuleStatus();// FWARNINGRULESTATUS
        param[8] = pushConfigModel.getId();
        param[9] = userId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Changes only the thumbnail path and the update time, leaving the rest of the configuration
     * untouched; like updateConfigInfo, the owner must match.
     */
    public void updateConfigInfoThumbnail(LappSchedulePushConfigModel pushConfigModel, String userId)
            throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_PUSH_CONFIG_INFO SET fthumbnailpath = ?, FUPDATETIME = ? WHERE FID = ? AND FUSERID = ?";
        Object[] param = new Object[4];
        param[0] = pushConfigModel.getThumbnailPath();// fthumbnailpath
        param[1] = new Date();// FUPDATETIME
        param[2] = pushConfigModel.getId();
        param[3] = userId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * 查询引用了指定图片的定时推送配置
     *
     * @param userId           用户id
     * @param publishSourceEnum 数据源类型
     * @param pushTargetType    推送目标
     * @param imageFileName     图片名称
     * @return 定时推送列表
     * @throws AbstractQingIntegratedException 轻分析产品，抛出异常
     * @throws SQLException                    数据库异常
     */
    public List<LappSchedulePushConfigModel> loadTimedPublishRefConfigInfo(String userId, String publishSourceEnum,
                                                                           PushTargetType pushTargetType,
                                                                           String imageFileName)
            throws AbstractQingIntegratedException, SQLException {
        // The image name is matched as a substring of FTHUMBNAILPATH through LIKE '%name%'. The
        // push target is compared as the string form of its persisted number.
        String sql = "SELECT FID,FUSERID,FTAGID,FSOURCETYPE,FNAMERULE,FSCHEDULE,FNAME,FDESCTEXT,FOPENSCHEDULE,FTHUMBNAILPATH,FLAYOUTTYPE,FSCHEMATYPE,FPUSHTARGET,FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO " +
                "WHERE FUSERID = ? AND FSOURCETYPE = ? AND FPUSHTARGET = ? AND FTHUMBNAILPATH like ?";
        // Prepending the char '%' to a String gives a String, so the fourth parameter is the
        // pattern "%" + imageFileName + "%".
        return this.dbExcuter.query(sql, new Object[]{userId, publishSourceEnum, String.valueOf(pushTargetType.toPersistance()), '%' + imageFileName + '%'},
                new ResultHandler<List<LappSchedulePushConfigModel>>() {
                    @Override
                    public List<LappSchedulePushConfigModel> handle(ResultSet rs) throws SQLException {
                        return dbExcuterHandle(rs);
                    }
                });
    }

    /**
     * Same substring search as the previous overload but across every user, for example to find
     * every configuration that still points at an image.
     */
    public List<LappSchedulePushConfigModel> loadTimedPublishRefConfigInfo(String publishSourceEnum, PushTargetType pushTargetType,
                                                                           String imageFileName) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID,FUSERID,FTAGID,FSOURCETYPE,FNAMERULE,FSCHEDULE,FNAME,FDESCTEXT,FOPENSCHEDULE,FTHUMBNAILPATH,FLAYOUTTYPE,FSCHEMATYPE,FPUSHTARGET,FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO " +
                "WHERE FSOURCETYPE = ? AND FPUSHTARGET = ? AND FTHUMBNAILPATH like ?";
        return this.dbExcuter.query(sql, new Object[]{publishSourceEnum, String.valueOf(pushTargetType.toPersistance()), '%' + imageFileName + '%'},
                new ResultHandler<List<LappSchedulePushConfigModel>>() {
                    @Override
                    public List<LappSchedulePushConfigModel> handle(ResultSet rs) throws SQLException {
                        return dbExcuterHandle(rs);
                    }
                });
    }


    /**
     * Counts the current user's configurations whose thumbnail path contains the image name. It
     * uses the same filter as the user-scoped loadTimedPublishRefConfigInfo, so the count matches
     * that list's size.
     */
    public int getTimedPublishRefTimeOfImage(String userId, String publishSourceEnum, PushTargetType pushTargetType, String imageFileName) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT COUNT(1) AS COUNT FROM T_QING_PUSH_CONFIG_INFO " +
                "WHERE FUSERID = ? AND FSOURCETYPE = ? AND FPUSHTARGET = ? AND FTHUMBNAILPATH like ?";
        return this.dbExcuter.query(sql, new Object[]{userId, publishSourceEnum, String.valueOf(pushTargetType.toPersistance()), '%' + imageFileName + '%'},
                new ResultHandler<Integer>() {
                    @Override
                    public Integer handle(ResultSet rs) throws SQLException {
                        // COUNT always yields one row; the zero fallback covers a driver that
                        // returns none.
                        if (rs.next()) {
                            return rs.getInt("COUNT");
                        }
                        return 0;
                    }
                });
    }

    /**
     * Updates the mission-cloud row by config ID rather than by its own FID, so it relies on at
     * most one such row per configuration, which saveMissionCloudSchedulePushConfigInfo creates.
     */
    public void updateMissionCloudSchedulePushConfigInfo(MissionCloudPushConfigModel model) throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_PUSH_MISSIONCLOUD SET FPUSHTOTARGET = ?, FUSERIDS = ?, FGROUPIDS = ? WHERE FCONFIGID = ?";
        Object[] param = new Object[4];
        param[0] = model.getPushToTarget();
        param[1] = model.getUserIds();
        param[2] = model.getGroupIds();
        param[3] = model.getLappSchedulePushConfigModel().getId();
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Splits the schema bytes into BLOB_SIZE chunks stored with FINDEX 0..n-1, which
     * getSchemaContent joins back in index order. An empty array writes no rows. Because readers
     * concatenate every row for the config, old chunks must be removed with deleteSchemaByConfigId
     * before saving a schema again for the same config.
     */
    public void saveSchema(final String configId, byte[] modelBook) throws AbstractQingIntegratedException, SQLException {
        String sql = "INSERT INTO T_QING_PUSH_CONFIG_SCHEMA (FID,FCONFIGID,FINDEX,FCONTENT) VALUES (?,?,?,?)";

        int length = modelBook.length;
        if (length > 0) {
            // Ceiling division. For example, 70000 bytes gives 70000 / 32768 = 2 with a remainder,
            // so count is 3; exactly 65536 bytes gives 2.
            int count = length % BLOB_SIZE == 0 ? length / BLOB_SIZE : length / BLOB_SIZE + 1;
            int contentSize = 0;
            int offset = 0;
            List<Object[]> params = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                Object[] param = new Object[4];

                // Every chunk is full except the last. For 70000 bytes the sizes are 32768, 32768
                // and 4464, starting at offsets 0, 32768 and 65536.
                contentSize = (length - i * BLOB_SIZE) > BLOB_SIZE ? BLOB_SIZE : (length - i * BLOB_SIZE);
                String fId = this.dbExcuter.genStringId("T_QING_PUSH_CONFIG_SCHEMA");
                param[0] = fId;
                param[1] = configId;
                param[2] = i;
                // The executor builds the parameter from the slice [offset, offset + contentSize)
                // of the array, so offset must advance by contentSize after each chunk.
                param[3] = this.dbExcuter.createSqlParameterBytes(modelBook, offset, contentSize);
                offset += contentSize;
                params.add(param);
            }
            // All chunks go in one batch call after the loop.
            this.dbExcuter.executeBatch(sql, params);
        }
    }

    /**
     * Inserts the crop and scroll geometry of a configuration's thumbnail under a newly generated
     * key and returns that key to the caller.
     */
    public String saveThumbnailInfo(LappSchedulePushConfigModel pushConfigModel)
            throws AbstractQingIntegratedException, SQLException {
        String sql = "INSERT INTO T_QING_PUSH_THUMBNAIL_INFO (FID,FCONFIGID,FAPEWIDTH,FAPEHEIGHT,FAPETOP,FAPELEFT,FSCOTOP,FSCOLEFT) VALUES (?,?,?,?,?,?,?,?)";
        String fid = this.dbExcuter.genStringId("T_QING_PUSH_THUMBNAIL_INFO");
        Object[] param = new Object[8];
        param[0] = fid;
        param[1] = pushConfigModel.getId();
        param[2] = pushConfigModel.getApeWidth();
        param[3] = pushConfigModel.getApeHeight();
        param[4] = pushConfigModel.getApeTop();
        param[5] = pushConfigModel.getApeLeft();
        param[6] = pushConfigModel.getScoTop();
        param[7] = pushConfigModel.getScoLeft();
        this.dbExcuter.execute(sql, param);
        return fid;
    }

    /**
     * 获取某一配置的缩略化信息
     *
     * @param configId 配置信息ID
     * @return 缩略化信息实体
     */
    public PushThumbnailInfoModel loadThumbnailInfo(String configId) throws AbstractQingIntegratedException, SQLException {
        // Only the first row is mapped. When the configuration has no thumbnail row the result is
        // null, not an empty model.
        String sql = "SELECT FID,FCONFIGID,FAPEWIDTH,FAPEHEIGHT,FAPETOP,FAPELEFT,FSCOTOP,FSCOLEFT FROM T_QING_PUSH_THUMBNAIL_INFO WHERE FCONFIGID=?";
        return this.dbExcuter.query(sql, new Object[]{configId}, new ResultHandler<PushThumbnailInfoModel>() {
            @Override
            public PushThumbnailInfoModel handle(ResultSet rs) throws SQLException {
                PushThumbnailInfoModel pushThumbnailInfoModel = null;
                if (rs.next()) {
                    pushThumbnailInfoModel = new PushThumbnailInfoModel();
                    pushThumbnailInfoModel.setId(rs.getString("FID"));
                    pushThumbnailInfoModel.setConfigId(rs.getString("FCONFIGID"));
                    pushThumbnailInfoModel.setApeHeight(rs.getInt("FAPEHEIGHT"));
                    pushThumbnailInfoModel.setApeWidth(rs.getInt("FAPEWIDTH"));
                    pushThumbnailInfoModel.setApeLeft(rs.getInt("FAPELEFT"));
                    pushThumbnailInfoModel.setApeTop(rs.getInt("FAPETOP"));
                    pushThumbnailInfoModel.setScoLeft(rs.getInt("FSCOLEFT"));
                    pushThumbnailInfoModel.setScoTop(rs.getInt("FSCOTOP"));
                }
                return pushThumbnailInfoModel;
            }
        });
    }

    /**
     * Rebuilds the schema bytes written by saveSchema by concatenating FCONTENT chunks in FINDEX
     * order. A configuration without chunks yields an empty array.
     */
    public byte[] getSchemaContent(final String configId) throws AbstractQingIntegratedException,
            SQLException {
        String sql = "SELECT FCONTENT FROM T_QING_PUSH_CONFIG_SCHEMA WHERE FCONFIGID=? ORDER BY FINDEX";
        return this.dbExcuter.query(sql, new Object[]{configId}, new ResultHandler<byte[]>() {
            @Override
            public byte[] handle(ResultSet rs) throws SQLException {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                while (rs.next()) {
                    try {
                        // An IOException from the in-memory stream is logged and the loop
                        // continues with the next chunk.
                        os.write(rs.getBytes("FCONTENT"));
                    } catch (IOException e) {
                        LogUtil.error(e.getMessage(), e);
                    }
                }
                return os.toByteArray();
            }
        });
    }

    /**
     * Lists one user's configurations for one push target, newest first, each mapped through
     * dbExcuterHandle.
     */
    public List<LappSchedulePushConfigModel> loadConfigInfo(String userId, PushTargetType pushTargetType)
            throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID,FUSERID,FTAGID,FSOURCETYPE,FNAMERULE,FSCHEDULE,FNAME,FDESCTEXT,FOPENSCHEDULE,FTHUMBNAILPATH,FLAYOUTTYPE,FSCHEMATYPE,FPUSHTARGET,FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO WHERE FUSERID = ? AND FPUSHTARGET = ? ORDER BY FCREATETIME DESC";
        return this.dbExcuter.query(sql, new Object[]{userId, String.valueOf(pushTargetType.toPersistance())},
                new ResultHandler<List<LappSchedulePushConfigModel>>() {
                    @Override
                    public List<LappSchedulePushConfigModel> handle(ResultSet rs) throws SQLException {
                        return dbExcuterHandle(rs);
                    }
                });
    }

    /**
     * Shared list mapper for queries whose select list matches getLappSchedulePushConfigModel; no
     * rows gives an empty list, never null.
     */
    private List<LappSchedulePushConfigModel> dbExcuterHandle(ResultSet rs) throws SQLException {
        List<LappSchedulePushConfigModel> pushConfigModels = new ArrayList<>(10);
        while (rs.next()) {
            LappSchedulePushConfigModel pushConfigModel = this.getLappSchedulePushConfigModel(rs);
            pushConfigModels.add(pushConfigModel);
        }
        return pushConfigModels;
    }

    /**
     * 获取某个用户定义的某个标签下的所有配置信息
     *
     * @param userId 用户id
     * @param tagId  标签id
     * @return 配置列表
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public List<LappSchedulePushConfigModel> loadConfigInfoByTagId(String userId, String tagId) throws AbstractQingIntegratedException,
            SQLException {
        // Same column set as the other list queries, so the shared mapper applies; ordered newest
        // first.
        String sql = "SELECT FID,FUSERID,FTAGID,FSOURCETYPE,FNAMERULE,FSCHEDULE,FNAME,FDESCTEXT,FOPENSCHEDULE,FTHUMBNAILPATH,FLAYOUTTYPE,FSCHEMATYPE,FPUSHTARGET,FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO WHERE FUSERID = ? AND FTAGID = ? ORDER BY FCREATETIME DESC";
        return this.dbExcuter.query(sql, new Object[]{userId, tagId},
                new ResultHandler<List<LappSchedulePushConfigModel>>() {

                    @Override
                    public List<LappSchedulePushConfigModel> handle(ResultSet rs) throws SQLException {
                        return dbExcuterHandle(rs);
                    }
                });
    }

    /**
     * Looks up a configuration by ID alone, with no owner check. It returns the first matching
     * row, or null when none exists.
     */
    public LappSchedulePushConfigModel loadConfigInfoByFid(String fid) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID,FUSERID,FTAGID,FSOURCETYPE,FNAMERULE,FSCHEDULE,FNAME,FDESCTEXT,FOPENSCHEDULE,FTHUMBNAILPATH,FLAYOUTTYPE,FSCHEMATYPE,FPUSHTARGET,FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO WHERE FID = ?";
        return this.dbExcuter.query(sql, new Object[]{fid},
                new ResultHandler<LappSchedulePushConfigModel>() {
                    @Override
                    public LappSchedulePushConfigModel handle(ResultSet rs) throws SQLException {
                        // The loop returns on the first row, so it acts as a single if; a second
                        // row with the same FID would be ignored.
                        while (rs.next()) {
                            return getLappSchedulePushConfigModel(rs);
                        }
                        return null;
                    }
                });
    }

    /**
     * Left-joins each configuration with its mission-cloud row. A configuration without one still
     * appears, with pushToTarget 0 from getInt on NULL and null user and group IDs. Unlike the
     * other lists, this one is ordered oldest first.
     */
    public List<MissionCloudPushConfigModel> loadMissionCloudConfigInfo(String userId, PushTargetType pushTargetType)
            throws AbstractQingIntegratedException, SQLException {
        // The unqualified FCREATETIME, FWARNINGRULENAME, FWARNINGRULESTATUS, FUSERID and
        // FPUSHTARGET resolve to the configuration table because the mission-cloud table in this
        // join has no columns with those names.
        String sql = "SELECT C.FID,C.FUSERID,C.FTAGID,C.FSOURCETYPE,C.FNAMERULE,C.FSCHEDULE,C.FNAME,C.FDESCTEXT,C.FOPENSCHEDULE,C.FTHUMBNAILPATH,C.FLAYOUTTYPE,C.FSCHEMATYPE,C.FPUSHTARGET,FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS," +
                "M.FPUSHTOTARGET,M.FUSERIDS,M.FGROUPIDS FROM T_QING_PUSH_CONFIG_INFO C LEFT JOIN T_QING_PUSH_MISSIONCLOUD M ON C.FID = M.FCONFIGID " +
                "WHERE FUSERID = ? AND FPUSHTARGET = ? ORDER BY FCREATETIME ASC";
        return this.dbExcuter.query(sql, new Object[]{userId, String.valueOf(pushTargetType.toPersistance())},
                new ResultHandler<List<MissionCloudPushConfigModel>>() {

                    @Override
                    public List<MissionCloudPushConfigModel> handle(ResultSet rs) throws SQLException {

                        List<MissionCloudPushConfigModel> pushConfigModels = new ArrayList<>(10);
                        while (rs.next()) {
                            LappSchedulePushConfigModel pushConfigModel = getLappSchedulePushConfigModel(rs);
                            MissionCloudPushConfigModel model = new MissionCloudPushConfigModel();
                            model.setLappSchedulePushConfigModel(pushConfigModel);
                            // These three columns come from the joined mission-cloud row; the
                            // configuration fields were already read by
                            // getLappSchedulePushConfigModel from the same row.
                            model.setPushToTarget(rs.getInt("FPUSHTOTARGET"));
                            model.setUserIds(rs.getString("FUSERIDS"));
                            model.setGroupIds(rs.getString("FGROUPIDS"));
                            pushConfigModels.add(model);
                        }
                        return pushConfigModels;
                    }
                });
    }

    /**
     * Same join and mapping as loadMissionCloudConfigInfo, narrowed to one configuration ID. The
     * result is a list of at most one element per matching mission-cloud row.
     */
    public List<MissionCloudPushConfigModel> loadMissionCloudConfigInfoById(String userId, PushTargetType pushTargetType, String configId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT C.FID,C.FUSERID,C.FTAGID,C.FSOURCETYPE,C.FNAMERULE,C.FSCHEDULE,C.FNAME,C.FDESCTEXT,C.FOPENSCHEDULE,C.FTHUMBNAILPATH,C.FLAYOUTTYPE," +
                "C.FSCHEMATYPE,C.FPUSHTARGET,FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS," +
                "M.FPUSHTOTARGET,M.FUSERIDS,M.FGROUPIDS FROM T_QING_PUSH_CONFIG_INFO C LEFT JOIN T_QING_PUSH_MISSIONCLOUD M ON C.FID = M.FCONFIGID " +
                "WHERE FUSERID = ? AND FPUSHTARGET = ? AND C.FID = ? ORDER BY FCREATETIME ASC";
        return this.dbExcuter.query(sql, new Object[]{userId, String.valueOf(pushTargetType.toPersistance()), configId},
                new ResultHandler<List<MissionCloudPushConfigModel>>() {

                    @Override
                    public List<MissionCloudPushConfigModel> handle(ResultSet rs) throws SQLException {

                        List<MissionCloudPushConfigModel> pushConfigModels = new ArrayList<>(10);
                        while (rs.next()) {
                            LappSchedulePushConfigModel pushConfigModel = getLappSchedulePushConfigModel(rs);
                            MissionCloudPushConfigModel model = new MissionCloudPushConfigModel();
                            model.setLappSchedulePushConfigModel(pushConfigModel);
                            model.setPushToTarget(rs.getInt("FPUSHTOTARGET"));
                            model.setUserIds(rs.getString("FUSERIDS"));
                            model.setGroupIds(rs.getString("FGROUPIDS"));
                            pushConfigModels.add(model);
                        }
                        return pushConfigModels;
                    }
                });
    }

    /**
     * Returns the same rows as loadConfigInfo using an inline mapper instead of dbExcuterHandle;
     * both map through getLappSchedulePushConfigModel.
     */
    public List<LappSchedulePushConfigModel> loadPushConfigModel(String userId, PushTargetType pushTargetType)
            throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT C.FID,C.FUSERID,C.FTAGID,C.FSOURCETYPE,C.FNAMERULE,C.FSCHEDULE,C.FNAME," +
                "C.FDESCTEXT,C.FOPENSCHEDULE,C.FTHUMBNAILPATH,C.FLAYOUTTYPE,C.FSCHEMATYPE,C.FPUSHTARGET," +
                "FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO C WHERE FUSERID = ? AND FPUSHTARGET = ?" +
                " ORDER BY FCREATETIME DESC";
        return this.dbExcuter.query(sql, new Object[]{userId, String.valueOf(pushTargetType.toPersistance())},
                new ResultHandler<List<LappSchedulePushConfigModel>>() {
                    @Override
                    public List<LappSchedulePushConfigModel> handle(ResultSet rs) throws SQLException {
                        List<LappSchedulePushConfigModel> pushConfigModels = new ArrayList<>(10);
                        while (rs.next()) {
                            LappSchedulePushConfigModel pushConfigModel = getLappSchedulePushConfigModel(rs);
                            pushConfigModels.add(pushConfigModel);
                        }
                        return pushConfigModels;
                    }
                });
    }

    /**
     * 根据用户和pushtargettype以及configid查询配置项，包含预警推送的字段
     *
     * @param userId         用户id
     * @param pushTargetType 推送类型
     * @param configId       配置项目id
     * @return 配置项集合
     * @throws AbstractQingIntegratedException 轻分析产品，抛出异常
     * @throws SQLException                    数据库异常
     */
    public List<LappSchedulePushConfigModel> loadPushConfigModelById(String userId, PushTargetType pushTargetType, String configId)
            throws AbstractQingIntegratedException, SQLException {
        // Matches on owner, push target and ID together, so a wrong owner or target gives an empty
        // list rather than another user's configuration.
        String sql = "SELECT C.FID,C.FUSERID,C.FTAGID,C.FSOURCETYPE,C.FNAMERULE,C.FSCHEDULE,C.FNAME," +
                "C.FDESCTEXT,C.FOPENSCHEDULE,C.FTHUMBNAILPATH,C.FLAYOUTTYPE,C.FSCHEMATYPE,C.FPUSHTARGET," +
                "FCREATETIME,FWARNINGRULENAME,FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO C WHERE FUSERID = ? AND FPUSHTARGET = ? AND C.FID = ?" +
                " ORDER BY FCREATETIME DESC";
        return this.dbExcuter.query(sql, new Object[]{userId, String.valueOf(pushTargetType.toPersistance()), configId},
                new ResultHandler<List<LappSchedulePushConfigModel>>() {
                    @Override
                    public List<LappSchedulePushConfigModel> handle(ResultSet rs) throws SQLException {
                        List<LappSchedulePushConfigModel> pushConfigModels = new ArrayList<>(10);
                        while (rs.next()) {
                            LappSchedulePushConfigModel pushConfigModel = getLappSchedulePushConfigModel(rs);
                            pushConfigModels.add(pushConfigModel);
                        }
                        return pushConfigModels;
                    }
                });
    }

    /**
     * Maps the configuration columns of the current row into a model. Every query that calls it
     * selects FID, FTAGID, FSOURCETYPE, FNAMERULE, FSCHEDULE, FNAME, FDESCTEXT, FOPENSCHEDULE,
     * FTHUMBNAILPATH, FLAYOUTTYPE, FSCHEMATYPE, FUSERID, FPUSHTARGET, FCREATETIME,
     * FWARNINGRULENAME and FWARNINGRULESTATUS.
     */
    private LappSchedulePushConfigModel getLappSchedulePushConfigModel(ResultSet rs) throws SQLException {
        LappSchedulePushConfigModel pushConfigModel = new LappSchedulePushConfigModel();
        pushConfigModel.setId(rs.getString("FID"));
        pushConfigModel.setTagId(rs.getString("FTAGID"));
        pushConfigModel.setSourceType(rs.getString("FSOURCETYPE"));
        pushConfigModel.setNameRule(rs.getString("FNAMERULE"));
        // Null schedule bytes map to a null schedule; otherwise the XML written by schedule2Bytes
        // is parsed back by ThemeDetailUtil.bytes2Schedule.
        pushConfigModel.setSchedule(rs.getBytes("FSCHEDULE") == null ? null : ThemeDetailUtil.bytes2Schedule(rs.getBytes("FSCHEDULE")));
        pushConfigModel.setName(rs.getString("FNAME"));
        pushConfigModel.setDescText(rs.getString("FDESCTEXT"));
        pushConfigModel.setOpenSchedule(rs.getBoolean("FOPENSCHEDULE"));
        pushConfigModel.setThumbnailPath(rs.getString("FTHUMBNAILPATH"));
        pushConfigModel.setLayoutType(rs.getString("FLAYOUTTYPE"));
        pushConfigModel.setSchemaType(rs.getInt("FSCHEMATYPE"));
        pushConfigModel.setUserId(rs.getString("FUSERID"));
        pushConfigModel.setPushTargetType(rs.getInt("FPUSHTARGET"));
        // FCREATETIME is dereferenced directly, so each mapped row needs a non-null create time,
        // which saveConfigInfo always writes.
        pushConfigModel.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
        pushConfigModel.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
        pushConfigModel.setWarningRuleName(rs.getString("FWARNINGRULENAME"));
        pushConfigModel.setWarningRuleStatus(rs.getBoolean("FWARNINGRULESTATUS"));
        return pushConfigModel;
    }

    /**
     * Owner-checked single lookup. When no row matches it returns an empty model rather than null,
     * so callers test a field such as the ID instead of testing for null.
     */
    public LappSchedulePushConfigModel loadPushConfigById(String configId, String userId)
            throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID,FUSERID,FTAGID,FSOURCETYPE,FNAMERULE,FSCHEDULE,FNAME,FDESCTEXT,FOPENSCHEDULE,FCREATETIME,FUPDATETIME,FTHUMBNAILPATH,FSCHEMATYPE,FLAYOUTTYPE,FPUSHTARGET,FWARNINGRULENAME,FWARNINGRULESTATUS FROM " +
                "T_QING_PUSH_CONFIG_INFO WHERE FID = ? AND FUSERID = ?";
        return this.dbExcuter.query(sql, new Object[]{configId, userId},
                new ResultHandler<LappSchedulePushConfigModel>() {
                    @Override
                    public LappSchedulePushConfigModel handle(ResultSet rs) throws SQLException {
                        // The blank model is the result when the ID or owner does not match.
                        LappSchedulePushConfigModel pushConfigModel = new LappSchedulePushConfigModel();
                        if (rs.next()) {
                            pushConfigModel = getLappSchedulePushConfigModel(rs);
                        }
                        return pushConfigModel;
                    }
                });
    }

    /**
     * Loads several of one user's configurations at once and keys them by ID. IDs that are missing
     * or belong to someone else are simply absent from the map.
     */
    public Map<String, LappSchedulePushConfigModel> loadPushConfigByIds(String userId, final List<String> configIds)
            throws AbstractQingIntegratedException, SQLException {
        StringBuilder sqlInIdBuilder = new StringBuilder();
        sqlInIdBuilder.append("?");
        // Builds one placeholder per ID. For three IDs the loop yields "?,?,?", and the parameter
        // list becomes userId followed by the three IDs.
        for (int i = 1; i < configIds.size(); i++) {
            sqlInIdBuilder.append(",?");
        }
        String sqlInId = sqlInIdBuilder.toString();

        // The user ID goes first because FUSERID = ? precedes the IN list in the statement.
        ArrayList<String> params = new ArrayList<>();
        params.add(userId);
        params.addAll(configIds);

        String sql = "SELECT FID,FUSERID,FTAGID,FSOURCETYPE,FNAMERULE,FSCHEDULE,FNAME,FDESCTEXT,FOPENSCHEDULE," +
                "FCREATETIME,FUPDATETIME,FTHUMBNAILPATH,FSCHEMATYPE,FLAYOUTTYPE,FPUSHTARGET,FWARNINGRULENAME," +
                "FWARNINGRULESTATUS FROM T_QING_PUSH_CONFIG_INFO WHERE FUSERID = ? AND FID IN (" + sqlInId + ")";
        return this.dbExcuter.query(sql, params.toArray(), new ResultHandler<Map<String, LappSchedulePushConfigModel>>() {
            @Override
            public Map<String, LappSchedulePushConfigModel> handle(ResultSet rs) throws SQLException {
                Map<String, LappSchedulePushConfigModel> result = new HashMap<>(16);
                while (rs.next()) {
                    LappSchedulePushConfigModel pushConfigModel = getLappSchedulePushConfigModel(rs);
                    // Duplicate IDs in the input still yield one map entry each, because the map
                    // is keyed by the stored FID.
                    result.put(pushConfigModel.getId(), pushConfigModel);
                }
                return result;
            }
        });
    }

    /**
     * Removes only the main configuration row, and only for its owner. Chat-robot, mission-cloud,
     * schema, bill, thumbnail and record rows are removed by their own delete methods.
     */
    public void deleteConfigInfo(String configId, String userId) throws AbstractQingIntegratedException, SQLException {
        final String sql = "DELETE FROM T_QING_PUSH_CONFIG_INFO WHERE FID = ? AND FUSERID = ?";
        Object[] param = new Object[2];
        param[0] = configId;
        param[1] = userId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Removes every webhook row of the configuration. Replacing webhooks therefore means calling
     * this before saveChatRobotSchedulePushConfigInfo, which only inserts.
     */
    public void deleteChatRobotSchedulePushConfigInfo(String configId) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_PUSH_CHAT_ROBOT WHERE FCONFIGID = ?";
        Object[] param = new Object[1];
        param[0] = configId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Removes the configuration's mission-cloud row by its parent ID.
     */
    public void deleteMissionCloudSchedulePushConfigInfo(String configId) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_PUSH_MISSIONCLOUD WHERE FCONFIGID = ?";
        Object[] param = new Object[1];
        param[0] = configId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Lists one user's push records for a configuration, newest first. FERRORMESSAGE is selected
     * but not copied into the model here.
     */
    public List<PushRecord> loadAllPushRecord(String configId, String userId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FNAME, FPUSHTIME, FANALYSISID, FCONFIGID, " +
                "FPUBLISHID, FERRORMESSAGE FROM T_QING_PUSH_RECORD " +
                "WHERE FCONFIGID = ? AND FUSERID = ? ORDER BY FPUSHTIME DESC";
        return this.dbExcuter.query(sql, new Object[]{configId, userId}, new ResultHandler<List<PushRecord>>() {
            @Override
            public List<PushRecord> handle(ResultSet rs) throws SQLException {
                List<PushRecord> pushRecordModels = new ArrayList<>(10);
                while (rs.next()) {
                    PushRecord pushRecordModel = new PushRecord();
                    pushRecordModel.setId(rs.getString("FID"));
                    pushRecordModel.setName(rs.getString("FNAME"));
                    pushRecordModel.setConfigId(rs.getString("FCONFIGID"));
                    // The timestamp is turned from milliseconds into seconds before being
                    // formatted with the given pattern; the second field is formatted by
                    // IntegratedHelper.
                    long pushTimeStamp = rs.getTimestamp("FPUSHTIME").getTime() / 1000;
                    pushRecordModel.setPushTime(DateUtils.timeStampToString(pushTimeStamp, "yyyy-MM-dd HH:mm:ss"));
                    pushRecordModel.setPushFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FPUSHTIME")));
                    pushRecordModel.setAnalysisId(rs.getString("FANALYSISID"));
                    pushRecordModel.setPublishId(rs.getString("FPUBLISHID"));
                    pushRecordModels.add(pushRecordModel);
                }
                return pushRecordModels;
            }
        });
    }

    /**
     * Like loadAllPushRecord, but each record also carries a readable total size of the file
     * resources whose FFROMID equals its publish ID.
     */
    public List<PushRecord> loadAllPushRecordAndFileSize(String configId, String userId) throws AbstractQingIntegratedException, SQLException {
        // The inner select narrows records to the configuration and user before the left join. The
        // grouping then sums file sizes per record, and a record without files keeps one row with
        // a NULL sum.
        String sql = "SELECT TQPR.FID, TQPR.FNAME, TQPR.FPUSHTIME, TQPR.FANALYSISID, TQPR.FCONFIGID, TQPR.FPUBLISHID, " +
                " TQPR.FERRORMESSAGE, TQFR.FFROMID, SUM(TQFR.FFILESIZE) SUMFILESIZE " +
                " FROM " +
                "   ( SELECT TQPR.FID, TQPR.FNAME, TQPR.FPUSHTIME, TQPR.FANALYSISID, TQPR.FCONFIGID, TQPR.FPUBLISHID, TQPR.FERRORMESSAGE" +
                "         FROM T_QING_PUSH_RECORD TQPR" +
                "         WHERE TQPR.FCONFIGID = ? AND TQPR.FUSERID = ? ) TQPR" +
                "    LEFT JOIN T_QING_FILE_RESOURCE TQFR ON TQPR.FPUBLISHID = TQFR.FFROMID " +
                " GROUP BY TQPR.FID, TQPR.FNAME, TQPR.FPUSHTIME, TQPR.FANALYSISID, TQPR.FCONFIGID, TQPR.FPUBLISHID, TQPR.FERRORMESSAGE, TQFR.FFROMID " +
                " ORDER BY TQPR.FPUSHTIME DESC ";
        return this.dbExcuter.query(sql, new Object[]{configId, userId}, new ResultHandler<List<PushRecord>>() {
            @Override
            public List<PushRecord> handle(ResultSet rs) throws SQLException {
                List<PushRecord> pushRecordModels = new ArrayList<>(10);
                while (rs.next()) {
                    PushRecord pushRecordModel = new PushRecord();
                    fillPushRecordAndFileSize(rs, pushRecordModel);
                    pushRecordModels.add(pushRecordModel);
                }
                return pushRecordModels;
            }
        });
    }

    /**
     * Uses the shared statement in SqlContant, bound with config ID then user ID. Its result must
     * include the columns read by fillPushRecordAndFileSize plus FERRORCODE and FERRORMESSAGE.
     */
    public List<PushRecord> loadAllPushRecordAndAllInfo(String configId, String userId) throws AbstractQingIntegratedException, SQLException {
        String sql = SqlContant.LOAD_PUSH_RECORD_AND_ALL_INFO_BY_CONFIGID_USERID;
        return this.dbExcuter.query(sql, new Object[]{configId, userId}, new ResultHandler<List<PushRecord>>() {
            @Override
            public List<PushRecord> handle(ResultSet rs) throws SQLException {
                List<PushRecord> pushRecordModels = new ArrayList<>(10);
                while (rs.next()) {
                    PushRecord pushRecordModel = new PushRecord();
                    fillPushRecordAndFileSize(rs, pushRecordModel);
                    // The error code and message are set after the common fill, so they come from
                    // this query's columns.
                    pushRecordModel.setErrorCode(rs.getInt("FERRORCODE"));
                    pushRecordModel.setErrorMessage(rs.getString("FERRORMESSAGE"));
                    pushRecordModels.add(pushRecordModel);
                }
                return pushRecordModels;
            }
        });
    }

    /**
     * 填充pushRecordModel及其文件大小
     */
    private void fillPushRecordAndFileSize(ResultSet rs, PushRecord pushRecordModel) throws SQLException {
        // Shared mapping for the record queries that also yield SUMFILESIZE; it reads the same
        // base columns as loadAllPushRecord.
        pushRecordModel.setId(rs.getString("FID"));
        pushRecordModel.setName(rs.getString("FNAME"));
        pushRecordModel.setConfigId(rs.getString("FCONFIGID"));
        // Milliseconds are divided by 1000 because the formatter is given a count of seconds.
        long pushTimeStamp = rs.getTimestamp("FPUSHTIME").getTime() / 1000;
        pushRecordModel.setPushTime(DateUtils.timeStampToString(pushTimeStamp, "yyyy-MM-dd HH:mm:ss"));
        pushRecordModel.setPushFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FPUSHTIME")));
        pushRecordModel.setAnalysisId(rs.getString("FANALYSISID"));
        pushRecordModel.setPublishId(rs.getString("FPUBLISHID"));

        //同步填充文件大小
        if (StringUtils.isNotEmpty(pushRecordModel.getPublishId())) {
            // getLong returns 0 for a NULL sum, so a publish ID without file rows shows as 0.00KB.
            long fileSize = rs.getLong("SUMFILESIZE");
            // Sizes up to and including 1 MiB are shown in KB and larger ones in MB, rounded half
            // up to two decimals. For example, 2048 gives 2.00KB, 1048576 gives 1024.00KB and
            // 1536000 gives 1.46MB.
            if (fileSize <= 1024 * 1024) {
                BigDecimal bigDecimal = new BigDecimal(fileSize).divide(new BigDecimal(1024), 2, BigDecimal.ROUND_HALF_UP);
                pushRecordModel.setFileSize((bigDecimal == null ? 0 : bigDecimal) + "KB");
            } else {
                BigDecimal bigDecimal = new BigDecimal(fileSize).divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP);
                pushRecordModel.setFileSize(
                        (bigDecimal == null ? 0 : bigDecimal) + "MB");
            }
        } else {
            // Records without a publish ID never have files, so the size column is not read for
            // them.
            pushRecordModel.setFileSize("0KB");
        }
    }

    /**
     * Inserts a push record stamped with the current time and returns the generated ID so the
     * caller can refer to the record.
     */
    public String savePushRecord(PushRecord pushRecordModel, String userId) throws AbstractQingIntegratedException,
            SQLException {
        String sql = "INSERT INTO T_QING_PUSH_RECORD (FID,FCONFIGID,FANALYSISID,FNAME,FPUSHTIME,FUSERID,FPUBLISHID) VALUES (?,?,?,?,?,?,?)";
        Object[] param = new Object[7];
        String fid = this.dbExcuter.genStringId("T_QING_PUSH_RECORD");
        param[0] = fid;
        param[1] = pushRecordModel.getConfigId();
        // Blank analysis and publish IDs are stored as a single space rather than null. Readers
        // such as loadPushRecordNotInSpecifiedTime skip that value through isNotBlank.
        param[2] = StringUtils.isBlank(pushRecordModel.getAnalysisId()) ? " " : pushRecordModel.getAnalysisId();
        param[3] = pushRecordModel.getName();
        param[4] = new Date();
        param[5] = userId;
        param[6] = StringUtils.isBlank(pushRecordModel.getPublishId()) ? " " : pushRecordModel.getPublishId();
        this.dbExcuter.execute(sql, param);
        return fid;
    }

    /**
     * Deletes one record, and only when it belongs to the given user.
     */
    public void deletePushRecord(String id, String userId) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_PUSH_RECORD WHERE FID = ? AND FUSERID = ?";
        Object[] param = new Object[2];
        param[0] = id;
        param[1] = userId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Switches the timed schedule of a configuration on or off for its owner without touching any
     * other field.
     */
    public void updateScheduleState(boolean openSchedule, String configId, String userId) throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_PUSH_CONFIG_INFO SET FOPENSCHEDULE = ? WHERE FID = ? AND FUSERID = ?";
        Object[] param = new Object[3];
        param[0] = openSchedule;
        param[1] = configId;
        param[2] = userId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Sets the schedule flag and the warning-rule flag in one statement, so both change together
     * for the owner's configuration.
     */
    public void updateScheduleAndWarningState(boolean openSchedule, boolean warningRuleStatus, String configId, String userId)
            throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_PUSH_CONFIG_INFO SET FOPENSCHEDULE = ?, FWARNINGRULESTATUS = ? WHERE FID = ? AND FUSERID = ?";
        Object[] param = new Object[4];
        param[0] = openSchedule;
        param[1] = warningRuleStatus;
        param[2] = configId;
        param[3] = userId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Changes only the warning-rule flag, leaving the schedule flag as stored.
     */
    public void updateWarningState(boolean warningRuleStatus, String configId, String userId)
            throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_PUSH_CONFIG_INFO SET FWARNINGRULESTATUS = ? WHERE FID = ? AND FUSERID = ?";
        Object[] param = new Object[3];
        param[0] = warningRuleStatus;
        param[1] = configId;
        param[2] = userId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Removes all of a user's records for one configuration, the bulk counterpart of
     * deletePushRecord.
     */
    public void deletePushRecordByConfigId(String configId, String userId) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_PUSH_RECORD WHERE FCONFIGID = ? AND FUSERID = ?";
        Object[] param = new Object[2];
        param[0] = configId;
        param[1] = userId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Removes every schema chunk of the configuration; it must run before saveSchema rewrites the
     * schema, since chunks are only ever inserted.
     */
    public void deleteSchemaByConfigId(String configId) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_PUSH_CONFIG_SCHEMA WHERE FCONFIGID = ?";
        this.dbExcuter.execute(sql, new Object[]{configId});
    }


    /**
     * 将一个Schedule对象转换为ByteArr
     *
     * @param schedule period
     * @return byte[]
     * @throws IOException IO流异常
     */
    private byte[] schedule2Bytes(Schedule schedule) throws IOException {
        // A null schedule becomes null bytes, which keeps FSCHEDULE NULL for configurations
        // without a schedule.
        if (schedule == null) {
            return null;
        }
        // The schedule writes itself under a root element named Schedule, and the saved XML is the
        // byte form that bytes2Schedule later reads.
        IXmlElement xml = XmlUtil.createNode("Schedule");
        schedule.toXml(xml);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        XmlUtil.save(xml, outputStream);
        byte[] scheduleModelBytes = outputStream.toByteArray();
        return scheduleModelBytes;
    }

    /**
     * 定时推送过滤器
     */
    public byte[] loadFilterContent(String configId) throws AbstractQingIntegratedException, SQLException {
        // Rebuilds the filter bytes saved by insertBill by concatenating FFILTER chunks in
        // FFILTERINDEX order. No rows gives an empty array.
        String sql = "SELECT FFILTER FROM T_QING_PUSH_BILL WHERE FCONFIGID = ? ORDER BY FFILTERINDEX ASC";
        return this.dbExcuter.query(sql, new Object[]{configId}, new ResultHandler<byte[]>() {
            @Override
            public byte[] handle(ResultSet rs) throws SQLException {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                while (rs.next()) {
                    try {

                        // Null chunks are skipped, so a bill stored with no filter content adds
                        // nothing to the result.
                        byte[] bytes = rs.getBytes("FFILTER");
                        if (bytes != null) {
                            os.write(bytes);
                        }
                    } catch (IOException e) {
                        LogUtil.error(e.getMessage(), e);
                    }
                }
                return os.toByteArray();
            }
        });
    }

    /**
     * Stores a bill's filter content in BLOB_SIZE chunks, one row each with FFILTERINDEX 0..n-1.
     * The same config ID and control key are repeated on every row.
     */
    public void insertBill(TimingPushBillPO bill) throws AbstractQingIntegratedException, SQLException {
        final String blockSql = "INSERT INTO T_QING_PUSH_BILL(FID, FCONFIGID, FFILTER, FFILTERINDEX, FCTRLKEY) VALUES (?,?,?,?,?)";

        byte[] blockData = bill.getFilterContent();
        // Null content is treated as length 1, giving exactly one row, so the config ID and
        // control key are still stored.
        Integer length = blockData == null ? 1 : blockData.length;
        // Same ceiling division as saveSchema; for example, 40000 bytes gives 2 rows of 32768 and
        // 7232 bytes.
        int count = length % BLOB_SIZE == 0 ? length / BLOB_SIZE : length / BLOB_SIZE + 1;
        int contentSize = 0;
        int offset = 0;
        List<Object[]> params = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Object[] param = new Object[5];

            contentSize = (length - i * BLOB_SIZE) > BLOB_SIZE ? BLOB_SIZE : (length - i * BLOB_SIZE);
            param[0] = this.dbExcuter.genStringId("T_QING_PUSH_BILL");
            param[1] = bill.getConfigId();
            // The chunk goes into the FFILTER slot while the index goes into param[3], matching
            // the column order FFILTER, FFILTERINDEX in this statement.
            param[2] = this.dbExcuter.createSqlParameterBytes(blockData, offset, contentSize);
            param[3] = i;
            param[4] = bill.getCtrKey();
            offset += contentSize;
            params.add(param);
        }
        this.dbExcuter.executeBatch(blockSql, params);
    }

    /**
     * Returns only the control key, taken from the first chunk row; the filter bytes are left
     * unset and are read separately with loadFilterContent. With no rows the result is an empty
     * bill.
     */
    public TimingPushBillPO loadBillInfo(String configId) throws AbstractQingIntegratedException, SQLException {
        final String sql = "SELECT FCTRLKEY, FFILTER FROM T_QING_PUSH_BILL WHERE FCONFIGID = ? ORDER BY FFILTERINDEX ASC";
        return this.dbExcuter.query(sql, new Object[]{configId}, new ResultHandler<TimingPushBillPO>() {
            @Override
            public TimingPushBillPO handle(ResultSet rs) throws SQLException {
                TimingPushBillPO bill = new TimingPushBillPO();
                // Every chunk row carries the same FCTRLKEY, so the first row is enough.
                if (rs.next()) {
                    bill.setCtrKey(rs.getString("FCTRLKEY"));
                }
                return bill;
            }
        });
    }

    /**
     * Removes all filter chunks of the configuration; insertBill only appends, so this has to run
     * before a bill is stored again.
     */
    public void deleteBillConfig(String configId) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_PUSH_BILL WHERE FCONFIGID = ?";
        this.dbExcuter.execute(sql, new Object[]{configId});
    }

    /**
     * 删除某一推送配置信息的缩略化信息
     *
     * @param configId 配置信息ID
     */
    public void deleteThumbnailInfo(String configId) throws AbstractQingIntegratedException, SQLException {
        // Removes the thumbnail geometry of the configuration, which loadThumbnailInfo then
        // reports as null.
        String sql = "DELETE FROM T_QING_PUSH_THUMBNAIL_INFO WHERE FCONFIGID = ?";
        this.dbExcuter.execute(sql, new Object[]{configId});
    }

    /**
     * Returns the webhook URLs saved for one configuration, in whatever order the database yields
     * them, or an empty list.
     */
    public List<String> getWebhookListByConfigId(String configId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FWEBHOOK FROM T_QING_PUSH_CHAT_ROBOT  WHERE FCONFIGID = ?";
        return this.dbExcuter.query(sql, new Object[]{configId}, new ResultHandler<List<String>>() {

            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> list = new ArrayList<>(8);
                while (rs.next()) {
                    list.add(rs.getString("FWEBHOOK"));
                }
                return list;
            }
        });

    }

    /**
     * 获取chatrobot信息
     */
    public List<PushChatRobotDO> getPushChatRobot(List<String> configIdList) throws AbstractQingIntegratedException, SQLException {
        // The builder is sized to the ID count and produces the FCONFIGID condition for that many
        // values. The IDs are then bound in list order.
        InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(configIdList.size());
        StringBuilder sql = new StringBuilder("SELECT FID,FCONFIGID,FWEBHOOK FROM T_QING_PUSH_CHAT_ROBOT WHERE ");
        sql.append(inSqlConditionBuilder.build("FCONFIGID"));

        return dbExcuter.query(sql.toString(), configIdList.toArray(), new ResultHandler<List<PushChatRobotDO>>() {
            @Override
            public List<PushChatRobotDO> handle(ResultSet rs) throws SQLException {
                List<PushChatRobotDO> list = new ArrayList<>(16);
                while (rs.next()) {
                    PushChatRobotDO pushChatRobotDO = new PushChatRobotDO();
                    pushChatRobotDO.setId(rs.getString("FID"));
                    pushChatRobotDO.setConfigId(rs.getString("FCONFIGID"));
                    pushChatRobotDO.setWebhook(rs.getString("FWEBHOOK"));
                    list.add(pushChatRobotDO);
                }
                return list;
            }
        });
    }

    /**
     * Loads the mission-cloud row for an already loaded configuration and attaches that
     * configuration to it.
     */
    public MissionCloudPushConfigModel getMissionCloudPushConfigModel
            (final LappSchedulePushConfigModel pushConfigModel) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT M.FPUSHTOTARGET,M.FUSERIDS,M.FGROUPIDS FROM T_QING_PUSH_MISSIONCLOUD M WHERE FCONFIGID=?";
        return this.dbExcuter.query(sql, new Object[]{pushConfigModel.getId()}, new ResultHandler<MissionCloudPushConfigModel>() {
            @Override
            public MissionCloudPushConfigModel handle(ResultSet rs) throws SQLException {
                MissionCloudPushConfigModel model = new MissionCloudPushConfigModel();
                // When no mission-cloud row exists the returned model is blank and has no
                // configuration attached.
                if (rs.next()) {
                    model.setLappSchedulePushConfigModel(pushConfigModel);
                    model.setPushToTarget(rs.getInt("FPUSHTOTARGET"));
                    model.setUserIds(rs.getString("FUSERIDS"));
                    model.setGroupIds(rs.getString("FGROUPIDS"));
                    model.setLappSchedulePushConfigModel(pushConfigModel);
                }
                return model;
            }
        });
    }

    /**
     * 保存一个schema中的保存的外部引用信息
     */
    public void saveSchemaRef(OutsideReference outsideRef, String schemaId) throws AbstractQingIntegratedException, SQLException {
        // Stores one outside reference of a schema. It holds either the target ID or, only when
        // that ID is blank, the full path, so at most one of FREFTOID and FFULLPATH is set.
        String sql = "INSERT INTO T_QING_PUSH_SCHEMA_REF (FID,FUID,FSCHEMAID,FREFTOID,FFULLPATH,FREFTYPE) VALUES(?,?,?,?,?,?)";
        Object[] param = new Object[6];
        String fid = this.dbExcuter.genStringId("T_QING_PUSH_SCHEMA_REF");
        param[0] = fid;
        param[1] = outsideRef.getUid();
        param[2] = schemaId;
        // The same non-blank test decides both columns, which keeps them mutually exclusive. For
        // example, refToId "abc" stores ("abc", null), and a blank refToId with path "/a/b" stores
        // (null, "/a/b").
        param[3] = StringUtils.isNotBlank(outsideRef.getRefToId()) ? outsideRef.getRefToId() : null;
        param[4] = StringUtils.isNotBlank(outsideRef.getRefToId()) ? null : outsideRef.getRefToFullPath();
        // The reference type travels as an enum constant name and is stored as its persisted
        // number. A name that is not a SchemaRefType constant makes valueOf throw
        // IllegalArgumentException before anything is written.
        param[5] = SchemaRefType.valueOf(outsideRef.getRefType()).toPersistance();
        this.dbExcuter.execute(sql, param);
    }

    /**
     * 根据schemaId获取其中的外部引用
     */
    public List<OutsideReference> loadSchemaRef(String schemaId) throws AbstractQingIntegratedException, SQLException {
        // Reads a schema's references back, turning the stored type number into the enum's string
        // form through getSchemaRefType, the reverse of saveSchemaRef.
        String sql = "SELECT FID, FUID,FREFTOID,FFULLPATH,FREFTYPE FROM T_QING_PUSH_SCHEMA_REF WHERE FSCHEMAID=?";
        return this.dbExcuter.query(sql, new Object[]{schemaId}, new ResultHandler<List<OutsideReference>>() {
            @Override
            public List<OutsideReference> handle(ResultSet rs) throws SQLException {
                List<OutsideReference> list = new ArrayList<>(10);
                while (rs.next()) {
                    OutsideReference outsideRef = new OutsideReference();
                    outsideRef.setRefToId(rs.getString("FREFTOID"));
                    outsideRef.setRefToFullPath(rs.getString("FFULLPATH"));
                    outsideRef.setRefType(SchemaRefType.getSchemaRefType(rs.getInt("FREFTYPE")).toString());
                    outsideRef.setUid(rs.getString("FUID"));
                    list.add(outsideRef);
                }
                return list;
            }
        });
    }

    /**
     * 根据schemaId删除其中的外部引用
     */
    public void deleteSchemaRef(String schemaId) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_PUSH_SCHEMA_REF WHERE FSCHEMAID=?";
        this.dbExcuter.execute(sql, new Object[]{schemaId});
    }

    /**
     * 根据发布id检查是否存在推送记录
     */
    public Boolean checkPushRecordByPublishId(String publishId, String userId) throws AbstractQingIntegratedException, SQLException {
        // Only the existence of a row matters; the selected columns are not read.
        String sql = "SELECT FID, FNAME, FPUSHTIME, FANALYSISID, FCONFIGID, " +
                "FPUBLISHID, FERRORMESSAGE FROM T_QING_PUSH_RECORD " +
                "WHERE FPUBLISHID = ? AND FUSERID = ?";
        return this.dbExcuter.query(sql, new Object[]{publishId, userId}, new ResultHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                // Returns true on the first row found and false when the query yields nothing.
                while (rs.next()) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Despite the method name, it reads the creator and create time of the publish entry itself
     * from T_QING_PUBLISH, not a push record.
     */
    public PublishInfo getPushRecordByPublishId(String publishId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT A.FCREATORID, A.FCREATETIME FROM T_QING_PUBLISH A WHERE A.FID = ?";
        return this.dbExcuter.query(sql, new Object[]{publishId}, new ResultHandler<PublishInfo>() {
            @Override
            public PublishInfo handle(ResultSet rs) throws SQLException {
                PublishInfo publishInfo = new PublishInfo();
                // A missing publish ID leaves both fields unset in the returned object; it is
                // never null.
                while (rs.next()) {
                    publishInfo.setCreatorId(rs.getString("FCREATORID"));
                    publishInfo.setCreateTime(rs.getTimestamp("FCREATETIME"));
                }
                return publishInfo;
            }
        });
    }

    /**
     * Returns the IDs of reference rows that currently point at the full path. Callers can then
     * pass each one to updateSchemaRefToIdByRefId.
     */
    public List<String> loadSchemaRefListByFullPath(String fullPath) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FUID,FREFTOID,FFULLPATH,FREFTYPE FROM T_QING_PUSH_SCHEMA_REF WHERE FFULLPATH=?";
        return this.dbExcuter.query(sql, new Object[]{fullPath}, new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> refIds = new ArrayList<>(10);
                while (rs.next()) {
                    refIds.add(rs.getString("FID"));
                }
                return refIds;
            }
        });
    }

    /**
     * Switches a reference from path form to ID form: it sets the target ID and clears the path,
     * keeping the rule that only one of the two is stored.
     */
    public void updateSchemaRefToIdByRefId(String fId, String mapId) throws SQLException, AbstractQingIntegratedException {
        String sql = "UPDATE T_QING_PUSH_SCHEMA_REF SET FREFTOID = ?, FFULLPATH = ? WHERE FID = ?";
        Object[] param = new Object[3];
        param[0] = mapId;
        param[1] = null;
        param[2] = fId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * Returns the IDs of reference rows that point at the given target ID, the counterpart of
     * loadSchemaRefListByFullPath.
     */
    public List<String> loadSchemaRefListByRefToId(String refToId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FUID,FREFTOID,FFULLPATH,FREFTYPE FROM T_QING_PUSH_SCHEMA_REF WHERE FREFTOID=?";
        return this.dbExcuter.query(sql, new Object[]{refToId}, new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> refIds = new ArrayList<>(10);
                while (rs.next()) {
                    refIds.add(rs.getString("FId"));
                }
                return refIds;
            }
        });
    }

    /**
     * The reverse of updateSchemaRefToIdByRefId: it stores the path and clears the target ID.
     */
    public void updateRefFullPathByRefId(String fId, String fullpath) throws SQLException, AbstractQingIntegratedException {
        String sql = "UPDATE T_QING_PUSH_SCHEMA_REF SET FREFTOID = ?, FFULLPATH = ? WHERE FID = ?";
        Object[] param = new Object[3];
        param[0] = null;
        param[1] = fullpath;
        param[2] = fId;
        this.dbExcuter.execute(sql, param);
    }

    /**
     * 获取全部没有推送记录的移动端发布内容的ID
     */
    public List<String> getAllMobilePublishIds() throws AbstractQingIntegratedException, SQLException {
        // The left join with the IS NULL test keeps only publish entries that no push record
        // refers to.
        String sql = "SELECT A.FID FROM T_QING_PUBLISH A " +
                "LEFT JOIN T_QING_PUSH_RECORD B ON A.FID = B.FPUBLISHID " +
                "WHERE FTYPE = ? AND B.FPUBLISHID IS NULL";
        // FTYPE is bound as the string "2", the type value this query selects.
        return this.dbExcuter.query(sql, new Object[]{String.valueOf(2)}, new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> publishIds = new ArrayList<>(10);
                while (rs.next()) {
                    publishIds.add(rs.getString("FID"));
                }
                return publishIds;
            }
        });

    }

    /**
     * 根据条件查询移动端推送内容
     */
    public List<String> getAllMobilePublishInfos(String userId, List<String> ids) throws AbstractQingIntegratedException, SQLException {
        // validate
        if (ids.isEmpty())
            return new ArrayList<>();

        // 把IN之后的条件变成？占位符，防止SQL注入
        StringBuilder sqlInIdBuilder = new StringBuilder();
        // One placeholder per ID. For example, ids of size 2 give "?,?", and the parameters become
        // userId, "2", id1, id2 in statement order.
        sqlInIdBuilder.append("?");
        for (int i = 1; i < ids.size(); i++) {
            sqlInIdBuilder.append(",?");
        }
        String sqlInId = sqlInIdBuilder.toString();

        // Narrows the given IDs to those created by the user with FTYPE 2, so the result is a
        // subset of ids.
        String sql = "SELECT A.FID FROM T_QING_PUBLISH A WHERE A.FCREATORID = ? and A.FTYPE = ? " +
                "AND A.FID IN (" + sqlInId + ")";
        List<String> queryValue = new ArrayList<>();
        queryValue.add(userId);
        queryValue.add(String.valueOf(2));
        queryValue.addAll(ids);

        return this.dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> publishIds = new ArrayList<>(10);
                while (rs.next()) {
                    publishIds.add(rs.getString("FID"));
                }
                return publishIds;
            }
        });

    }

    /**
     * Inserts the datacenter sync row; the sync time is held as epoch milliseconds in the model
     * and bound as a Date.
     */
    public void saveSyncInfo(DatacenterSyncModel syncModel) throws AbstractQingIntegratedException, SQLException {
        String sql = "INSERT INTO T_QING_DATACENTER (FDATACENTERUUID, FSYNCSTATUS, FSYNCTIME) VALUES(?,?,?)";
        Object[] params = new Object[3];
        params[0] = syncModel.getDatacenterUUID();
        params[1] = syncModel.getSyncStatus().toPersistance();
        // getSyncTime is a long of milliseconds, which is why it is wrapped in a Date here and
        // unwrapped with getTime in getSyncInfo.
        params[2] = new Date(syncModel.getSyncTime());
        this.dbExcuter.execute(sql, params);
    }

    /**
     * Updates status and time of the row identified by the datacenter UUID.
     */
    public void updateSyncInfo(DatacenterSyncModel syncModel) throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_DATACENTER SET FSYNCSTATUS = ?, FSYNCTIME = ? WHERE FDATACENTERUUID = ?";
        Object[] params = new Object[3];
        params[0] = syncModel.getSyncStatus().toPersistance();
        params[1] = new Date(syncModel.getSyncTime());
        params[2] = syncModel.getDatacenterUUID();
        this.dbExcuter.execute(sql, params);
    }

    /**
     * Touches only the sync time, setting it to now and leaving the status unchanged.
     */
    public void updateSyncTime(String datacenterUUID) throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_DATACENTER SET FSYNCTIME = ? WHERE FDATACENTERUUID = ?";
        Object[] params = new Object[2];
        params[0] = new Date();
        params[1] = datacenterUUID;
        this.dbExcuter.execute(sql, params);
    }

    /**
     * Reads the first datacenter row with no filter; null when the table is empty, so callers can
     * choose between saveSyncInfo and updateSyncInfo.
     */
    public DatacenterSyncModel getSyncInfo() throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FDATACENTERUUID, FSYNCSTATUS, FSYNCTIME FROM T_QING_DATACENTER";
        return this.dbExcuter.query(sql, new Object[]{}, new ResultHandler<DatacenterSyncModel>() {
            @Override
            public DatacenterSyncModel handle(ResultSet rs) throws SQLException {
                // The loop returns on its first pass, so at most one row is mapped.
                while (rs.next()) {
                    DatacenterSyncModel syncModel = new DatacenterSyncModel();
                    syncModel.setDatacenterUUID(rs.getString("FDATACENTERUUID"));
                    syncModel.setSyncStatus(DatacenterSyncModel.SyncStatusEnum.fromPersistance(rs.getString("FSYNCSTATUS")));
                    syncModel.setSyncTime(rs.getTimestamp("FSYNCTIME").getTime());
                    return syncModel;
                }
                return null;
            }
        });
    }

    /**
     * Loads display data for publish entries, resolving names in two ways. Non-bill, non-report
     * sources take the theme and theme-group names from the joins. Bill and report sources get the
     * form display name per row and their group paths in one batched lookup after the loop.
     */
    public List<LappPublishVO> loadPublishInfos(String[] publishIds) throws AbstractQingIntegratedException, SQLException {
        // 把IN之后的条件变成？占位符，防止SQL注入
        StringBuilder sqlInIdBuilder = new StringBuilder();
        sqlInIdBuilder.append("?");
        for (int i = 1; i < publishIds.length; i++) {
            sqlInIdBuilder.append(",?");
        }
        String sqlInId = sqlInIdBuilder.toString();
        // The IDs are bound directly from the array in the same order as the generated
        // placeholders.
        String sql = "SELECT P.FID, P.FTYPE, P.FTAGID, THEME.FNAME, TQTG.FNAME AS THEMEGROUPNAME, P.FCARRYDATA, " +
                "FSOURCE FROM T_QING_PUBLISH P " +
                "LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID " +
                "LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID " +
                "where P.FID in (" + sqlInId + ")";
        return this.dbExcuter.query(sql, publishIds, new ResultHandler<List<LappPublishVO>>() {
            @Override
            public List<LappPublishVO> handle(ResultSet rs) throws SQLException {
                List<LappPublishVO> lappPublishVOList = new ArrayList<>(10);
                // 批量查询报表全路径
                Map<String, String> publishSourceGroupIdMap = new HashMap<>(16);
                while (rs.next()) {
                    LappPublishVO lappPublishVO = new LappPublishVO();
                    lappPublishVO.setId(rs.getString("FID"));
                    // FTYPE is read as text and parsed, so a non-numeric value raises
                    // NumberFormatException out of the handler.
                    lappPublishVO.setPublishTargetType(Integer.parseInt(rs.getString("FTYPE")));

                    String publishSourceType = rs.getString("FSOURCE");
                    // A null source is neither bill nor report, so it takes the theme-name branch.
                    if (!PublishSourceEnum.bill.name().equals(publishSourceType) && !PublishSourceEnum.report.name().equals(publishSourceType)) {
                        lappPublishVO.setPublishSourceName(rs.getString("FNAME"));
                        lappPublishVO.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
                    } else {
                        try {
                            // FTAGID holds the form ID for bill and report sources. It is
                            // remembered per publish ID so the group paths can be fetched in one
                            // call after the loop.
                            lappPublishVO.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
                            publishSourceGroupIdMap.put(lappPublishVO.getId(), rs.getString("FTAGID"));
                        } catch (IntegratedRuntimeException e) {
                            // The helper's runtime exception is wrapped in SQLException, the only
                            // checked exception the handler may throw.
                            throw new SQLException(e);
                        }
                    }
                    lappPublishVO.setPublishSourceType(publishSourceType);
                    int carryData = rs.getInt("FCARRYDATA");
                    // Only the stored value 1 counts as carrying data; 0, NULL (read as 0) or any
                    // other number gives false.
                    lappPublishVO.setCarryData((carryData == 1) ? true : false);
                    lappPublishVOList.add(lappPublishVO);
                }
                // 取出分组文件夹名称并组装
                Map<String, String> publishSourceGroupNameMap = IntegratedHelper.queryFormFullPath(publishSourceGroupIdMap.values());
                // Only entries recorded in the ID map, which are the bill and report sources, get
                // a group name from the batched lookup; the others keep the theme-group name set
                // in the loop.
                for (PublishVO publishVO : lappPublishVOList) {
                    String publishSourceGroupId = publishSourceGroupIdMap.get(publishVO.getId());
                    if (publishSourceGroupId != null) {
                        publishVO.setPublishSourceGroupName(publishSourceGroupNameMap.get(publishSourceGroupId));
                    }
                }
                return lappPublishVOList;
            }
        });
    }

    /**
     * Same mapping as loadPublishInfos with an ORDER BY added; despite the name, no paging clause
     * is appended.
     */
    public List<LappPublishVO> loadPublishInfosByPagination(String[] publishIds, String sortField, String sortOrder)
            throws AbstractQingIntegratedException, SQLException {
        StringBuilder sqlStringBuilder;
        // 把IN之后的条件变成？占位符，防止SQL注入
        StringBuilder sqlInIdBuilder = new StringBuilder();
        sqlStringBuilder = new StringBuilder();
        sqlInIdBuilder.append("?");
        for (int i = 1; i < publishIds.length; i++) {
            sqlInIdBuilder.append(",?");
        }
        String sqlInId = sqlInIdBuilder.toString();
        String selectClause = "SELECT P.FID, P.FTYPE, P.FTAGID, THEME.FNAME, TQTG.FNAME AS THEMEGROUPNAME, P.FCARRYDATA, " +
                "P.FSOURCE FROM T_QING_PUBLISH P " +
                "LEFT JOIN T_QING_THEME THEME ON THEME.FID = P.FTAGID " +
                "LEFT JOIN T_QING_THEME_GROUP TQTG ON TQTG.FID = THEME.FTHEMEGROUPID " +
                "WHERE P.FID in (" + sqlInId + ")";
        sqlStringBuilder.append(selectClause);
        // order by
        if (sortField == null || sortOrder == null) {
            // If either sort argument is missing, both fall back to creation time, newest first.
            sortField = "createTime";
            sortOrder = "DESC";
        }
        // 排序方向只允许 ASC 或 DESC，避免拼接任意文本
        sortOrder = "ASC".equalsIgnoreCase(sortOrder.trim()) ? "ASC" : "DESC";
        // The sort column is never taken from the caller's text: "createTime" maps to
        // P.FCREATETIME and any other value to P.FNAME. For example, ("name", " asc ") gives "
        // ORDER BY P.FNAME ASC".
        String sqlSortFieldAndOrder = new StringBuilder(" ORDER BY ").append(sortField.equals("createTime") ? "P.FCREATETIME " : "P.FNAME ").append(sortOrder).toString();
        sqlStringBuilder.append(sqlSortFieldAndOrder);

        // The publish ID array is the whole parameter list, since sorting adds no placeholders.
        return this.dbExcuter.query(sqlStringBuilder.toString(), publishIds, new ResultHandler<List<LappPublishVO>>() {
            @Override
            public List<LappPublishVO> handle(ResultSet rs) throws SQLException {
                List<LappPublishVO> lappPublishVOList = new ArrayList<>(10);
                // 批量查询报表全路径
                Map<String, String> publishSourceGroupIdMap = new HashMap<>(16);
                while (rs.next()) {
                    LappPublishVO lappPublishVO = new LappPublishVO();
                    lappPublishVO.setId(rs.getString("FID"));
                    lappPublishVO.setPublishTargetType(Integer.parseInt(rs.getString("FTYPE")));

                    String publishSourceType = rs.getString("FSOURCE");
                    if (!PublishSourceEnum.bill.name().equals(publishSourceType) && !PublishSourceEnum.report.name().equals(publishSourceType)) {
                        lappPublishVO.setPublishSourceName(rs.getString("FNAME"));
                        lappPublishVO.setPublishSourceGroupName(rs.getString("THEMEGROUPNAME"));
                    } else {
                        try {
                            lappPublishVO.setPublishSourceName(IntegratedHelper.queryFormDisplayName(rs.getString("FTAGID")));
                            publishSourceGroupIdMap.put(lappPublishVO.getId(), rs.getString("FTAGID"));
                        } catch (IntegratedRuntimeException e) {
                            throw new SQLException(e);
                        }
                    }
                    lappPublishVO.setPublishSourceType(publishSourceType);
                    int carryData = rs.getInt("FCARRYDATA");
                    lappPublishVO.setCarryData((carryData == 1) ? true : false);
                    lappPublishVOList.add(lappPublishVO);
                }
                // 取出分组文件夹名称并组装
                Map<String, String> publishSourceGroupNameMap = IntegratedHelper.queryFormFullPath(publishSourceGroupIdMap.values());
                for (PublishVO publishVO : lappPublishVOList) {
                    String publishSourceGroupId = publishSourceGroupIdMap.get(publishVO.getId());
                    if (publishSourceGroupId != null) {
                        publishVO.setPublishSourceGroupName(publishSourceGroupNameMap.get(publishSourceGroupId));
                    }
                }
                return lappPublishVOList;
            }
        });
    }

    /**
     * 获取第三方应用访问的一些参数
     */
    public ThirdPartyConfig getThirdPartyConfig() throws AbstractQingIntegratedException, SQLException {
        // Reads the first third-party settings row. With none, an empty settings object is
        // returned rather than null.
        String sql = "SELECT FID, FAPPID, FAPPUSERTYPE, FAPPIMAGEFILE FROM T_QING_THIRDPARTY_CONFIG";
        return this.dbExcuter.query(sql, new Object[]{}, new ResultHandler<ThirdPartyConfig>() {
            @Override
            public ThirdPartyConfig handle(ResultSet rs) throws SQLException {
                ThirdPartyConfig thirdPartyConfig = new ThirdPartyConfig();
                // The app user type is stored as text and converted through the enum's
                // fromPersistance, the reverse of toPersistance in the save and update methods.
                if (rs.next()) {
                    thirdPartyConfig.setId(rs.getString("FID"));
                    thirdPartyConfig.setAppId(rs.getString("FAPPID"));
                    thirdPartyConfig.setAppUserType(ThirdPartyConfig.AppUserType.fromPersistance(rs.getString("FAPPUSERTYPE")));
                    thirdPartyConfig.setAppImageFile(rs.getString("FAPPIMAGEFILE"));
                }
                return thirdPartyConfig;
            }
        });
    }

    /**
     * Inserts the settings under a new key, then writes that key back into the argument so a later
     * updateThirdPartyConfig can target the row.
     */
    public void saveThirdPartyConfig(ThirdPartyConfig thirdPartyConfig) throws AbstractQingIntegratedException, SQLException {
        String sql = "INSERT INTO T_QING_THIRDPARTY_CONFIG (FID, FAPPID, FAPPUSERTYPE, FAPPIMAGEFILE) VALUES(?,?,?,?)";
        String fId = this.dbExcuter.genStringId("T_QING_THIRDPARTY_CONFIG");
        Object[] params = new Object[4];
        params[0] = fId;
        params[1] = thirdPartyConfig.getAppId();
        params[2] = thirdPartyConfig.getAppUserType().toPersistance();
        params[3] = thirdPartyConfig.getAppImageFile();
        this.dbExcuter.execute(sql, params);
        // The ID is set only after execute returns, so a failed insert leaves the argument without
        // an ID.
        thirdPartyConfig.setId(fId);
    }

    /**
     * Updates by FID, so the argument needs the ID set by saveThirdPartyConfig or
     * getThirdPartyConfig.
     */
    public void updateThirdPartyConfig(ThirdPartyConfig thirdPartyConfig) throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_THIRDPARTY_CONFIG SET FAPPID = ?, FAPPUSERTYPE = ?, FAPPIMAGEFILE = ? WHERE FID = ?";
        Object[] params = new Object[4];
        params[0] = thirdPartyConfig.getAppId();
        params[1] = thirdPartyConfig.getAppUserType().toPersistance();
        params[2] = thirdPartyConfig.getAppImageFile();
        params[3] = thirdPartyConfig.getId();
        this.dbExcuter.execute(sql, params);
    }

    public void deleteThirdPartyConfig(String id) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_THIRDPARTY_CONFIG WHERE FID = ?";
        Object[] params = new Object[1];
        params[0] = id;
        this.dbExcuter.execute(sql, params);
    }

    /**
     * Updates an app entry's type and display order by its ID.
     */
    public void updatePublishLappConfig(PublishLappConfig publishLappConfig) throws AbstractQingIntegratedException, SQLException {
        String sql = "UPDATE T_QING_PUB_LAPP_CONFIG SET FAPPTYPE = ?, FORDERID = ? WHERE FID = ?";
        Object[] params = new Object[3];
        // The app type is stored as its string form, and loadPublishLappConfigs reads it back with
        // AppType.valueOf, so that string has to be the constant's name.
        params[0] = String.valueOf(publishLappConfig.getAppType());
        params[1] = publishLappConfig.getOrderId();
        params[2] = publishLappConfig.getId();
        this.dbExcuter.execute(sql, params);
    }

    /**
     * Inserts an app entry under a generated key and returns that key.
     */
    public String savePublishLappConfig(PublishLappConfig publishLappConfig) throws AbstractQingIntegratedException, SQLException {
        String sql = "INSERT INTO T_QING_PUB_LAPP_CONFIG (FID, FAPPTYPE, FORDERID) VALUES(?,?,?)";
        String id = this.dbExcuter.genStringId("T_QING_PUB_LAPP_CONFIG");
        Object[] params = new Object[3];
        params[0] = id;
        params[1] = String.valueOf(publishLappConfig.getAppType());
        params[2] = publishLappConfig.getOrderId();
        this.dbExcuter.execute(sql, params);
        return id;
    }

    /**
     * Deletes every entry of the given app type, which may be more than one row.
     */
    public void deletePublishLappConfig(LappContext.AppType appType) throws AbstractQingIntegratedException, SQLException {
        String sql = "DELETE FROM T_QING_PUB_LAPP_CONFIG WHERE FAPPTYPE = ?";
        Object[] params = new Object[]{String.valueOf(appType)};
        this.dbExcuter.execute(sql, params);
    }

    /**
     * Lists app entries with the highest FORDERID first.
     */
    public List<PublishLappConfig> loadPublishLappConfigs() throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FAPPTYPE, FORDERID FROM T_QING_PUB_LAPP_CONFIG ORDER BY FORDERID DESC";
        return this.dbExcuter.query(sql, new Object[]{}, new ResultHandler<List<PublishLappConfig>>() {
            @Override
            public List<PublishLappConfig> handle(ResultSet rs) throws SQLException {
                List<PublishLappConfig> publishLappConfigs = new ArrayList<PublishLappConfig>(10);
                while (rs.next()) {
                    PublishLappConfig publishLappConfig = new PublishLappConfig();
                    publishLappConfig.setId(rs.getString("FID"));
                    // An unknown FAPPTYPE string makes valueOf throw IllegalArgumentException out
                    // of the handler.
                    publishLappConfig.setAppType(LappContext.AppType.valueOf(rs.getString("FAPPTYPE")));
                    publishLappConfig.setOrderId(rs.getInt("FORDERID"));
                    publishLappConfigs.add(publishLappConfig);
                }
                return publishLappConfigs;
            }
        });
    }


    /**
     * Lists a user's push executions (method name pushExecute) whose execute time lies within
     * [dateMin, dateMax], both ends inclusive. Each is left-joined to its configuration to get the
     * push target and to tell whether the configuration still exists.
     */
    public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(String userId, Date dateMin, Date dateMax) throws AbstractQingIntegratedException, SQLException {
        // The inner select filters executions first, so the join only runs over this user's push
        // executions in range.
        String sql = "SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, " +
                "SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, PCI.FID AS CONFIGID,  PCI.FPUSHTARGET AS PUSHTYPE " +
                "FROM     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, " +
                "SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE" +
                "     WHERE SE.FUSERID=? AND SE.FMETHODNAME='pushExecute' AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?)" +
                " SE  LEFT JOIN T_QING_PUSH_CONFIG_INFO PCI ON SE.FSOURCEID=PCI.FID ";
        Object[] params = {userId, dateMin, dateMax};
        return this.dbExcuter.query(sql, params, new ResultHandler<List<ScheduleExecuteVO>>() {
            @Override
            public List<ScheduleExecuteVO> handle(ResultSet rs) throws SQLException {
                // This local strategy instance hides the imported IntegratedHelper class, so the
                // formatDateTime calls below go through the registered strategy.
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy
                        (IIntegratedHelperStrategy.class);
                List<ScheduleExecuteVO> voList = new ArrayList<ScheduleExecuteVO>(10);
                while (rs.next()) {
                    ScheduleExecuteVO scheduleExecute = new ScheduleExecuteVO();
                    scheduleExecute.setId(rs.getString("FID"));
                    scheduleExecute.setScheduleName(rs.getString("FSCHEDULENAME"));
                    scheduleExecute.setSourceId(rs.getString("FSOURCEID"));
                    scheduleExecute.setSourceName(rs.getString("FSOURCENAME"));
                    String pushType = rs.getString("PUSHTYPE");
                    String methodName = rs.getString("FMETHODNAME");
                    scheduleExecute.setSourceTargetType(pushType);
                    scheduleExecute.setMethodName(methodName);
                    scheduleExecute.setExecuteState(rs.getInt("FEXECUTESTATE"));
                    long fexecutetime = rs.getTimestamp("FEXECUTETIME").getTime();
                    scheduleExecute.setExecuteTime(fexecutetime);
                    String executeTimeFormat = IntegratedHelper.formatDateTime(new Date(fexecutetime));
                    scheduleExecute.setExecuteTimeFormat(executeTimeFormat);
                    // End time may be NULL; end time and its formatted text are then left unset.
                    if (rs.getTimestamp("FENDTIME") != null) {
                        long fendtime = rs.getTimestamp("FENDTIME").getTime();
                        scheduleExecute.setEndTime(fendtime);
                        String endTimeFormat = IntegratedHelper.formatDateTime(new Date(fendtime));
                        scheduleExecute.setEndTimeFormat(endTimeFormat);
                    }
                    // CONFIGID comes from the left join and is blank when the configuration has
                    // since been deleted, which makes sourceExist false.
                    scheduleExecute.setSourceExist(StringUtils.isNotBlank(rs.getString("CONFIGID")));
                    voList.add(scheduleExecute);
                }
                return voList;
            }
        });
    }

    /**
     * Loads a single push execution by ID with the same join. A missing ID, or one whose method is
     * not pushExecute, gives an empty object. This variant does not fill the source name.
     */
    public ScheduleExecuteVO findById(String id) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, " +
                "SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME,  PCI.FPUSHTARGET AS PUSHTYPE " +
                "FROM     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, " +
                "SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE" +
                "     WHERE SE.FID=? AND SE.FMETHODNAME='pushExecute') SE " +
                " LEFT JOIN T_QING_PUSH_CONFIG_INFO PCI ON SE.FSOURCEID=PCI.FID ";
        Object[] params = {id};
        return this.dbExcuter.query(sql, params, new ResultHandler<ScheduleExecuteVO>() {
            @Override
            public ScheduleExecuteVO handle(ResultSet rs) throws SQLException {
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy
                        (IIntegratedHelperStrategy.class);
                // The object is created before the row test, so it is returned blank when nothing
                // matches.
                ScheduleExecuteVO scheduleExecute = new ScheduleExecuteVO();
                if (rs.next()) {
                    scheduleExecute.setId(rs.getString("FID"));
                    scheduleExecute.setScheduleName(rs.getString("FSCHEDULENAME"));
                    scheduleExecute.setSourceId(rs.getString("FSOURCEID"));
                    String pushType = rs.getString("PUSHTYPE");
                    String methodName = rs.getString("FMETHODNAME");
                    scheduleExecute.setSourceTargetType(pushType);
                    scheduleExecute.setMethodName(methodName);
                    scheduleExecute.setExecuteState(rs.getInt("FEXECUTESTATE"));
                    long fexecutetime = rs.getTimestamp("FEXECUTETIME").getTime();
                    scheduleExecute.setExecuteTime(fexecutetime);
                    String executeTimeFormat = IntegratedHelper.formatDateTime(new Date(fexecutetime));
                    scheduleExecute.setExecuteTimeFormat(executeTimeFormat);
                    if (rs.getTimestamp("FENDTIME") != null) {
                        long fendtime = rs.getTimestamp("FENDTIME").getTime();
                        scheduleExecute.setEndTime(fendtime);
                        String endTimeFormat = IntegratedHelper.formatDateTime(new Date(fendtime));
                        scheduleExecute.setEndTimeFormat(endTimeFormat);
                    }
                }
                return scheduleExecute;
            }
        });
    }

    /**
     * Loads the record-retention setting for one user and push target, or null when none is
     * stored.
     */
    public PushRecordConfig loadPushRecordConfigInfo(final String userId, final int pushTargetType) throws AbstractQingIntegratedException, SQLException {
        String sql = "select fid, fuserid, fpushtargettype, fstrategy, fvalue from t_qing_push_record_config where fpushtargettype = ? and fuserid = ? ";
        Object[] params = new Object[2];
        // The target type is bound as the first character of its decimal text; for example, 3
        // becomes the char '3'.
        params[0] = String.valueOf(pushTargetType).charAt(0);// fpushtargettype 以单个字符传入
        params[1] = userId;
        return this.dbExcuter.query(sql, params, new ResultHandler<PushRecordConfig>() {
            @Override
            public PushRecordConfig handle(ResultSet rs) throws SQLException {
                PushRecordConfig lappPushRecordConfig = new PushRecordConfig();
                // Only the first row is mapped; the method returns inside the loop.
                while (rs.next()) {
                    lappPushRecordConfig.setId(rs.getString("fid"));
                    lappPushRecordConfig.setUserId(rs.getString("fuserid"));
                    lappPushRecordConfig.setPushTargetType(rs.getInt("fpushtargettype"));
                    // fstrategy holds the strategy index as text; it is parsed and turned into the
                    // strategy's constant name, and non-numeric text throws NumberFormatException.
                    int fStrategy = Integer.parseInt(rs.getString("fstrategy"));
                    lappPushRecordConfig.setStrategy(PushRecordSavingStrategy.getStrategyByIndex(fStrategy).name());
                    lappPushRecordConfig.setValue(rs.getString("fvalue"));
                    return lappPushRecordConfig;
                }
                return null;
            }
        });
    }

    /**
     * 删除外部集成保存的推送的设置
     *
     * @param lappPushRecordConfig 推送记录设置
     */
    public void deleteLappPushRecordConfig(PushRecordConfig lappPushRecordConfig) throws
            AbstractQingIntegratedException, SQLException {
        // Removes the setting matched by user and target type, using the same single-character
        // encoding as the load.
        String sql = "delete from t_qing_push_record_config where fuserid = ? and fpushtargettype = ?";
        Object[] params = new Object[2];
        params[0] = lappPushRecordConfig.getUserId();
        params[1] = String.valueOf(lappPushRecordConfig.getPushTargetType()).charAt(0);// fpushtargettype 以单个字符传入
        this.dbExcuter.execute(sql, params);
    }

    /**
     * 更新外部集成保存的推送的设置
     *
     * @param lappPushRecordConfig 推送记录设置
     */
    public void updateLappPushRecordConfig(PushRecordConfig lappPushRecordConfig) throws
            AbstractQingIntegratedException, SQLException {
        String sql = "update t_qing_push_record_config set fstrategy = ?, fvalue = ? where fuserid = ? and fpushtargettype = ?";
        Object[] params = new Object[4];
        // The strategy name is converted through getStrategyByName before binding, while loads
        // convert the stored index back with getStrategyByIndex.
        params[0] = PushRecordSavingStrategy.getStrategyByName(lappPushRecordConfig.getStrategy());
        params[1] = lappPushRecordConfig.getValue();
        params[2] = lappPushRecordConfig.getUserId();
        params[3] = String.valueOf(lappPushRecordConfig.getPushTargetType()).charAt(0);// fpushtargettype 以单个字符传入
        this.dbExcuter.execute(sql, params);
    }

    /**
     * Generates a new string key from the executor, keyed by the name
     * T_QING_PUSH_RECORD_STORAGE_SET.
     */
    public String createLappPushRecordPKId() {
        return this.dbExcuter.genStringId("T_QING_PUSH_RECORD_STORAGE_SET");
    }

    /**
     * Inserts a retention setting using the ID already on the argument, so the ID must be set
     * before calling.
     */
    public void saveLappPushRecordConfig(PushRecordConfig lappPushRecordConfig) throws AbstractQingIntegratedException, SQLException {
        String sql = "insert into t_qing_push_record_config (fid, fuserid, fpushtargettype, fstrategy, fvalue) values (?, ?, ?, ?, ?)";
        Object[] params = new Object[5];
        params[0] = lappPushRecordConfig.getId();
        params[1] = lappPushRecordConfig.getUserId();
        params[2] = String.valueOf(lappPushRecordConfig.getPushTargetType()).charAt(0);// fpushtargettype 以单个字符传入
        params[3] = PushRecordSavingStrategy.getStrategyByName(lappPushRecordConfig.getStrategy());
        params[4] = lappPushRecordConfig.getValue();
        this.dbExcuter.execute(sql, params);
    }

    /**
     * Counts a user's records for one configuration; the count is read as text and parsed.
     */
    public Integer loadPublishInfoCount(String configId, String userId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT count(*) sum FROM T_QING_PUSH_RECORD WHERE FCONFIGID = ? AND FUSERID = ?";
        Object[] param = new Object[2];
        param[0] = configId;
        param[1] = userId;
        return this.dbExcuter.query(sql, param, new ResultHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    // The first row is returned at once; the zero fallback covers an empty result.
                    return Integer.parseInt(rs.getString("sum"));
                }
                return 0;
            }
        });
    }

    //获取某个时间点之前的推送记录
    public List<PushRecord> loadPushRecordNotInSpecifiedTime(final String configId, String userId, Date date) throws AbstractQingIntegratedException, SQLException {
        // Selects the records pushed strictly before the given time, with only ID and publish ID
        // filled.
        String sql = "select fid, fpublishid from T_QING_PUSH_RECORD where fconfigid = ? and fuserid = ? and fpushtime < ?";
        Object[] params = new Object[3];
        params[0] = configId;
        params[1] = userId;
        params[2] = date;
        return this.dbExcuter.query(sql, params, new ResultHandler<List<PushRecord>>() {
            @Override
            public List<PushRecord> handle(ResultSet rs) throws SQLException {
                List<PushRecord> delPushRecordList = new ArrayList<>(20);
                while (rs.next()) {
                    PushRecord pushRecord = new PushRecord();
                    String fid = rs.getString("FID");
                    pushRecord.setId(fid);
                    String fPublishid = rs.getString("FPUBLISHID");
                    // A blank publish ID, including the single space savePushRecord stores, leaves
                    // the field null.
                    if (StringUtils.isNotBlank(fPublishid)) {
                        pushRecord.setPublishId(fPublishid);
                    }
                    delPushRecordList.add(pushRecord);
                }
                return delPushRecordList;
            }
        });
    }

    public List<PushRecord> loadPublishInfoByMonthLimit(final String configId, String userId, Date subTime) throws
            AbstractQingIntegratedException, SQLException {
        // Like loadPushRecordNotInSpecifiedTime, but oldest first and with name and config ID
        // filled. The config ID comes from the argument rather than the row.
        String sql = "select fid, fpublishid, fname from t_qing_push_record where fconfigid = ? and fuserid = ? and fpushtime < ? order by fpushtime asc";
        Object[] params = new Object[3];
        params[0] = configId;
        params[1] = userId;
        params[2] = subTime;
        return this.dbExcuter.query(sql, params, new ResultHandler<List<PushRecord>>() {
            @Override
            public List<PushRecord> handle(ResultSet rs) throws SQLException {
                List<PushRecord> delPushRecordList = new ArrayList<>(20);
                while (rs.next()) {
                    PushRecord pushRecord = new PushRecord();
                    String fid = rs.getString("FID");
                    pushRecord.setId(fid);
                    // The config ID is copied from the argument, which equals the row's value
                    // because of the WHERE clause.
                    pushRecord.setConfigId(configId);
                    String fpublishid = rs.getString("FPUBLISHID");
                    String fname = rs.getString("FNAME");
                    pushRecord.setName(fname);
                    if (StringUtils.isNotBlank(fpublishid)) {
                        pushRecord.setPublishId(fpublishid);
                    }
                    delPushRecordList.add(pushRecord);
                }
                return delPushRecordList;
            }
        });

    }

    /**
     * Returns up to setValue records pushed between subTime.get(1) and subTime.get(0), both ends
     * inclusive, newest first. For example, setValue 3 with five matching records keeps the three
     * newest; setValue 0 or less gives an empty list.
     */
    public List<PushRecord> selectPublishInfoByMonthLimit(final String configId, String userId, final List<Date> subTime, final int setValue ) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FNAME, FPUSHTIME, FANALYSISID, FCONFIGID, " +
                "FPUBLISHID, FERRORMESSAGE FROM T_QING_PUSH_RECORD " +
                "WHERE FCONFIGID = ? AND FUSERID = ? and FPUSHTIME between ? and ? ORDER BY FPUSHTIME DESC";
        Object[] params = new Object[4];
        params[0] = configId;
        params[1] = userId;
        // The list is read in reverse: index 1 is the earlier bound and index 0 the later one,
        // matching BETWEEN lower AND upper.
        params[2] = subTime.get(1);
        params[3] = subTime.get(0);
        return this.dbExcuter.query(sql, params, new ResultHandler<List<PushRecord>>(){
            @Override
            public List<PushRecord> handle(ResultSet rs) throws SQLException {
                // A local copy is counted down because the captured parameter is final.
                int value = setValue;
                List<PushRecord> listVO = new ArrayList<>(10);
                while (rs.next()) {
                    PushRecord vo = new PushRecord();
                    vo.setId(rs.getString("FID"));
                    vo.setName(rs.getString("FNAME"));
                    // Here the push time is the raw column text rather than the DateUtils form
                    // used by the other record loaders.
                    vo.setPushTime(rs.getString("FPUSHTIME"));
                    vo.setPushFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FPUSHTIME")));
                    vo.setAnalysisId(rs.getString("FANALYSISID"));
                    vo.setConfigId(rs.getString("FCONFIGID"));
                    vo.setPublishId(rs.getString("FPUBLISHID"));
                    vo.setErrorMessage(rs.getString("FERRORMESSAGE"));
                    // Rows past the limit are still read but not added.
                    if (value > 0){
                        listVO.add(vo);
                        value--;
                    }
                }
                return listVO;
            }
        });
    }

    /**
     * Returns the push target of a configuration that has at least one webhook row, or -1 when
     * none matches, since the WHERE clause tests the chat-robot side of the join.
     */
    public int loadPushTargetTypeByConfigId(String configId) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT C.FPUSHTARGET FROM T_QING_PUSH_CONFIG_INFO C LEFT JOIN T_QING_PUSH_CHAT_ROBOT R ON C.FID = R.FCONFIGID " +
                "WHERE R.fconfigid = ?";
        Object[] param = new Object[1];
        param[0] = configId;
        return this.dbExcuter.query(sql, param, new ResultHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    return Integer.parseInt(rs.getString("FPUSHTARGET"));
                }
                // -1 stands for "no row found" and is never a persisted target.
                return -1;
            }
        });

    }

    /**
     * 根据报表（分析）ID查询外部集成推送详情
     *
     * @param userId  用户ID
     * @param themeID 主题ID
     * @return List<PushDetailVO> 推送详情列表
     */
    public List<PushDetailVO> getLappPushByThemeID(String userId, String themeID) throws AbstractQingIntegratedException, SQLException {
        // Matches configurations tagged with the theme itself, or with any publish entry this user
        // created from that theme.
        String sqlForLapp = "SELECT FNAME,FNAMERULE,FSCHEDULE,FPUSHTARGET FROM T_QING_PUSH_CONFIG_INFO WHERE FUSERID = ? AND (FTAGID = ? OR FTAGID IN(SELECT PUB.FID FROM T_QING_PUBLISH PUB WHERE FTAGID = ? AND FCREATORID = ? ))";
        Object[] params = {userId, themeID, themeID, userId};
        return this.dbExcuter.query(sqlForLapp, params, new ResultHandler<List<PushDetailVO>>() {
            @Override
            public List<PushDetailVO> handle(ResultSet rs) throws SQLException {
                List<PushDetailVO> list = new ArrayList<PushDetailVO>(10);
                while (rs.next()) {
                    PushDetailVO vo = new PushDetailVO();
                    vo.setName(rs.getString("FNAME"));
                    vo.setNameRule(rs.getString("FNAMERULE"));
                    // For each configuration only the schedule period's persisted form is kept; a
                    // null schedule gives null.
                    String schedule = rs.getBytes("FSCHEDULE") == null ? null : ThemeDetailUtil.bytes2Schedule(rs.getBytes("FSCHEDULE")).getPeriod().toPersistance();
                    vo.setPushSchedule(schedule);
                    vo.setTarget(rs.getInt("FPUSHTARGET"));
                    list.add(vo);
                }
                return list;
            }
        });
    }

    /**
     * 根据筛选条件获取指定推送的配置数量
     *
     * @param pushTargetType 推送类型
     * @param searchText     搜索内容
     * @param filterType     筛选类型
     * @return Integer 配置数量
     */
    public Integer getLappPushConfigInfosCountByType(PushTargetType pushTargetType, String searchText, String filterType) throws AbstractQingIntegratedException, SQLException {
        // The push target's persisted number is concatenated as a quoted literal, and #1 marks
        // where fixFilterType inserts the schema-type condition.
        String sql = "SELECT COUNT(1) AS LAPPCONFIG_COUNT FROM T_QING_PUSH_CONFIG_INFO WHERE #1 FPUSHTARGET = '"
                + pushTargetType.toPersistance() + "' ";

        // For "ALL" the marker is removed; for ANALYSIS, SQUARE or DASHBOARD it becomes
        // "FSCHEMATYPE = 'n' AND", which joins onto the push target condition.
        sql = fixFilterType(sql, "#1", filterType);

        List<String> params = new ArrayList<>();
        // The search text is matched as a substring of the name and bound as a parameter; empty
        // text adds no condition.
        if (StringUtils.isNotEmpty(searchText)) {
            params.add("%" + searchText + "%");
            sql += " AND FNAME LIKE ?";
        }

        return this.dbExcuter.query(sql, params.toArray(), new ResultHandler<Integer>() {

            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    return rs.getInt("LAPPCONFIG_COUNT");
                }
                return 0;
            }
        });
    }

    /**
     * 根据筛选条件分页查询指定推送的配置信息
     *
     * @param pushTargetType 推送目标的种类
     * @param offset         偏移值
     * @param pageSize       每页数量
     * @return List<LappSchedulePushConfigModel> 配置列表
     */
    public List<LappSchedulePushConfigModel> loadLappPushConfigInfosByType(PushTargetType pushTargetType,
                                                                           String searchText, String filterType, Integer offset, Integer pageSize)
            throws AbstractQingIntegratedException, SQLException {
        // Selects a page of configurations across all users for one push target, newest first.
        // "TOP %s,%s" is filled with pageSize then offset when both are given and removed
        // otherwise.
        String sql = "SELECT TOP %s,%s C.FID, C.FUSERID, C.FTAGID, C.FSOURCETYPE, C.FNAMERULE, C.FSCHEDULE, C.FNAME, C.FOPENSCHEDULE, C.FSCHEMATYPE, C.FCREATETIME FROM T_QING_PUSH_CONFIG_INFO C WHERE #1 C.FPUSHTARGET = '"
                + pushTargetType.toPersistance() + "' ";

        // Paging applies only when both values are present; if either is null the whole filtered
        // list is returned.
        if (offset != null && pageSize != null) {
            // String.format runs before the filter marker is replaced and the search clause
            // appended, so the only format specifiers in the string are the two in the TOP clause.
            sql = String.format(sql, pageSize, offset);
        } else {
            // Removing the clause entirely leaves a plain SELECT.
            sql = sql.replace("TOP %s,%s", "");
        }
        sql = fixFilterType(sql, "#1", filterType);

        List<String> params = new ArrayList<>(1);
        if (StringUtils.isNotEmpty(searchText)) {
            params.add("%" + searchText + "%");
            sql += " AND C.FNAME LIKE ? ";
        }
        sql += " ORDER BY C.FCREATETIME DESC ";

        return this.dbExcuter.query(sql, params.toArray(), new ResultHandler<List<LappSchedulePushConfigModel>>() {
            @Override
            public List<LappSchedulePushConfigModel> handle(ResultSet rs) throws SQLException {
                List<LappSchedulePushConfigModel> pushConfigModels = new ArrayList<>(20);
                while (rs.next()) {
                    LappSchedulePushConfigModel pushConfigModel = new LappSchedulePushConfigModel();
                    pushConfigModel.setId(rs.getString("FID"));
                    pushConfigModel.setUserId(rs.getString("FUSERID"));
                    pushConfigModel.setTagId(rs.getString("FTAGID"));
                    pushConfigModel.setSourceType(rs.getString("FSOURCETYPE"));
                    pushConfigModel.setNameRule(rs.getString("FNAMERULE"));
                    // The schedule is parsed only for paged requests; an unpaged listing leaves it
                    // null even when FSCHEDULE holds data.
                    if (offset != null) {
                        pushConfigModel.setSchedule(rs.getBytes("FSCHEDULE") == null ? null : ThemeDetailUtil.bytes2Schedule(rs.getBytes("FSCHEDULE")));
                    }
                    pushConfigModel.setName(rs.getString("FNAME"));
                    pushConfigModel.setOpenSchedule(rs.getBoolean("FOPENSCHEDULE"));
                    pushConfigModel.setSchemaType(rs.getInt("FSCHEMATYPE"));
                    long fcreatetime = rs.getTimestamp("FCREATETIME").getTime();
                    pushConfigModel.setCreateTime(fcreatetime);
                    String createTimeFormat = IntegratedHelper.formatDateTime(new Date(fcreatetime));
                    pushConfigModel.setCreateFormatTime(createTimeFormat);
                    pushConfigModels.add(pushConfigModel);
                }
                return pushConfigModels;
            }
        });
    }

    /**
     * 根据发布ids查询发布信息
     *
     * @param publishIds 发布id列表
     * @return 发布信息列表，publishIds 为空时返回 null
     */
    public List<LappPublishVO> loadPublishInfoByPublishIds(List<String> publishIds)
            throws AbstractQingIntegratedException, SQLException {
        // Null or empty input returns null without querying, as the javadoc states.
        if (null == publishIds || publishIds.size() <= 0) {
            return null;
        }
        String sql = "SELECT P.FID, P.FTYPE, P.FCREATORID, P.FSOURCE, P.FCREATETIME FROM T_QING_PUBLISH P" +
                " WHERE #1 ORDER BY P.FCREATETIME DESC";
        // The builder produces the P.FID condition for as many IDs as are given, and the IDs are
        // bound in list order.
        InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(publishIds.size());
        sql = sql.replace("#1", inSqlConditionBuilder.build("P.FID"));

        return this.dbExcuter.query(sql, publishIds.toArray(), new ResultHandler<List<LappPublishVO>>() {

            @Override
            public List<LappPublishVO> handle(ResultSet rs) throws SQLException {
                List<LappPublishVO> lappPublishVOs = new ArrayList<>(20);
                List<Long> userIds = new ArrayList<>(20);
                while (rs.next()) {
                    LappPublishVO lappPublishVO = new LappPublishVO();
                    lappPublishVO.setId(rs.getString("FID"));
                    lappPublishVO.setPublishTargetType(Integer.parseInt(rs.getString("FTYPE")));
                    lappPublishVO.setPublishSourceType(rs.getString("FSOURCE"));
                    lappPublishVO.setCreatorId(rs.getString("FCREATORID"));
                    lappPublishVO.setCreateFormatTime(
                            IntegratedHelper.formatDateTime(new Date(rs.getTimestamp("FCREATETIME").getTime())));
                    // Creator IDs are parsed as numbers for the batched user lookup, so a
                    // non-numeric FCREATORID throws NumberFormatException.
                    userIds.add(Long.parseLong(lappPublishVO.getCreatorId()));
                    lappPublishVOs.add(lappPublishVO);
                }
                try {
                    // 设置用户名称信息
                    Map<String, Map<String, Object>> userAndNameMap =
                            IntegratedHelper.getUserAndName(userIds);
                    // Each creator name is built from the lookup map as name(username); for
                    // example, name "Li" and username "li01" give "Li(li01)".
                    for (LappPublishVO lappPublishVO : lappPublishVOs) {
                        Map<String, Object> UserNameMap = userAndNameMap.get(lappPublishVO.getCreatorId());
                        lappPublishVO.setCreatorName(UserNameMap.get("name") + "(" + UserNameMap.get("username") + ")");
                    }
                    return lappPublishVOs;
                } catch (IntegratedRuntimeException e) {
                    // The helper's runtime exception is wrapped in SQLException, so it reaches the
                    // caller through the query call.
                    throw new SQLException(e);
                }
            }
        });
    }

    /**
     * 查询外部集成推送的总数
     *
     * @param searchText 搜索内容
     * @param filterType 筛选类型
     * @return Map<String, Integer> key是：yzj,dd,vx; value是数量
     */
    public Map<String, Integer> getLappPushConfigCount(String searchText, String filterType) throws AbstractQingIntegratedException, SQLException {

        // Groups configuration counts by push target. #1 takes the schema-type condition and #2
        // the name search, each ending in AND, so the trailing 1=1 keeps the WHERE clause valid
        // whether or not they are filled.
        String sql = "SELECT PC.FPUSHTARGET, COUNT(1) AS PUSH_COUNT FROM T_QING_PUSH_CONFIG_INFO PC WHERE #1 #2 1=1 GROUP BY PC.FPUSHTARGET ";

        sql = fixFilterType(sql, "#1", filterType);
        // With no search text the parameter array stays null, since the statement then has no
        // placeholders.
        Object[] params = null;
        if (StringUtils.isNotEmpty(searchText)) {
            sql = sql.replace("#2", " PC.FNAME LIKE ? AND ");
            params = new Object[]{"%" + searchText + "%"};
        } else {
            sql = sql.replace("#2", "");
        }

        return this.dbExcuter.query(sql, params, new ResultHandler<Map<String, Integer>>() {
            @Override
            public Map<String, Integer> handle(ResultSet rs) throws SQLException {
                Map<String, Integer> lappPushConfigCount = new HashMap<>(3);
                while (rs.next()) {
                    int pushTarget = rs.getInt("FPUSHTARGET");
                    String sPushTarget = null;
                    // The three robot targets are reported under the keys "yzj", "vx" and "dd";
                    // any other target value is put under a null key.
                    if (pushTarget == PushTargetType.YZJ_ROBOT.toPersistance()) {
                        sPushTarget = "yzj";
                    } else if (pushTarget == PushTargetType.WXQYH_ROBOT.toPersistance()) {
                        sPushTarget = "vx";
                    } else if (pushTarget == PushTargetType.DINGDING_ROBOT.toPersistance()) {
                        sPushTarget = "dd";
                    }
                    // GROUP BY yields one row per target, so each key is written once.
                    lappPushConfigCount.put(sPushTarget, rs.getInt("PUSH_COUNT"));
                }
                return lappPushConfigCount;
            }
        });
    }


    /**
     * 根据筛选条件 变更查询sql
     * @param sql sql
     * @param replaceChar 要替换的字符
     * @param filterType 类型【ALL，ANALYSIS，SQUARE，DASHBOARD】
     * @return  sql
     */
    private String fixFilterType(final String sql, final String replaceChar, String filterType){
        // Fills the marker by filter type: "ALL" removes it, while ANALYSIS, SQUARE and DASHBOARD
        // insert FSCHEMATYPE '0', '1' or '2' followed by AND. Any other value returns the SQL
        // unchanged.
        String newSql = sql;
        if ("ALL".equals(filterType)) { //全部
            newSql = newSql.replace(replaceChar, "");
        } else if ("ANALYSIS".equals(filterType)) { //轻分析
            // The trailing AND joins the inserted condition to whatever follows the marker in the
            // caller's statement.
            newSql = newSql.replace(replaceChar, "FSCHEMATYPE = '0' AND");
        } else if ("SQUARE".equals(filterType)) {
            newSql = newSql.replace(replaceChar, "FSCHEMATYPE = '1' AND");
        } else if ("DASHBOARD".equals(filterType)) { //仪表盘
            newSql = newSql.replace(replaceChar, "FSCHEMATYPE = '2' AND");
        }
        return newSql;

    }

}
