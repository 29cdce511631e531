/*
 * Stores and reads subject (theme) models and their data sets through one shared IDBExcuter. A
 * model is written as ordered byte chunks in T_QING_Theme_Model and rebuilt on load by joining the
 * chunks in FContentIndex order. A data set spans three tables: T_QING_THEME_DATA,
 * T_QING_THEME_SCHEDULE_BOX (whose FID reuses the data row's ID) and T_QING_Theme_Data_File
 * (linked by FThemeDataID). The find methods gather these back into a SubjectDataBO. Recently used
 * sources are kept per user as XML rows and are deduplicated by source hash code when read.
 */
package com.dornemex.bos.qing.subject.dao.impl;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.exception.ModelPersistenceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.source.IFileSavable;
import com.dornemex.bos.qing.data.model.vo.RecentUsedSources;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.dao.PublishSubjectModelDao;
import com.dornemex.bos.qing.subject.dao.BoxSerializationUtil;
import com.dornemex.bos.qing.subject.dao.ISubjectDao;
import com.dornemex.bos.qing.subject.model.SubjectDataBO;
import com.dornemex.bos.qing.util.BoxUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SubjectDaoImpl implements ISubjectDao {
    /**
     * Chunk size for stored model bytes, 32768 bytes per row; a 70000-byte model becomes three
     * rows of 32768, 32768 and 4464 bytes.
     */
    private static final int BLOB_SIZE = 32 * 1024;

    /**
     * Every SQL statement in this class goes through this executor, and the lazily built theme and
     * publish DAOs are given the same instance.
     */
    private IDBExcuter dbExcuter;

    /**
     * Cap on the recent-source list when showMoreFlag is false; once four distinct sources are
     * collected, the next distinct one sets the show-more flag instead of being added.
     */
    private static final int RECENT_SOURCE_SHOW_COUNT = 4;

    private IThemeDao themeDao;

    /**
     * Builds the theme DAO on first use and reuses it afterwards; it is only needed when a saved
     * model is detected as encrypted.
     */
    private IThemeDao getThemeDao(){
        if(themeDao==null){
            themeDao = new ThemeDaoImpl(dbExcuter);
        }
        return themeDao;
    }

    /**
     * The executor must be supplied here, because both lazy getters pass this field on to the DAOs
     * they create.
     */
    public SubjectDaoImpl(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    private PublishSubjectModelDao publishSubjectModelDao;

    /**
     * Created on first call with the same executor, like the theme DAO getter above.
     */
    private PublishSubjectModelDao getPublishSubjectModelDao() {
        if (publishSubjectModelDao == null) {
            publishSubjectModelDao = new PublishSubjectModelDao(dbExcuter);
        }
        return publishSubjectModelDao;
    }

    /**
     * Merges the incoming box with the currently stored model into bytes, replaces the chunk rows,
     * and then drops the theme's data sets and schedule-box rows.
     */
    @Override
    public void saveSubjectModel(String themeID, Box box, InputStream boxModelOrignalStream)
            throws AbstractQingIntegratedException, SQLException, EncryptedLicenseCheckException,
            ModelPersistenceException {
        // The stored model is read before the chunk rows are deleted below, so toBytes receives
        // the existing model as its third argument.
        InputStream dbStream = loadSubjectModelStreamByThemeID(themeID);
        byte[] boxModelBytes = BoxSerializationUtil.toBytes(box, boxModelOrignalStream, dbStream);
        // A null result ends the save with no deletes at all, so the stored model and the data
        // rows stay unchanged.
        if (boxModelBytes == null) {
            return;
        }

        int length = boxModelBytes.length;
        // With zero bytes, no chunks are deleted or written, but the data-file, data and
        // schedule-box rows below are still deleted.
        if (length > 0) {
            //首字节不是"<"时表示模型已加密
            byte[] modelStartByte = new byte[1];
            // Only the first byte is examined; a plain XML model starting with 0x3C decodes to "<"
            // and leaves the encrypted status untouched.
            System.arraycopy(boxModelBytes, 0, modelStartByte, 0, 1);
            try {
                String magicFlag = new String(modelStartByte, "UTF-8"); //$NON-NLS-1$
                if (!"<".equals(magicFlag)) { //$NON-NLS-1$
                    // This method only ever sets the status to 1; it does not set it back when a
                    // later model starts with "<".
                    getThemeDao().updateThemeEncryptedStatus(themeID, 1);
                }
            }catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch only logs.
                LogUtil.error(e.getMessage(), e);
            }

            // Old chunks are removed first; otherwise a shorter model would leave stale
            // higher-index chunks that the loaders would append to the new bytes.
            dbExcuter.execute("DELETE FROM T_QING_Theme_Model WHERE FThemeID=?", new Object[] { themeID }); //$NON-NLS-1$

            // Ceiling division: 65536 bytes gives exactly 2 chunks, and 65537 bytes gives 3.
            int count = ((length % BLOB_SIZE) == 0) ? (length / BLOB_SIZE) : (length / BLOB_SIZE) + 1;
            int contentSize = 0;
            int offset = 0;
            List<Object[]> params = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Each chunk is the smaller of BLOB_SIZE and the bytes remaining; for 70000 bytes
                // at i=2 the remainder is 70000-65536=4464.
                contentSize = length - i * BLOB_SIZE > BLOB_SIZE ? BLOB_SIZE : (length - i * BLOB_SIZE); // 最后一段
                int index = 0;
                Object[] param = new Object[3];
                param[index++] = themeID;
                // The loop counter becomes FContentIndex, which is the order used by the loaders'
                // ORDER BY to rebuild the bytes.
                param[index++] = i;
                // The executor wraps only the slice from offset with length contentSize, so each
                // row holds its own part of the shared array.
                param[index ++] = dbExcuter.createSqlParameterBytes(boxModelBytes, offset, contentSize);
                // Advanced by exactly the chunk length, so the next slice starts on the following
                // byte and the chunks cover the array without gaps.
                offset += contentSize;
                params.add(param);
            }
            // All chunks are inserted in one batch, after the delete above has run.
            dbExcuter.executeBatch("INSERT INTO T_QING_Theme_Model (FThemeID,FContentIndex,FContent) VALUES(?,?,?)", params); //$NON-NLS-1$
        }
        // Every non-null save clears the theme's data sets, so find methods return nothing until
        // new data is saved for the new model.
        dbExcuter.execute("DELETE FROM T_QING_THEME_DATA_FILE WHERE FTHEMEID = ?", new Object[] { themeID }); //$NON-NLS-1$
        dbExcuter.execute("DELETE FROM T_QING_THEME_DATA WHERE FTHEMEID=?", new Object[] { themeID }); //$NON-NLS-1$
        dbExcuter.execute("DELETE FROM T_QING_THEME_SCHEDULE_BOX WHERE FTHEMEID=?", new Object[] { themeID }); //$NON-NLS-1$
    }

    @Override
    public InputStream loadSubjectModelStreamByThemeID(String themeID) throws AbstractQingIntegratedException,
            SQLException {
        // Ascending FCONTENTINDEX puts the chunks back in the order saveSubjectModel wrote them.
        String getModelSql = "SELECT FContent FROM T_QING_THEME_MODEL WHERE FTHEMEID=? ORDER BY FCONTENTINDEX ASC"; //$NON-NLS-1$
        Object[] params = new Object[] { themeID };
        byte[] content = dbExcuter.query(getModelSql, params, new ResultHandler<byte[]>() {
            @Override
            public byte[] handle(ResultSet rs) throws SQLException {
                // Chunk bytes are appended in row order; an IOException from write is only logged
                // and that chunk is skipped.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while (rs.next()) {
                    try {
                        outputStream.write(rs.getBytes("FContent")); //$NON-NLS-1$
                    } catch (IOException e) {
                        LogUtil.error(e.getMessage(), e);
                    }

                }
                // No rows, or rows with no bytes, yield null rather than an empty array.
                if (outputStream.size() > 0) {
                    return outputStream.toByteArray();
                }
                return null;
            }
        });
        // The joined bytes, or null, are handed to BoxUtil to be turned into the returned stream.
        return BoxUtil.parseByteToInputStream(content);
    }

    @Override
    public void deleteSubject(String themeID) throws AbstractQingIntegratedException, SQLException {
        // Clears the same four tables as a save, but here the model chunks are removed as well.
        dbExcuter.execute("DELETE FROM T_QING_Theme_Model WHERE FThemeID=?", new Object[] { themeID }); //$NON-NLS-1$  //删除model
        dbExcuter.execute("DELETE FROM T_QING_THEME_DATA_FILE WHERE FTHEMEID = ?", new Object[] { themeID }); //$NON-NLS-1$  //删除数据集文件
        dbExcuter.execute("DELETE FROM T_QING_THEME_DATA WHERE FTHEMEID=?", new Object[] { themeID }); //$NON-NLS-1$  // 删除数据集
        dbExcuter.execute("DELETE FROM T_QING_THEME_SCHEDULE_BOX WHERE FTHEMEID=?", new Object[] { themeID }); //$NON-NLS-1$ 删除调度BoxModel
    }

    @Override
    public void deleteSubjectData(String dataId) throws AbstractQingIntegratedException, SQLException {
        // Removes a single data set: the schedule-box row matches on FID because saveSubjectDataBO
        // gives it the data row's ID, and the file rows match on FThemeDataID.
        dbExcuter.execute("DELETE FROM T_QING_THEME_DATA WHERE FID=?", new Object[] { dataId }); // 删除数据集
        dbExcuter.execute("DELETE FROM T_QING_THEME_SCHEDULE_BOX WHERE FID=?", new Object[] { dataId }); //删除定时boxModel文件
        dbExcuter.execute("DELETE FROM T_QING_THEME_DATA_FILE WHERE FTHEMEDATAID=?", new Object[] { dataId }); //删除数据集文件
    }

    @Override
    public void deleteSubjectDataByThemeId(String themeId) throws AbstractQingIntegratedException, SQLException {
        // Clears every data set of the theme while leaving the model chunks in place.
        dbExcuter.execute("DELETE FROM T_QING_THEME_DATA_FILE WHERE FTHEMEID = ?", new Object[] { themeId }); //$NON-NLS-1$  //删除数据集文件
        dbExcuter.execute("DELETE FROM T_QING_THEME_DATA WHERE FTHEMEID=?", new Object[] { themeId }); //$NON-NLS-1$  // 删除数据集
        dbExcuter.execute("DELETE FROM T_QING_THEME_SCHEDULE_BOX WHERE FTHEMEID=?", new Object[] { themeId }); //$NON-NLS-1$ 删除调度BoxModel
    }

    @Override
    public Box loadSubjectModelIncludePreset(String userID, String themeID) throws AbstractQingIntegratedException,
            SQLException, ModelParseException, EncryptedLicenseCheckException {
        // Goes through loadSubjectModelStream, so a theme owned by the user or by the preset user
        // is found; with no chunks the result is null and nothing is parsed.
        InputStream content = loadSubjectModelStream(userID, themeID);
        if (content == null) {
            return null;
        }
        return BoxSerializationUtil.toModel(content, true);
    }

    @Override
    public RecentUsedSources loadUserRecentUsedSourceList(final String userId,
            final Sources needexcludeSources,
            final boolean showMoreFlag)
            throws AbstractQingIntegratedException,
            SQLException, ModelParseException {
        // Newest rows come first, so when duplicates exist, the most recent copy of a source is
        // the one kept.
        String getSourceSql = "SELECT TS.FCONTENT FROM T_QING_RECENT_USED_SOURCE TS WHERE TS.FUSERID = ? ORDER BY TS.FCREATETIME DESC"; //$NON-NLS-1$
        Object[] params = new Object[] { userId };
        return dbExcuter.query(getSourceSql, params,
                new ResultHandler<RecentUsedSources>() {
                    @Override
                    public RecentUsedSources handle(ResultSet rs) throws SQLException {
                        RecentUsedSources recentUsedSources = new RecentUsedSources();
                        Set<String> needexcludeSourceHashCodeSet = needexcludeSources.getSourceHashCodeSet();
                        List<AbstractSource> recentSourceList = new ArrayList<>();
                        // Holds the hash codes already seen across rows, so a source saved under
                        // several themes appears only once.
                        Set<String> hashCodeSet = new HashSet<>();
                        while (rs.next()) {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            try {
                                outputStream.write(rs.getBytes("FContent")); //$NON-NLS-1$
                            } catch (IOException e) {
                                LogUtil.error(e.getMessage(), e);
                            }
                            // Rows whose content is empty are skipped without parsing.
                            if (outputStream.size() > 0) {
                                getUserRecentUesdSource(outputStream, recentSourceList, hashCodeSet,
                                        needexcludeSourceHashCodeSet,showMoreFlag,recentUsedSources);
                            }
                            // Once the cap has been reached, later rows cannot change the result,
                            // so reading stops.
                            if(recentUsedSources.isShowMoreFlag()){
                                break;
                            }
                        }
                        recentUsedSources.setSources(recentSourceList);
                        return recentUsedSources;
                    }


                });
    }

    /**
     * Parses one row's XML into a source and adds it unless its hash was already seen or is
     * excluded. When showMoreFlag is false and four sources are already listed, the next new
     * source only sets the flag. Any parse error is rethrown as SQLException so that it leaves the
     * query handler.
     */
    private void getUserRecentUesdSource(ByteArrayOutputStream outputStream,
            List<AbstractSource> recentSourceList,
            Set<String> hashCodeSet,
            Set<String> needexcludeSourceHashCodeSet,
            boolean showMoreFlag,
            RecentUsedSources recentUsedSources)
            throws SQLException {
        try {
            IXmlElement model =
                    XmlUtil.loadRootElement(new ByteArrayInputStream(outputStream.toByteArray()));
            // The factory picks the concrete source type from the XML, and fromXml then fills in
            // its fields from the same element.
            AbstractSource source = SourceFactory.instanceFromXml(model);
            source.fromXml(model);
            String hashCode = source.getSourceHashCode();
            if (!hashCodeSet.contains(hashCode) && !needexcludeSourceHashCodeSet.contains(hashCode)) {
                if(showMoreFlag){
                    recentSourceList.add(source);
                }else{
                    if(recentSourceList.size() == RECENT_SOURCE_SHOW_COUNT){
                        recentUsedSources.setShowMoreFlag(true);
                        // Returning here skips recording the hash, which does not matter because
                        // the caller stops reading once the flag is set.
                        return;
                    }
                    recentSourceList.add(source);
                }
            }
            // The hash is recorded even for excluded or duplicate sources, so later rows with the
            // same hash are skipped cheaply.
            hashCodeSet.add(hashCode);
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    /**
     * Looks at this user's rows with the given hash that were saved under other themes, and
     * returns true as soon as one source's file URL equals newPath. An empty newPath leaves the
     * result false. Each matching source must implement IFileSavable, otherwise the cast fails and
     * is rethrown as SQLException.
     */
    @Override
    public boolean getFromToUserRecentUsedSourceFlag(String userId, final String themeId, String hashCode,
            final String newPath) throws AbstractQingIntegratedException,
            SQLException {

        String getSourceSql = "SELECT TS.FCONTENT FROM T_QING_RECENT_USED_SOURCE TS WHERE TS.FUSERID = ? AND TS.FTHEMEID != ? AND TS.FHASHCODE =?"; //$NON-NLS-1$
        Object[] params = new Object[] { userId,themeId, hashCode };
        return dbExcuter.query(getSourceSql, params,
                new ResultHandler<Boolean>() {

                    // Each call creates a new handler, so the flag starts false for every query.
                    private boolean fromToUserRecentUsedSourceFlag = false;

                    @Override
                    public Boolean handle(ResultSet rs) throws SQLException {
                        AbstractSource source = null;
                        while (rs.next()) {
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            try {
                                outputStream.write(rs.getBytes("FContent")); //$NON-NLS-1$
                            } catch (IOException e) {
                                LogUtil.error(e.getMessage(), e);
                            }
                            if (outputStream.size() > 0) {
                                try {
                                    IXmlElement model = XmlUtil.loadRootElement(new ByteArrayInputStream(
                                            outputStream.toByteArray()));
                                    source = SourceFactory.instanceFromXml(model);
                                    source.fromXml(model);
                                    if (StringUtils.isNotEmpty(newPath)) {
                                        if (newPath.equals(((IFileSavable)source).getFileUrl())) {
                                            fromToUserRecentUsedSourceFlag = true;
                                            // The first match is enough, so the remaining rows are
                                            // not parsed.
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    throw new SQLException(e);
                                }
                            }
                        }
                        return fromToUserRecentUsedSourceFlag;
                    }

                });
    }

    /**
     * Writes one row per source, storing the XML of the source's recent-used clone. All rows in a
     * call share one createTime, and sources whose XML has zero length are skipped.
     */
    @Override
    public void saveUserRecentUsedSource(final String userId, List<AbstractSource> sources, final String themeId)
            throws AbstractQingIntegratedException, SQLException {
        Date createTime = new Date();
        List<Object[]> params = new ArrayList<>();
        for (AbstractSource source : sources) {
            // The clone is serialized and hashed, not the source passed in, so the stored content
            // and hash both come from the clone.
            AbstractSource recentUsedSource = source.cloneUserRecentUsedSource();
            byte[] boxModelBytes = XmlUtil.toByteArray(recentUsedSource.toXml());
            int length = boxModelBytes.length;
            if (length > 0) {
                Object[] param = new Object[6];
                // A new ID is requested for each row that will actually be inserted.
                final String fId = dbExcuter.genStringId("T_QING_RECENT_USED_SOURCE"); //$NON-NLS-1$
                param[0] = fId;
                param[1] = userId;
                param[2] = dbExcuter.createSqlParameterBytes(boxModelBytes, 0, length);
                param[3] = recentUsedSource.getSourceHashCode();
                param[4] = createTime;
                param[5] = themeId;
                params.add(param);
            }
        }

        dbExcuter.executeBatch(
                "INSERT INTO T_QING_RECENT_USED_SOURCE (FID,FUSERID,FCONTENT,FHASHCODE,FCREATETIME,FTHEMEID) VALUES(?,?,?,?,?,?)", params); //$NON-NLS-1$
    }

    @Override
    public void deleteUserRecentUsedSources(Set<String> haveDeletedSourceSet, final String userId, final String themeId)
            throws AbstractQingIntegratedException, SQLException {
        for (String hashCode : haveDeletedSourceSet) {
            // Runs one DELETE per hash, limited to this user and theme; an empty set issues no
            // SQL.
            dbExcuter.execute("DELETE FROM T_QING_RECENT_USED_SOURCE WHERE FUSERID = ? AND FHASHCODE = ? AND FTHEMEID = ?", //$NON-NLS-1$
                    new Object[] { userId, hashCode, themeId });
        }
    }

    @Override
    public String saveSubjectDataBO(String userId, SubjectDataBO subjectDataBO) throws AbstractQingIntegratedException,
            SQLException {

        // Inserts the data row under a newly generated ID, then an optional schedule-box row under
        // that same ID, then one file row per map entry linked by FThemeDataID, and returns the
        // ID. getDataFile must not be null, since its size is read.
        final String themeID = subjectDataBO.getThemeID();

        // 保存数据集
        final String dataID = dbExcuter.genStringId("T_QING_Theme_Data");
        String saveDataSql = "INSERT INTO T_QING_THEME_DATA (FID, FThemeID, FUserId, FCREATEDATE,FMODIFYDATE) VALUES (?,?,?,?,?)";
        Object[] params = new Object[]{dataID, themeID, userId, subjectDataBO.getCreateTime(), subjectDataBO.getUpdateTime()};
        dbExcuter.execute(saveDataSql, params);

        // 保存调度boxModel文件
        String boxFileName = subjectDataBO.getBoxModelFile();
        // The schedule row is written only when a box file is set; otherwise
        // findScheduleBoxFileByDataID later returns null for this data set.
        if(null != boxFileName){
            String saveFileSql = "INSERT INTO T_QING_THEME_SCHEDULE_BOX (FID, FThemeID, FUserId, FCREATEDATE,FBOXFILE) VALUES (?,?,?,?,?)";
            Object[] paramsBoxModel = new Object[]{dataID, themeID, userId, subjectDataBO.getCreateTime(), subjectDataBO.getBoxModelFile()};
            dbExcuter.execute(saveFileSql, paramsBoxModel);
        }

        // 保存数据集文件
        Map<String, String> dataFiles = subjectDataBO.getDataFile();
        List<Object[]> params0_ = new ArrayList<>(dataFiles.size());

        // All file-row IDs are generated in one call, sized to the map, and handed out in the
        // map's iteration order through index.
        String[] fIDs = dbExcuter.genStringId("T_QING_Theme_Data_File", dataFiles.size());
        int index = 0;
        for (Iterator<Entry<String, String>> it = dataFiles.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entryName = it.next();
            String fID = fIDs[index++];
            // Looking the key up again gives the same value as entryName.getValue().
            String dataPath = dataFiles.get(entryName.getKey());
            params0_.add(new Object[]{fID, dataID, themeID, entryName.getKey(), dataPath});
        }

        String saveDataFileSql = "INSERT INTO T_QING_Theme_Data_File (FID, FThemeDataID, FThemeID, FEntityName, FDataPath) VALUES (?,?,?,?,?)";

        dbExcuter.executeBatch(saveDataFileSql, params0_);
        return dataID;
    }

    @Override
    public SubjectDataBO findNewData(final String userID, final String themeId) throws AbstractQingIntegratedException, SQLException {
        // Rows are sorted newest first and the handler reads only the first, so this returns the
        // latest data set of the user for the theme.
        String querySubject = "SELECT FID,FCREATEDATE FROM T_QING_THEME_DATA WHERE FTHEMEID=? AND FUSERID = ? ORDER BY FCREATEDATE DESC";
        SubjectDataBO dataBO = dbExcuter.query(querySubject, new Object[] {themeId,userID}, new ResultHandler<SubjectDataBO>() {

            @Override
            public SubjectDataBO handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    SubjectDataBO subjectDataBO = new SubjectDataBO();
                    subjectDataBO.setId(rs.getString("FID"));
                    subjectDataBO.setCreateTime(rs.getTimestamp("FCREATEDATE"));
                    return subjectDataBO;
                } else {
                    return null;
                }
            }
        });

        // Null when the user has no data set for this theme; the path map and box file are then
        // not queried.
        if (dataBO == null) {
            return null;
        }

        dataBO.setThemeID(themeId);
        // The data set's file paths and schedule box file are loaded by its ID with two further
        // queries.
        Map<String, String> dataPathMap = findDataPathMap(dataBO.getId());
        dataBO.setDataFile(dataPathMap);
        String boxFile = findScheduleBoxFileByDataID(dataBO.getId());
        dataBO.setBoxModelFile(boxFile);

        return dataBO;
    }

    /**
     * Checks only that a data row with this ID exists. The given themeId is set on the result
     * without being compared to the row's FThemeID, and createTime is left unset.
     */
    public SubjectDataBO findData(final String themeId, String dataId) throws AbstractQingIntegratedException, SQLException {
        String querySubject = "SELECT FID,FCREATEDATE FROM T_QING_Theme_Data WHERE FID=? ORDER BY FCREATEDATE DESC";

        Boolean dataExist = dbExcuter.query(querySubject, new Object[] {dataId}, new ResultHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                return rs.next();
            }
        });

        // The handler returns the primitive result of rs.next(), so the unboxing here always has a
        // value.
        if(!dataExist) {
            return null;
        }
        SubjectDataBO dataBO = new SubjectDataBO();
        dataBO.setId(dataId);
        dataBO.setThemeID(themeId);
        Map<String, String> dataPathMap = findDataPathMap(dataBO.getId());
        dataBO.setDataFile(dataPathMap);
        String boxFile = findScheduleBoxFileByDataID(dataBO.getId());
        dataBO.setBoxModelFile(boxFile);
        return dataBO;
    }

    /**
     * 通过数据集ID得到该数据集下的调度boxModel文件
     */
    private String findScheduleBoxFileByDataID(final String dataId) throws AbstractQingIntegratedException,
            SQLException {
        // FID here holds the data row's ID, as written by saveSubjectDataBO; only the first row is
        // read, and null is returned when there is none.
        String querySubjectFilePath = "SELECT FBoxFile FROM T_QING_THEME_SCHEDULE_BOX WHERE FID=?"; //$NON-NLS-1$
        String boxFilePath = dbExcuter.query(querySubjectFilePath, new Object[] { dataId },
                new ResultHandler<String>() {
                    @Override
                    public String handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getString("FBoxFile"); //$NON-NLS-1$
                        }
                        return null;
                    }
                });
        return boxFilePath;
    }

    @Override
    public Map<String, String> findDataPathMap(String dataId) throws AbstractQingIntegratedException, SQLException {
        // Maps entity name to data path for one data set; if an entity name repeats, the last row
        // read wins, and with no rows the map is empty.
        String getSubjectFilePathsSql = "SELECT FEntityName,FDataPath FROM T_QING_Theme_Data_File WHERE FThemeDataID=?"; //$NON-NLS-1$
        return dbExcuter.query(getSubjectFilePathsSql, new Object[] { dataId },
                new ResultHandler<Map<String, String>>() {
                    @Override
                    public Map<String, String> handle(ResultSet rs) throws SQLException {
                        Map<String, String> dataPathMap = new HashMap<>(16);
                        while (rs.next()) {
                            String entityName = rs.getString("FEntityName"); //$NON-NLS-1$
                            String dataPath = rs.getString("FDataPath"); //$NON-NLS-1$
                            dataPathMap.put(entityName, dataPath);
                        }
                        return dataPathMap;
                    }
                });
    }

    @Override
    public List<String> findAllSubjectDataIds(String userId, String themeId) throws AbstractQingIntegratedException,
            SQLException {
        String sql = "SELECT FID FROM T_QING_THEME_DATA WHERE FUSERID = ? and FTHEMEID=? ORDER BY FCREATEDATE DESC"; //$NON-NLS-1$
        Object[] param = new Object[] { userId, themeId };
        return this.dbExcuter.query(sql, param, new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> ids = new ArrayList<>(10);
                while (rs.next()) {
                    ids.add(rs.getString("FID")); //$NON-NLS-1$
                }
                return ids;
            }
        });
    }

    @Override
    public List<String> findAllDataPath(String themeId) throws AbstractQingIntegratedException, SQLException {
        // Collects file paths across every data set of the theme, not just one.
        String getSubjectFilePathsSql = "SELECT FEntityName,FDataPath FROM T_QING_Theme_Data_File WHERE FThemeID=?"; //$NON-NLS-1$
        return dbExcuter.query(getSubjectFilePathsSql, new Object[] { themeId },
                new ResultHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> dataPathMap = new ArrayList<>(10);
                        while (rs.next()) {
                            String dataPath = rs.getString("FDataPath"); //$NON-NLS-1$
                            dataPathMap.add(dataPath);
                        }
                        return dataPathMap;
                    }
                });
    }

    @Override
    public List<String> findAllDataPath(List<String> dataIdList) throws AbstractQingIntegratedException, SQLException {
        // A null or empty list returns an immutable empty list before any SQL is built.
        if (CollectionUtils.isEmpty(dataIdList)) {
            return Collections.emptyList();
        }

        // The builder is sized to the list, so the number of placeholders matches the IDs passed
        // in list order as parameters.
        InSqlConditionBuilder inSqlbuilder = new InSqlConditionBuilder(dataIdList.size());
        String sql = "SELECT FEntityName,FDataPath FROM T_QING_Theme_Data_File WHERE " //$NON-NLS-1$
                + inSqlbuilder.build("FThemeDataID");

        return dbExcuter.query(sql, dataIdList.toArray(), new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> dataPathList = new ArrayList<>(10);
                while (rs.next()) {
                    String dataPath = rs.getString("FDataPath"); //$NON-NLS-1$
                    dataPathList.add(dataPath);
                }
                return dataPathList;
            }
        });
    }

    @Override
    public String findScheduleBoxFile(String themeId) throws AbstractQingIntegratedException, SQLException {
        // A theme may have several schedule rows, one per data set; only the first row returned is
        // used, and the query sets no order.
        String querySubjectFilePath = "SELECT FBoxFile FROM T_QING_THEME_SCHEDULE_BOX WHERE FThemeID=?"; //$NON-NLS-1$
        String boxFilePath = dbExcuter.query(querySubjectFilePath, new Object[] { themeId },
                new ResultHandler<String>() {
                    @Override
                    public String handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            String boxFile = rs.getString("FBoxFile"); //$NON-NLS-1$
                            return boxFile;
                        }
                        return null;
                    }
                });
        return boxFilePath;
    }

    @Override
    public List<String> findAllScheduleBoxFile(String themeId, String userId) throws AbstractQingIntegratedException,
            SQLException {

        String sql = "SELECT FBoxFile FROM T_QING_THEME_SCHEDULE_BOX WHERE FThemeID=?"; //$NON-NLS-1$
        List<Object> params = new ArrayList<>(2);
        params.add(themeId);
        // The user filter and its parameter are added together, so placeholders and parameters
        // stay in step; with an empty userId, rows of every user are returned.
        if(StringUtils.isNotEmpty(userId)){
            sql += " AND FUSERID=? ";       //$NON-NLS-1$
            params.add(userId);
        }
        return this.dbExcuter.query(sql, params.toArray(), new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> boxFileList = new ArrayList<>(10);
                while (rs.next()) {
                    String boxFile = rs.getString("FBoxFile"); //$NON-NLS-1$
                    boxFileList.add(boxFile);
                }
                return boxFileList;
            }
        });
    }

    @Override
    public InputStream loadSubjectModelStream(String userID, String themeID) throws AbstractQingIntegratedException,
            SQLException {
        // Only chunks whose theme is owned by the user or by the preset user are returned, ordered
        // by chunk index; because the WHERE clause tests THEME columns, chunks with no theme row
        // do not match.
        String getModelSql = "SELECT MODEL.FContent FROM T_QING_THEME_MODEL MODEL LEFT JOIN T_QING_THEME THEME ON MODEL.FTHEMEID = THEME.FID Where (THEME.FUserID=? or THEME.FUserID=?) AND THEME.FID=? ORDER BY MODEL.FCONTENTINDEX ASC"; //$NON-NLS-1$
        Object[] params = new Object[] { userID, IntegratedHelper.getPresetUserId(), themeID };
        byte[] content = dbExcuter.query(getModelSql, params, new ResultHandler<byte[]>() {
            @Override
            public byte[] handle(ResultSet rs) throws SQLException {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                while (rs.next()) {
                    try {
                        // Chunks are appended in index order; as in
                        // loadSubjectModelStreamByThemeID, no rows give null.
                        outputStream.write(rs.getBytes("FContent")); //$NON-NLS-1$
                    } catch (IOException e) {
                        LogUtil.error(e.getMessage(), e);
                    }

                }
                if (outputStream.size() > 0) {
                    return outputStream.toByteArray();
                }
                return null;
            }
        });
        return BoxUtil.parseByteToInputStream(content);
    }

}
