/*
 * Runs the SQL for publishes through the executor given to the constructor, and maps each result
 * row into the publish, permission, file-resource or schedule model. Publish rows keep the target
 * type as text and the source as an enum name; the insert writes that same encoding and
 * getPublishInfoByInfoId reads it back. The file queries left-join a file row to its publish, so a
 * file whose publish is gone is still listed, with its source marked missing. Each method uses its
 * own statements and opens no transaction.
 */
package com.dornemex.bos.qing.publish.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Publishes (T_QING_PUBLISH), who may view them, the files they keep and their thumbnail
 * schedule runs.
 */
public class PublishInfoDao {

    /**
     * These are the columns shared by both file queries. The aliases PUBID, PUBNAME, PUBPATH and
     * PUBTYPE are read by toFileResource and by the source checks, so any query using this list
     * must name the file table FR and the publish table P.
     */
    private static final String FILE_RESOURCE_COLUMNS = "FR.FFROMID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE, "
            + "P.FID AS PUBID, P.FNAME AS PUBNAME, P.FPATH AS PUBPATH, P.FTYPE AS PUBTYPE";

    private IDBExcuter dbExcuter;

    public PublishInfoDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The publish, or null when there is none of that id.
     */
    public PublishPO getPublishInfoByInfoId(String publishId) throws AbstractQingIntegratedException, SQLException {
        // The handler reads only the first row and returns null when there is none. getPublishVO
        // and loadPublishInfos depend on that null.
        return dbExcuter.query("SELECT FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE, FTAGID, FCARRYDATA, FSCHEMAID FROM T_QING_PUBLISH WHERE FID = ?",
                new Object[] { publishId }, new ResultHandler<PublishPO>() {
                    public PublishPO handle(ResultSet rs) throws SQLException {
                        if (!rs.next()) {
                            return null;
                        }
                        PublishPO publishPO = new PublishPO();
                        publishPO.setId(rs.getString("FID"));
                        publishPO.setName(rs.getString("FNAME"));
                        publishPO.setPath(rs.getString("FPATH"));
                        // FTYPE is stored as text (the insert writes String.valueOf). It is
                        // trimmed first so that blanks around the digits do not make parseInt
                        // throw.
                        publishPO.setPublishTargetType(Integer.parseInt(rs.getString("FTYPE").trim()));
                        publishPO.setCreatorId(rs.getString("FCREATORID"));
                        publishPO.setCreateTime(rs.getTimestamp("FCREATETIME"));
                        String source = rs.getString("FSOURCE");
                        // A blank source gives null. Any other value must be the exact name of an
                        // enum constant, or valueOf throws IllegalArgumentException.
                        publishPO.setPublishSourceType(StringUtils.isBlank(source) ? null : PublishSourceEnum.valueOf(source));
                        publishPO.setTagId(rs.getString("FTAGID"));
                        // The flag is an int column, and any non-zero value counts as true. A NULL
                        // reads as 0 through getInt, which gives false.
                        publishPO.setCarryData(rs.getInt("FCARRYDATA") != 0);
                        publishPO.setSchemaId(rs.getString("FSCHEMAID"));
                        return publishPO;
                    }
                });
    }

    public void insertPublishInfo(PublishPO publishPO) throws AbstractQingIntegratedException, SQLException {
        // The values are encoded as the reader expects: type as a string, source as the enum name
        // or null, carry data as 1 or 0. A PO with carry data and type 1 is stored as FTYPE "1"
        // and FCARRYDATA 1.
        dbExcuter.execute("INSERT INTO T_QING_PUBLISH (FID, FNAME, FPATH, FTYPE, FCREATORID, FCREATETIME, FSOURCE, FTAGID, FCARRYDATA,"
                + " FSCHEMAID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { publishPO.getId(), publishPO.getName(),
                publishPO.getPath(), String.valueOf(publishPO.getPublishTargetType()), publishPO.getCreatorId(), publishPO.getCreateTime(),
                publishPO.getPublishSourceType() == null ? null : publishPO.getPublishSourceType().name(), publishPO.getTagId(),
                publishPO.isCarryData() ? 1 : 0, publishPO.getSchemaId() });
    }

    public void deletePublishInfo(String publishId) throws AbstractQingIntegratedException, SQLException {
        // The viewer rows of the publish are removed first, then the publish row. The publish's
        // file resources are not touched here; deleteFileResource removes them.
        dbExcuter.execute("DELETE FROM T_QING_PUBLISH_PERMISSION WHERE FPUBLISHID = ?", new Object[] { publishId });
        dbExcuter.execute("DELETE FROM T_QING_PUBLISH WHERE FID = ?", new Object[] { publishId });
    }

    /**
     * The publishes of the source (theme or publish) made by the creator.
     */
    public List<PublishPO> loadPublishInfos(String tagId, String creatorId) throws AbstractQingIntegratedException, SQLException {
        // This first query collects only the ids. Each publish is then loaded through
        // getPublishInfoByInfoId, so n matches cost n+1 queries. The order follows the id query,
        // which has no ORDER BY.
        List<String> publishIds = dbExcuter.query("SELECT FID FROM T_QING_PUBLISH WHERE FTAGID = ? AND FCREATORID = ?",
                new Object[] { tagId, creatorId }, new ResultHandler<List<String>>() {
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> ids = new ArrayList<String>();
                        while (rs.next()) {
                            ids.add(rs.getString("FID"));
                        }
                        return ids;
                    }
                });
        List<PublishPO> publishPOs = new ArrayList<PublishPO>(publishIds.size());
        for (String publishId : publishIds) {
            publishPOs.add(getPublishInfoByInfoId(publishId));
        }
        return publishPOs;
    }

    /**
     * Whether the user already has a publish of the name in the path of the target type.
     */
    public boolean isNameExist(int publishTargetType, String name, String path, String userId)
            throws AbstractQingIntegratedException, SQLException {
        // The handler returns true when any row matches. Only publishes of this user count, so two
        // users may use the same name in one path.
        return dbExcuter.query("SELECT FID FROM T_QING_PUBLISH WHERE FTYPE = ? AND FNAME = ? AND FPATH = ? AND FCREATORID = ?",
                new Object[] { String.valueOf(publishTargetType), name, path, userId }, new ResultHandler<Boolean>() {
                    public Boolean handle(ResultSet rs) throws SQLException {
                        return rs.next();
                    }
                });
    }

    public void insertPermissionInfos(List<PermissionInfo> permissionInfos) throws AbstractQingIntegratedException, SQLException {
        // Each viewer gets one parameter row in the column order of the insert, and all rows are
        // sent as a single batch.
        List<Object[]> params = new ArrayList<Object[]>(permissionInfos.size());
        for (PermissionInfo info : permissionInfos) {
            params.add(new Object[] { info.getId(), info.getPublishId(), info.getViewerId(), info.getType(), info.getCreateTime() });
        }
        dbExcuter.executeBatch("INSERT INTO T_QING_PUBLISH_PERMISSION (FID, FPUBLISHID, FVIEWERID, FTYPE, FCREATETIME) VALUES (?, ?, ?, ?, ?)", params);
    }

    public List<PermissionInfo> loadPermissionInfos(String publishId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FPUBLISHID, FVIEWERID, FTYPE, FCREATETIME FROM T_QING_PUBLISH_PERMISSION WHERE FPUBLISHID = ?",
                new Object[] { publishId }, new ResultHandler<List<PermissionInfo>>() {
                    public List<PermissionInfo> handle(ResultSet rs) throws SQLException {
                        List<PermissionInfo> list = new ArrayList<PermissionInfo>();
                        while (rs.next()) {
                            PermissionInfo info = new PermissionInfo();
                            info.setId(rs.getString("FID"));
                            info.setPublishId(rs.getString("FPUBLISHID"));
                            info.setViewerId(rs.getString("FVIEWERID"));
                            // Here FTYPE is read as an int. The publish table's FTYPE, by
                            // contrast, is text.
                            info.setType(rs.getInt("FTYPE"));
                            info.setCreateTime(rs.getTimestamp("FCREATETIME"));
                            list.add(info);
                        }
                        return list;
                    }
                });
    }

    /**
     * Registers a stored file of the publish, of the given size in bytes.
     */
    public void insertFileResource(String publishId, String userId, String displayName, String fromType, String fileName, long fileSize)
            throws AbstractQingIntegratedException, SQLException {
        // The create date is taken from the application's clock at insert time. The size is stored
        // as decimal text, so 2048 bytes becomes "2048", which toFileResource reads back
        // unformatted.
        dbExcuter.execute("INSERT INTO T_QING_FILE_RESOURCE (FFROMID, FUSERID, FDISPLAYNAME, FFROMTYPE, FCREATEDATE, FFILESIZE, FFILENAME)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { publishId, userId, displayName, fromType, new Date(),
                String.valueOf(fileSize), fileName });
    }

    public List<String> loadFileNames(String publishId) throws AbstractQingIntegratedException, SQLException {
        // The names returned are the FFILENAME values written by insertFileResource for this
        // publish. The order is whatever the database returns.
        return dbExcuter.query("SELECT FFILENAME FROM T_QING_FILE_RESOURCE WHERE FFROMID = ?", new Object[] { publishId },
                new ResultHandler<List<String>>() {
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> names = new ArrayList<String>();
                        while (rs.next()) {
                            names.add(rs.getString("FFILENAME"));
                        }
                        return names;
                    }
                });
    }

    public void deleteFileResource(String publishId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_FILE_RESOURCE WHERE FFROMID = ?", new Object[] { publishId });
    }

    /**
     * The user's published files and card thumbnails, each with its publish's path, name and
     * target type; the path name is the centre path of a folder publish (type 1) or the group of
     * a group publish (type 5).
     */
    public List<FileResourceVO> findResourceFilePublishedAndCardThumbnail(String userId) throws AbstractQingIntegratedException, SQLException {
        // P.FPATH is joined both as a publish-group id and as a centre-relation id. The row
        // mapping below uses only the join that fits the publish type. A centre relation holds up
        // to four centre ids, joined as C1 to C4. Left joins keep a file row even when its publish
        // or path is gone.
        String sql = "SELECT " + FILE_RESOURCE_COLUMNS + ", PG.FNAME AS GROUPNAME, C1.FNAME AS CENTER1, C2.FNAME AS CENTER2,"
                + " C3.FNAME AS CENTER3, C4.FNAME AS CENTER4 FROM T_QING_FILE_RESOURCE FR"
                + " LEFT JOIN T_QING_PUBLISH P ON FR.FFROMID = P.FID"
                + " LEFT JOIN T_QING_PUBLISH_GROUP PG ON P.FPATH = PG.FID"
                + " LEFT JOIN T_QING_CENTER_RELATION CR ON CR.FID = P.FPATH"
                + " LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID"
                + " LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID"
                + " LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID"
                + " LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID"
                + " WHERE FR.FUSERID = ? AND (FR.FFROMTYPE = 'PUBLISHED' OR FR.FFROMTYPE = 'CARDTHUMBNAIL')";
        return dbExcuter.query(sql, new Object[] { userId }, new ResultHandler<List<FileResourceVO>>() {
            public List<FileResourceVO> handle(ResultSet rs) throws SQLException {
                List<FileResourceVO> list = new ArrayList<FileResourceVO>();
                while (rs.next()) {
                    FileResourceVO vo = toFileResource(rs);
                    // A file whose publish row is gone has a null PUBID, so it is marked as having
                    // no source.
                    vo.setSourceExist(StringUtils.isNotBlank(rs.getString("PUBID")));
                    // For type "1", the non-blank centre names are joined in order with "/".
                    // CENTER1 "Sales", a blank CENTER2 and CENTER3 "East" give "Sales/East". Any
                    // type other than "1" or "5" gets no path name.
                    if ("1".equals(vo.getFromTargetType())) {
                        StringBuilder pathName = new StringBuilder();
                        for (String column : new String[] { "CENTER1", "CENTER2", "CENTER3", "CENTER4" }) {
                            if (StringUtils.isNotBlank(rs.getString(column))) {
                                pathName.append(pathName.length() == 0 ? "" : "/").append(rs.getString(column));
                            }
                        }
                        vo.setFromPathName(pathName.toString());
                    } else if ("5".equals(vo.getFromTargetType())) {
                        vo.setFromPathName(rs.getString("GROUPNAME"));
                    }
                    list.add(vo);
                }
                return list;
            }
        });
    }

    /**
     * The user's timed-push files: a robot push (publish type 2) takes its push target as target
     * type, every other one is an email push ("-1"); the source exists while both the publish and
     * its push config do.
     */
    public List<FileResourceVO> findResourceFileTimingPush(String userId) throws AbstractQingIntegratedException, SQLException {
        // The publish path is joined both to the push config and to the email config. Which of
        // PUSHID and EMAILID counts depends on the publish type.
        String sql = "SELECT " + FILE_RESOURCE_COLUMNS + ", PCI.FID AS PUSHID, PCI.FPUSHTARGET, PEC.FID AS EMAILID"
                + " FROM T_QING_FILE_RESOURCE FR"
                + " LEFT JOIN T_QING_PUBLISH P ON FR.FFROMID = P.FID"
                + " LEFT JOIN T_QING_PUSH_CONFIG_INFO PCI ON P.FPATH = PCI.FID"
                + " LEFT JOIN T_QING_PUB_EMAIL_CONF PEC ON P.FPATH = PEC.FID"
                + " WHERE FR.FUSERID = ? AND FR.FFROMTYPE = 'TIMINGPUSH'";
        return dbExcuter.query(sql, new Object[] { userId }, new ResultHandler<List<FileResourceVO>>() {
            public List<FileResourceVO> handle(ResultSet rs) throws SQLException {
                List<FileResourceVO> list = new ArrayList<FileResourceVO>();
                while (rs.next()) {
                    FileResourceVO vo = toFileResource(rs);
                    boolean robotPush = "2".equals(vo.getFromTargetType());
                    // This overwrites the PUBTYPE value set by toFileResource. Publish type "2"
                    // with FPUSHTARGET "3" gives "3", and every other type, a missing publish
                    // included, gives "-1".
                    vo.setFromTargetType(robotPush ? rs.getString("FPUSHTARGET") : "-1");
                    // The source exists only when the publish row and the config fitting its kind
                    // were both found. For example, an email push whose PUB_EMAIL_CONF row was
                    // removed gives false.
                    vo.setSourceExist(StringUtils.isNotBlank(rs.getString("PUBID"))
                            && StringUtils.isNotBlank(rs.getString(robotPush ? "PUSHID" : "EMAILID")));
                    list.add(vo);
                }
                return list;
            }
        });
    }

    /**
     * This maps the columns both file queries share. The create date is kept both as epoch
     * milliseconds and as text formatted by IntegratedHelper.
     */
    private static FileResourceVO toFileResource(ResultSet rs) throws SQLException {
        FileResourceVO vo = new FileResourceVO();
        vo.setFromId(rs.getString("FFROMID"));
        vo.setDisplayName(rs.getString("FDISPLAYNAME"));
        vo.setFromType(rs.getString("FFROMTYPE"));
        vo.setFileSizeNoFormat(rs.getString("FFILESIZE"));
        Timestamp created = rs.getTimestamp("FCREATEDATE");
        vo.setCreateDate(created.getTime());
        vo.setCreateDateFormat(IntegratedHelper.formatDateTime(created));
        vo.setFromPath(rs.getString("PUBPATH"));
        vo.setFromName(rs.getString("PUBNAME"));
        vo.setFromTargetType(rs.getString("PUBTYPE"));
        return vo;
    }

    /**
     * The user's light-app thumbnail refreshes run between the two times, with the publish they
     * refreshed.
     */
    public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(String userId, Date dateMin, Date dateMax)
            throws AbstractQingIntegratedException, SQLException {
        // Only runs of updateLappThumbnail are listed. Both time bounds are inclusive, so a run at
        // exactly dateMax is included.
        String sql = "SELECT SE.FID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME,"
                + " SE.FMETHODNAME, P.FID AS PUBID, P.FNAME AS PUBNAME FROM T_QING_SCHEDULE_EXECUTE SE"
                + " LEFT JOIN T_QING_PUBLISH P ON SE.FSOURCEID = P.FID"
                + " WHERE SE.FUSERID = ? AND SE.FMETHODNAME = 'updateLappThumbnail' AND SE.FEXECUTETIME >= ? AND SE.FEXECUTETIME <= ?";
        return dbExcuter.query(sql, new Object[] { userId, dateMin, dateMax }, new ResultHandler<List<ScheduleExecuteVO>>() {
            public List<ScheduleExecuteVO> handle(ResultSet rs) throws SQLException {
                List<ScheduleExecuteVO> list = new ArrayList<ScheduleExecuteVO>();
                while (rs.next()) {
                    ScheduleExecuteVO vo = new ScheduleExecuteVO();
                    vo.setId(rs.getString("FID"));
                    vo.setScheduleName(rs.getString("FSCHEDULENAME"));
                    vo.setSourceId(rs.getString("FSOURCEID"));
                    vo.setSourceName(rs.getString("FSOURCENAME"));
                    // sourceExist and the path name are set only when the refreshed publish still
                    // exists. The path name is that publish's name.
                    if (StringUtils.isNotBlank(rs.getString("PUBID"))) {
                        vo.setSourceExist(true);
                        vo.setSourcePathName(rs.getString("PUBNAME"));
                    }
                    vo.setMethodName(rs.getString("FMETHODNAME"));
                    vo.setExecuteState(rs.getInt("FEXECUTESTATE"));
                    vo.setExecuteTime(rs.getTimestamp("FEXECUTETIME").getTime());
                    vo.setExecuteTimeFormat(IntegratedHelper.formatDateTime(rs.getTimestamp("FEXECUTETIME")));
                    // FENDTIME can be NULL, and then the end-time fields stay unset. Each
                    // getTimestamp call reads the column again.
                    if (rs.getTimestamp("FENDTIME") != null) {
                        vo.setEndTime(rs.getTimestamp("FENDTIME").getTime());
                        vo.setEndTimeFormat(IntegratedHelper.formatDateTime(rs.getTimestamp("FENDTIME")));
                    }
                    list.add(vo);
                }
                return list;
            }
        });
    }

    /**
     * Records that the user changed the publish now.
     */
    public void updateModifyDate(String publishId, String userId) throws AbstractQingIntegratedException, SQLException {
        // The update time comes from the application's clock, not the database's. A publish id
        // with no row changes nothing.
        dbExcuter.execute("UPDATE T_QING_PUBLISH SET FUPDATETIME = ?, FMODIFIERID = ? WHERE FID = ?", new Object[] { new Date(),
                userId, publishId });
    }
}
