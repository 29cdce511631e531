/*
 * Persists published dashboards and their outside references through the shared IDBExcuter. The
 * serialized dashboard model and each reference's model book are split into 32768-byte chunks,
 * inserted in one batch with a running index, and read back by readBlock, which joins the rows in
 * index order. Reference rows store either a target id or a full path, with a single space in the
 * unused column, and several lookups filter on that space. Shared tables hold most data, while the
 * tables ending in "_u" keep per-user references and content. Rewriting dashboard content must
 * load the old stream before deleting its rows, because the serializer takes the previous content
 * as input.
 */
package com.dornemex.bos.qing.publish.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.dashboard.dao.DashboardSerializationUtil;
import com.dornemex.bos.qing.dashboard.exception.PersistentModelParseException;
import com.dornemex.bos.qing.dashboard.model.DashboardModel;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.util.BoxUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * DAO without caching: every method runs its SQL immediately on the injected executor, and the
 * only instance state is the executor plus one reference-type filter.
 */
public class DashboardPublishDao {
    /**
     * Chunk size in bytes for every blob split in this class; readers depend only on FCONTENTINDEX
     * order, so changing it affects new rows only.
     */
    private static final int BLOB_SIZE = 32768;
    /**
     * Runs all statements and generates string ids; genStringId is always called with the name of
     * the table the row goes into.
     */
    private IDBExcuter dbExcuter;
    /**
     * Only read by loadRefList, where rows whose FREFTYPE equals this value are excluded from the
     * result.
     */
    private String refType ="Map";

    public DashboardPublishDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Serializes the model and stores it as ordered chunks keyed by publishId. Rows are only
     * inserted here, so any earlier chunks for the same publishId must be deleted first, as
     * updatePublishedDsbContent does; otherwise readBlock would concatenate both sets.
     */
    public void saveDsbModelContent(String publishId, DashboardModel dsbModel, InputStream dsbModelOrignalStream)
            throws AbstractQingIntegratedException, SQLException, PersistentModelParseException,
            EncryptedLicenseCheckException {
        InputStream dbStream = null;
        // For an id that PublishUtil reports as published, the stored bytes are passed to the
        // serializer along with the original stream; if no chunk rows exist,
        // loadDsbModelContentStream yields null.
        if (PublishUtil.isPublish(publishId)) {
            dbStream = loadDsbModelContentStream(publishId);
        }
        byte[] dsbModelBytes = DashboardSerializationUtil.toBytes(dsbModel, dsbModelOrignalStream, dbStream);
        // A null result means nothing should be written, so the method returns without touching
        // the table.
        if (dsbModelBytes == null) {
            return;
        }
        int length = dsbModelBytes.length;
        if (length > 0) {
            // Ceiling division: 70000 bytes gives 70000 / 32768 = 2 with remainder 4464, so count
            // is 3, while exactly 65536 bytes gives 2 chunks, not 3.
            int count = length % BLOB_SIZE == 0 ? length / BLOB_SIZE : length / BLOB_SIZE + 1;
            int contentSize = 0;
            int offset = 0;
            List<Object[]> params = new ArrayList<Object[]>(count);
            for (int i=0; i<count; i++) {
                Object[] param = new Object[4];
                // Every chunk is full except possibly the last; for 70000 bytes the sizes are
                // 32768, 32768 and 4464 at offsets 0, 32768 and 65536.
                contentSize = (length - i * BLOB_SIZE) > BLOB_SIZE ? BLOB_SIZE : length - i * BLOB_SIZE;
                // One generated id per chunk row, since each chunk is its own row.
                String fid = dbExcuter.genStringId("T_QING_Pub_Dsb_Content");
                param[0] = fid;
                param[1] = publishId;
                // The index column is what readBlock sorts by when rebuilding the bytes.
                param[2] = i;
                param[3] = dbExcuter.createSqlParameterBytes(dsbModelBytes, offset, contentSize);
                offset += contentSize;
                params.add(param);
            }
            // All chunk rows go in a single batch; an empty array skips this because count would
            // be 0.
            dbExcuter.executeBatch("INSERT INTO T_QING_Pub_Dsb_Content (FID, FPUBLISHID, FCONTENTINDEX, FCONTENT) VALUES(?, ?, ?, ?)", params);
        }
    }

    /**
     * Returns the joined chunk bytes as a stream, or null when the publishId has no content rows.
     */
    public InputStream loadDsbModelContentStream(String publishId) throws AbstractQingIntegratedException, SQLException {
        byte[] dsbBytes = readBlock("SELECT FCONTENT FROM T_QING_Pub_Dsb_Content WHERE FPUBLISHID=? ORDER BY FCONTENTINDEX ASC",
                new Object[] { publishId });
        if (dsbBytes == null) {
            return null;
        }
        return BoxUtil.parseByteToInputStream(dsbBytes);
    }

    /**
     * Inserts one shared reference row and writes the generated FID back into refItem under "id",
     * so the caller can link the map to the stored row.
     */
    public void saveRefInfo(ReferenceMap refItem, String publishId) throws AbstractQingIntegratedException,
            SQLException {
        Object[] param = new Object[6];
		String fid = dbExcuter.genStringId("T_QING_Pub_Dsb_Ref");
        param[0] = fid;
        param[1] = refItem.getUid();
        param[2] = publishId;
        // A non-blank target id wins: FREFTOID gets the id and FFULLPATH a single space; otherwise
        // FREFTOID is a space and FFULLPATH holds the path. Queries such as loadRefList and
        // loadRefListByFullPathWidthoutUserId filter on these spaces.
        param[3] = StringUtils.isNotBlank(refItem.getRefToId()) ? refItem.getRefToId() : " ";
        param[4] = StringUtils.isNotBlank(refItem.getRefToId()) ? " " : refItem.getRefToFullPath();
        param[5] = refItem.getRefType();
        dbExcuter.execute("INSERT INTO T_QING_Pub_Dsb_Ref (FID, FUID, FPUBLISHID, FREFTOID, FFULLPATH, FREFTYPE) VALUES( ?, ?, ?, ?, ?,?)", param);
        refItem.put("id", fid);
    }

    /**
     * 保存用户私有部件引用
     * */
    public void saveRefInfoOfUser(ReferenceMap refItem, String publishId) throws AbstractQingIntegratedException,
            SQLException {
        // Same column layout and id-or-path rule as saveRefInfo, but the row goes to the per-user
        // reference table read by getRefMapForEditDsb with userRef true and by
        // loadSchemaRefOfUser.
        Object[] param = new Object[6];
        String fid = dbExcuter.genStringId("T_QING_Pub_Dsb_Ref_u");
        param[0] = fid;
        param[1] = refItem.getUid();
        param[2] = publishId;
        param[3] = StringUtils.isNotBlank(refItem.getRefToId()) ? refItem.getRefToId() : " ";
        param[4] = StringUtils.isNotBlank(refItem.getRefToId()) ? " " : refItem.getRefToFullPath();
        param[5] = refItem.getRefType();
        dbExcuter.execute("INSERT INTO T_QING_Pub_Dsb_Ref_u (FID, FUID, FPUBLISHID, FREFTOID, FFULLPATH, FREFTYPE) VALUES( ?, ?, ?, ?, ?,?)", param);
        refItem.put("id", fid);
    }

    /**
     * Stores the model book's XML as ordered chunks under publishId plus reference uid;
     * loadRefContent reads it back in the same order.
     */
    public void saveRefContent(String publishId, String uid, ModelBook modelBook) throws AbstractQingIntegratedException,
            SQLException {
        // An empty byte result stores no rows, and loadRefContent then returns null for this uid.
        byte[] dsbModelBytes = XmlUtil.toByteArray(modelBook.toXml());
        int length = dsbModelBytes.length;
        if (length > 0) {
            // Same ceiling division and chunk sizing as saveDsbModelContent, with the reference
            // uid added as an extra key column.
            int count = length % BLOB_SIZE == 0 ? length / BLOB_SIZE : length / BLOB_SIZE + 1;
            int contentSize = 0;
            int offset = 0;
            List<Object[]> params = new ArrayList<Object[]>(count);
            for (int i = 0; i < count; i++) {
                Object[] param = new Object[5];
                contentSize = (length - i * BLOB_SIZE) > BLOB_SIZE ? BLOB_SIZE : length - i * BLOB_SIZE;
                String fId = dbExcuter.genStringId("T_QING_Pub_Dsb_Ref_Cont");
                param[0] = fId;
                param[1] = publishId;
                param[2] = uid;
                param[3] = i;
                param[4] = dbExcuter.createSqlParameterBytes(dsbModelBytes, offset, contentSize);
                offset += contentSize;
                params.add(param);
            }
            dbExcuter.executeBatch("INSERT INTO T_QING_Pub_Dsb_Ref_Cont (FID, FPUBLISHID, FREFUID, FCONTENTINDEX, FCONTENT) VALUES(?, ?, ?, ?, ?)", params);
        }
    }

    /**
     * Maps every shared reference row of one publish id into a ReferenceMap; the FID is stored
     * under both "id" and "FID".
     */
    public List<ReferenceMap> getRefList(String publishId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FUID, FREFTOID, FFULLPATH, FREFTYPE FROM T_QING_Pub_Dsb_Ref WHERE FPUBLISHID=?",
                new Object[] { publishId }, new ResultHandler<List<ReferenceMap>>() {

                    @Override
                    public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
                        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
                        while (rs.next()) {
                            ReferenceMap refItem = new ReferenceMap();
                            refItem.put("id", rs.getString("FID"));
                            refItem.setUid(rs.getString("FUID"));
                            // JDBC column labels match without regard to case, so "FFullPath"
                            // reads the selected FFULLPATH column.
                            refItem.setRefToFullPath(rs.getString("FFullPath"));
                            refItem.setRefType(rs.getString("FRefType"));
                            // Enum.valueOf throws IllegalArgumentException when the lower-cased
                            // type names no RefTypeEnum constant, which aborts the whole query.
                            RefTypeEnum refEnum = RefTypeEnum.valueOf(rs.getString("FRefType").toLowerCase());
                            //钻取部件图片简单处理
                            if (RefTypeEnum.picture == refEnum) {
                                // Only picture references get a derived "widgetSourcePath",
                                // computed from the stored full path.
                                String widgetSourcePath = DashboardModelUtil.parseFullPath(rs.getString("FFullPath"), refEnum);
                                refItem.put("widgetSourcePath", widgetSourcePath);
                            }
                            refItem.setRefToId(rs.getString("FRefToId"));
                            refItem.put("FID", rs.getString("FID"));
                            refItems.add(refItem);
                        }
                        return refItems;
                    }
                });
    }

    /**
     * 获取引用信息，用于编辑设计仪表盘
     * */
    public List<ReferenceMap> getRefListForEditDsb(String publishId) throws AbstractQingIntegratedException, SQLException {
        // Same rows as getRefList, but built through getReferenceMap, so each entry also gets
        // fresh random keys for the editing session.
        return dbExcuter.query("SELECT FID, FUID, FREFTOID, FFULLPATH, FREFTYPE FROM T_QING_Pub_Dsb_Ref WHERE FPUBLISHID=?",
                new Object[] { publishId }, new ResultHandler<List<ReferenceMap>>() {

                    @Override
                    public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
                        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
                        while (rs.next()) {
                            ReferenceMap refItem = getReferenceMap(rs);
                            refItems.add(refItem);
                        }
                        return refItems;
                    }
                });
    }

    /**
     * 单个部件的引用信息
     * 用于编辑仪表盘
     * */
    public ReferenceMap getRefMapForEditDsb(String publishId,String uid,boolean userRef) throws AbstractQingIntegratedException, SQLException {
        // userRef chooses between the per-user and the shared reference table; both are keyed by
        // publishId and uid.
        String sql = userRef ? "SELECT FID, FUID, FREFTOID, FFULLPATH, FREFTYPE FROM T_QING_Pub_Dsb_Ref_u WHERE FPUBLISHID=? AND FUID=?" :
                        "SELECT FID, FUID, FREFTOID, FFULLPATH, FREFTYPE FROM T_QING_Pub_Dsb_Ref WHERE FPUBLISHID=? AND FUID=?";
        return dbExcuter.query(sql,
                new Object[] { publishId,uid }, new ResultHandler<ReferenceMap>() {

                    @Override
                    public ReferenceMap handle(ResultSet rs) throws SQLException {
                        ReferenceMap refMap = null;
                        // If several rows match, the loop keeps the last one; with no match the
                        // result is null.
                        while (rs.next()) {
                            refMap =  getReferenceMap(rs);
                        }
                        return refMap;
                    }
                });
    }

    /**
     * Builds an editable reference from the current row without advancing the cursor. The
     * "outerRefKey" and file key are new random UUIDs on every call, so two loads of the same row
     * never share them.
     */
    private ReferenceMap getReferenceMap(ResultSet rs) throws SQLException {
        ReferenceMap refMap = new ReferenceMap();
        refMap.put("id", rs.getString("FID"));
        refMap.put("outerRefKey", UUID.randomUUID().toString());
        refMap.setUid(rs.getString("FUID"));
        refMap.setRefToFullPath(rs.getString("FFullPath"));
        refMap.setRefType(rs.getString("FRefType"));
        // Same enum lookup as in getRefList; an unknown type string throws
        // IllegalArgumentException.
        RefTypeEnum refEnum = RefTypeEnum.valueOf(rs.getString("FRefType").toLowerCase());
        //钻取部件图片简单处理
        if (RefTypeEnum.picture == refEnum) {
            String widgetSourcePath = DashboardModelUtil.parseFullPath(rs.getString("FFullPath"), refEnum);
            refMap.put("widgetSourcePath", widgetSourcePath);
        }
        refMap.setRefToId(rs.getString("FRefToId"));
        refMap.put("FUID", rs.getString("FUID"));
        refMap.setFileKey(UUID.randomUUID().toString());
        return refMap;
    }

    /**
     * Returns the shared reference content joined in index order, or null when no chunks exist.
     */
    public byte[] loadRefContent(String publishId, String uid) throws AbstractQingIntegratedException, SQLException {
        return readBlock("SELECT FCONTENT FROM T_QING_Pub_Dsb_Ref_Cont WHERE FPUBLISHID=? AND FREFUID=? ORDER BY FCONTENTINDEX ASC",
                new Object[] { publishId, uid });
    }

    /**
     * Per-user variant of loadRefContent that also filters by user id; the bind order publishId,
     * uid, userId must match the placeholders.
     */
    public byte[] selectRefContentUser(String userId,String publishId, String uid) throws AbstractQingIntegratedException, SQLException {
        return readBlock("SELECT FCONTENT FROM T_QING_Pub_Dsb_Ref_Cont_u WHERE FPUBLISHID=? AND FREFUID=? AND FUSERID=? ORDER BY FCONTENTINDEX ASC",
                new Object[] { publishId, uid ,userId});
    }
    /**
     * Runs a query whose rows carry FCONTENT and concatenates every row's bytes in result order,
     * so the SQL must sort by FCONTENTINDEX. It returns null, not an empty array, when the query
     * finds no rows.
     */
    private byte[] readBlock(String sql, Object[] params) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(sql, params, new ResultHandler<byte[]>() {

            @Override
            public byte[] handle(ResultSet rs) throws SQLException {
                // The first next() decides between the null case and the do-while, which then
                // consumes the row already positioned plus any that follow.
                if (rs.next()) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    do {
                        try {
                            os.write(rs.getBytes("FCONTENT"));
                        } catch (IOException e) {
                            // A write failure is logged and the loop goes on with the next chunk
                            // rather than ending the query.
                            LogUtil.error(e.getMessage(), e);
                        }
                    } while (rs.next());
                    return os.toByteArray();
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Removes one shared reference row and its content chunks; the content table keys the
     * reference by FREFUID instead of FUID.
     */
    public void deleteRefAndContent(String publishId, String uid) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref WHERE FPUBLISHID=? AND FUID=?", new Object[] { publishId, uid });
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref_Cont WHERE FPUBLISHID=? AND FREFUID=?",
                new Object[] { publishId, uid });
    }

    /**
     * Removes only one user's content chunks for a reference and leaves the shared rows in place.
     */
    public void deleteRefContentUser(String userId,String publishId, String uid)
            throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref_Cont_u WHERE FPUBLISHID=? AND FREFUID=? AND FUSERID=?",
                new Object[] { publishId, uid, userId });
    }

    /**
     * Chunks caller-supplied bytes into the per-user content table under user, publish id and the
     * reference's uid. The array must be non-null, and an empty one stores nothing.
     */
    public void saveRefContentUser(String userId,String publishId, ReferenceMap refItem, byte[] refContentBytes)
            throws AbstractQingIntegratedException, SQLException {
        int length = refContentBytes.length;
        if (length > 0) {
            int count = length % BLOB_SIZE == 0 ? length / BLOB_SIZE : length / BLOB_SIZE + 1;
            int contentSize = 0;
            int offset = 0;
            List<Object[]> params = new ArrayList<Object[]>(count);
            for (int i = 0; i < count; i++) {
                Object[] param = new Object[6];
                contentSize = (length - i * BLOB_SIZE) > BLOB_SIZE ? BLOB_SIZE : length - i * BLOB_SIZE;
                // Each chunk gets its own id from the per-user content table; the parameter order
                // matches the INSERT column list.
                String fId = dbExcuter.genStringId("T_QING_Pub_Dsb_Ref_Cont_u");
                param[0] = fId;
                param[1] = userId;
                param[2] = publishId;
                param[3] = refItem.getUid();
                param[4] = i;
                param[5] = dbExcuter.createSqlParameterBytes(refContentBytes, offset, contentSize);
                offset += contentSize;
                params.add(param);
            }
            dbExcuter.executeBatch("INSERT INTO T_QING_Pub_Dsb_Ref_Cont_u (FID, FUSERID, FPUBLISHID, FREFUID, FCONTENTINDEX, FCONTENT) VALUES(?, ?, ?, ?, ?, ?)", params);
        }
    }

    /**
     * Replaces a published dashboard's content with the given model.
     */
    public void updatePublishedDsbContent(String publishId, DashboardModel model)
            throws AbstractQingIntegratedException, SQLException, PersistentModelParseException,
            EncryptedLicenseCheckException {
        // The old content has to be read before the DELETE below, because afterwards no rows
        // remain to load and the serializer would lose its previous-content input.
        InputStream dsbStream = loadDsbModelContentStream(publishId);
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Content WHERE FPUBLISHID=?", new Object[] { publishId });
        // Inside this call the isPublish branch finds no rows left, so the loaded stream passed
        // here is the only source of the earlier content.
        saveDsbModelContent(publishId, model, dsbStream);
    }

    /**
     * Clears the content chunks and the shared reference rows; reference content chunks and the
     * per-user tables are left alone.
     */
    public void deletePublishedByPublishId(String publishId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Content WHERE FPUBLISHID=?", new Object[] { publishId });
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref WHERE FPUBLISHID=?", new Object[] { publishId });
    }

    /**
     * Clears both shared and per-user reference content chunks for the publish id, leaving
     * reference rows and dashboard content in place.
     */
    public void deletePublishedSchemaContent(String publishId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref_Cont WHERE FPUBLISHID=?", new Object[] { publishId });
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref_Cont_u WHERE FPUBLISHID=?", new Object[] { publishId });
    }

    /**
     * Clears dashboard content and shared reference content but keeps the reference rows, so
     * references can be reused when the dashboard is rewritten.
     */
    public void overwriteDeletePublishedContentByPublishId(String publishId) throws AbstractQingIntegratedException,
            SQLException {
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Content WHERE FPUBLISHID=?", new Object[]{publishId});
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref_Cont WHERE FPUBLISHID=?", new Object[] { publishId });
    }
    
    /**
     * Returns the FID of the first matching shared reference row, or null when none matches; only
     * FID is read from the selected columns.
     */
    public String getRefPK(String publishId, String refUid) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FUID, FREFTOID, FFULLPATH, FREFTYPE FROM T_QING_Pub_Dsb_Ref WHERE FPUBLISHID=? AND FUID=?",
                new Object[] { publishId,refUid }, new ResultHandler<String>() {

                    @Override
                    public String handle(ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            return rs.getString("FID");
                        }
                        return null;
                    }
                });
    }

    /**
     * Lists the FIDs of all shared references of one publish id, or an empty list when there are
     * none.
     */
    public List<String> getRefPKList(String publishId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID, FUID, FREFTOID, FFULLPATH, FREFTYPE FROM T_QING_Pub_Dsb_Ref WHERE FPUBLISHID=?",
                new Object[] { publishId }, new ResultHandler<List<String>>() {

                    @Override
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> refPKs = new ArrayList<String>(10);
                        while (rs.next()) {
                            refPKs.add(rs.getString("FID"));
                        }
                        return refPKs;
                    }
                });
    }

    /**
     * Rewrites the target of an existing reference using the same id-or-space rule as saveRefInfo.
     * The publish id is read from the map's "publishId" entry, which the loadRef* queries below
     * fill in.
     */
    public void updateRef(ReferenceMap ref) throws SQLException, AbstractQingIntegratedException {
        Object[] param = new Object[4];
        param[0] = StringUtils.isNotBlank(ref.getRefToId()) ? ref.getRefToId() : " ";
        param[1] = StringUtils.isNotBlank(ref.getRefToId()) ? " " : ref.getRefToFullPath();
        param[2] = ref.getUid();
        param[3] = ref.get("publishId");
        dbExcuter.execute("UPDATE T_QING_Pub_Dsb_REF SET FREFTOID = ?, FFULLPATH = ? WHERE FUID = ? AND FPUBLISHID = ?", param);

    }

    /**
     * Points a reference row, found by FID, at a target id and sets FFULLPATH to SQL NULL rather
     * than the single-space placeholder used elsewhere.
     */
    public void updateOutSideRef(String mapId,String fId) throws SQLException, AbstractQingIntegratedException{
        Object[] param = new Object[3];
        param[0] = mapId;
        param[1] = null;
        param[2] = fId;
        dbExcuter.execute("UPDATE T_QING_Pub_Dsb_REF SET FRefToId = ?, FFullPath = ? WHERE FId = ?", param);
    }



    /**
     * Loads path-based shared references on dashboards created by the given user. The NOT NULL and
     * != ' ' conditions keep only rows that carry a full path, and rows whose type equals the
     * refType field are dropped.
     */
    public List<ReferenceMap> loadRefList(String userId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT DSBREF.FID, FPUBLISHID, FUID, FREFTOID, FFULLPATH, FREFTYPE FROM T_QING_PUB_DSB_REF DSBREF LEFT JOIN T_QING_PUBLISH PUB ON DSBREF.FPUBLISHID=PUB.FID WHERE FCREATORID=? AND DSBREF.FFULLPATH IS NOT NULL AND DSBREF.FFULLPATH !=' ' AND DSBREF.FREFTYPE != ?",
                new Object[] { userId, refType }, new ResultHandler<List<ReferenceMap>>() {
                    @Override
                    public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
                        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
                        while (rs.next()) {
                            ReferenceMap refItem = new ReferenceMap();
                            refItem.setUid(rs.getString("FUID"));
                            refItem.setRefToFullPath(rs.getString("FFullPath"));
                            refItem.setRefType(rs.getString("FRefType"));
                            refItem.setRefToId(rs.getString("FRefToId"));
                            refItem.put("publishId",rs.getString("FPUBLISHID"));
                            refItems.add(refItem);
                        }
                        return refItems;
                    }
                });
    }

    /**
     * Collects the distinct target ids of subject references on every publish record whose FTAGID
     * equals dsbId.
     */
    public List<String> getDsbRelativeIdForExport(String dsbId) throws SQLException, AbstractQingIntegratedException {
        // This local variable shadows the refType field and holds the enum constant's name.
        String refType = RefTypeEnum.subject.name();
        String sql = "SELECT DISTINCT DSBREF.FREFTOID FROM T_QING_PUB_DSB_REF DSBREF LEFT JOIN T_QING_PUBLISH PUB ON DSBREF.FPUBLISHID = PUB.FID WHERE PUB.FTAGID = ? AND DSBREF.FREFTYPE = ?";
        Object[] param = { dsbId, refType };
        return dbExcuter.query(sql, param, new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> refToId = new ArrayList<String>(10);
                while (rs.next()) {
                    refToId.add(rs.getString("FREFTOID"));
                }
                return refToId;
            }
        });
    }

    /**
     * Counts shared reference rows whose target id equals the given name by walking the result
     * set; zero when none match.
     */
    public int getRefTimeOfImage(String imageFileName) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FID FROM T_QING_PUB_DSB_REF WHERE FRefToId = ?",
                new Object[] { imageFileName }, new ResultHandler<Integer>() {
                    @Override
                    public Integer handle(ResultSet rs) throws SQLException {
                        int refTimes = 0;
                        while (rs.next()) {
                            refTimes ++;
                        }
                        return refTimes;
                    }
                });
    }
    /**
     * Finds references to one target id on dashboards created by the given user. refType is
     * matched with LIKE, so it can carry SQL wildcards, and the creator condition in WHERE drops
     * rows whose publish record is missing.
     */
    public List<ReferenceMap> loadRefListByRefToId(String refToId, String refType,
                                        String userId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT R.FID, FUID,FRefToId,FFullPath,FRefType,FPublishId FROM T_QING_PUB_DSB_REF R left join T_QING_PUBLISH B ON R.FPUBLISHID = B.FID WHERE R.FREFTOID = ? AND R.FREFTYPE LIKE ? AND B.FCREATORID = ?",
                new Object[] {refToId, refType , userId}, new ResultHandler<List<ReferenceMap>>() {
                    @Override
                    public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
                        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
                        while (rs.next()) {
                            ReferenceMap refItem = new ReferenceMap();
                            // Each row gets its own random file key, so the keys differ between
                            // rows and between calls.
                            String fileKey = UUID.randomUUID().toString();
                            refItem.put("id", rs.getString("FID"));
                            refItem.setUid(rs.getString("FUID"));
                            refItem.setRefToFullPath(rs.getString("FFullPath"));
                            refItem.setRefType(rs.getString("FRefType"));
                            refItem.setRefToId(rs.getString("FRefToId"));
                            refItem.put("publishId",rs.getString("FPublishId"));
                            refItem.setFileKey(fileKey);
                            refItems.add(refItem);
                        }
                        return refItems;
                    }
                });
    }
    /**
     * Same as the three-argument overload but without the creator filter, so references from every
     * creator are returned.
     */
    public List<ReferenceMap> loadRefListByRefToId(String refToId, String refType) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT R.FID, FUID,FRefToId,FFullPath,FRefType,FPublishId FROM T_QING_PUB_DSB_REF R left join T_QING_PUBLISH B ON R.FPUBLISHID = B.FID WHERE R.FREFTOID = ? AND R.FREFTYPE LIKE ?",
                new Object[] {refToId, refType}, new ResultHandler<List<ReferenceMap>>() {
                    @Override
                    public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
                        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
                        while (rs.next()) {
                            ReferenceMap refItem = new ReferenceMap();
                            String fileKey = UUID.randomUUID().toString();
                            refItem.put("id", rs.getString("FID"));
                            refItem.setUid(rs.getString("FUID"));
                            refItem.setRefToFullPath(rs.getString("FFullPath"));
                            refItem.setRefType(rs.getString("FRefType"));
                            refItem.setRefToId(rs.getString("FRefToId"));
                            refItem.put("publishId",rs.getString("FPublishId"));
                            refItem.setFileKey(fileKey);
                            refItems.add(refItem);
                        }
                        return refItems;
                    }
                });
    }
    /**
     * Finds references by full path on dashboards created by the given user, using LIKE on
     * refType. The FID is not selected, so the returned maps carry no "id" entry.
     */
    public List<ReferenceMap> loadRefListByFullPath(String fullPath, String refType ,String userId) throws AbstractQingIntegratedException, SQLException{
        return dbExcuter.query("SELECT FUID,FRefToId,FFullPath,FRefType,FPublishId FROM T_QING_PUB_DSB_REF R left join T_QING_PUBLISH B ON R.FPUBLISHID = B.FID WHERE R.FFULLPATH = ? AND R.FREFTYPE LIKE ? AND B.FCREATORID = ?",
                new Object[] {fullPath , refType , userId}, new ResultHandler<List<ReferenceMap>>() {
                    @Override
                    public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
                        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
                        while (rs.next()) {
                            ReferenceMap refItem = new ReferenceMap();
                            String fileKey = UUID.randomUUID().toString();
                            refItem.setUid(rs.getString("FUID"));
                            refItem.setRefToFullPath(rs.getString("FFullPath"));
                            refItem.setRefType(rs.getString("FRefType"));
                            refItem.setRefToId(rs.getString("FRefToId"));
                            refItem.put("publishId",rs.getString("FPublishId"));
                            refItem.setFileKey(fileKey);
                            refItems.add(refItem);
                        }
                        return refItems;
                    }
                });
    }

    /**
     * Creator-independent variant of the full-path lookup, again without FID in the result.
     */
    public List<ReferenceMap>  loadRefListByFullPath(String fullPath , String refType) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FUID,FRefToId,FFullPath,FRefType,FPublishId FROM T_QING_PUB_DSB_REF R left join T_QING_PUBLISH B ON R.FPUBLISHID = B.FID WHERE R.FFULLPATH = ? AND R.FREFTYPE LIKE ?",
                new Object[] {fullPath , refType}, new ResultHandler<List<ReferenceMap>>() {
                    @Override
                    public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
                        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
                        while (rs.next()) {
                            ReferenceMap refItem = new ReferenceMap();
                            String fileKey = UUID.randomUUID().toString();
                            refItem.setUid(rs.getString("FUID"));
                            refItem.setRefToFullPath(rs.getString("FFullPath"));
                            refItem.setRefType(rs.getString("FRefType"));
                            refItem.setRefToId(rs.getString("FRefToId"));
                            refItem.put("publishId",rs.getString("FPublishId"));
                            refItem.setFileKey(fileKey);
                            refItems.add(refItem);
                        }
                        return refItems;
                    }
                });
    }

    /**
     * Deletes a single shared reference row by its FID; its content chunks, keyed by publish id
     * and uid, are not touched.
     */
    public void deleteRefById(String id) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref WHERE FID=?", new Object[] { id });
    }

    /**
     * Returns true when the shared table has at least one row for the uid and publish id; only the
     * first next() is needed.
     */
    public boolean isExistRefInfo(String refUid , String publishId) throws AbstractQingIntegratedException, SQLException{
        List<Object> params = new ArrayList<Object>();
        params.add(refUid);
        params.add(publishId);
        return dbExcuter.query("SELECT 1 FROM T_QING_Pub_Dsb_Ref WHERE FUID = ? AND FPUBLISHID = ?",params.toArray(),new ResultHandler<Boolean>(){
            @Override
            public Boolean handle(ResultSet rs) throws SQLException{
                return rs.next();
            }
        });
    }

    /**
     * Converts every shared reference row of one publish id into an OutsideReference carrying id,
     * path, type and uid.
     */
    public List<OutsideReference> loadSchemaRef(String fId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FUID,FRefToId,FFullPath,FRefType FROM T_QING_PUB_DSB_REF WHERE FPublishId = ?",
                new Object[] { fId }, new ResultHandler<List<OutsideReference>>() {
                    @Override
                    public List<OutsideReference> handle(ResultSet rs) throws SQLException {
                        List<OutsideReference> list = new ArrayList<OutsideReference>(10);
                        while (rs.next()) {
                            OutsideReference outsideRef = new OutsideReference();
                            outsideRef.setRefToId(rs.getString("FRefToId"));
                            outsideRef.setRefToFullPath(rs.getString("FFullPath"));
                            outsideRef.setRefType(rs.getString("FRefType"));
                            outsideRef.setUid(rs.getString("FUID"));
                            list.add(outsideRef);
                        }
                        return list;
                    }
                });
    }

    /**
     * Per-user counterpart of loadSchemaRef, reading the per-user reference table.
     */
    public List<OutsideReference> loadSchemaRefOfUser(String fId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FUID,FREFTOID,FFULLPATH,FREFTYPE FROM T_QING_Pub_Dsb_Ref_u WHERE FPUBLISHID = ?",
                new Object[] { fId }, new ResultHandler<List<OutsideReference>>() {
                    @Override
                    public List<OutsideReference> handle(ResultSet rs) throws SQLException {
                        List<OutsideReference> list = new ArrayList<OutsideReference>(10);
                        while (rs.next()) {
                            OutsideReference outsideRef = new OutsideReference();
                            outsideRef.setRefToId(rs.getString("FREFTOID"));
                            outsideRef.setRefToFullPath(rs.getString("FFULLPATH"));
                            outsideRef.setRefType(rs.getString("FREFTYPE"));
                            outsideRef.setUid(rs.getString("FUID"));
                            list.add(outsideRef);
                        }
                        return list;
                    }
                });
    }

    /**
     * Deletes all shared reference rows of a publish id, leaving content chunks in place.
     */
    public void deleteOuterRef(String fId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_PUB_DSB_REF WHERE FPublishId = ?", new Object[]{fId});
    }

    /**
     * Deletes all per-user reference rows of a publish id.
     */
    public void deleteOuterRefOfUser(String fId)throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref_u WHERE FPUBLISHID = ?", new Object[]{fId});
    }

    /**
     * Deletes one per-user reference row chosen by publish id and uid.
     */
    public void deleteOuterRefOfUser(String publishId,String uid)throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_Pub_Dsb_Ref_u WHERE FPUBLISHID=? AND FUID=?",
                new Object[] { publishId, uid });
    }

    /**
     * Returns FIDs of references that are still path-based, since FRefToId equals the single-space
     * placeholder, for the given path and exact type.
     */
    public List<String> loadRefListByFullPathWidthoutUserId(final String fullPath, final String refType)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FId,FUID,FRefToId,FFullPath,FRefType FROM T_QING_PUB_DSB_REF WHERE FFullPath = ? AND FRefToId =' ' AND FRefType = ?",
                new Object[] {fullPath , refType}, new ResultHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> refIds = new ArrayList<String>(10);
                        while (rs.next()) {
                            refIds.add(rs.getString("FId"));
                        }
                        return refIds;
                    }
                });
    }

    /**
     * Same UPDATE as updateOutSideRef with the arguments in the order FID then target id;
     * FFULLPATH again becomes SQL NULL.
     */
    public void updateRefToIdByRefId(String fId,String mapId) throws SQLException, AbstractQingIntegratedException {
        Object[] param = new Object[3];
        param[0] = mapId;
        param[1] = null;
        param[2] = fId;
        dbExcuter.execute("UPDATE T_QING_PUB_DSB_REF SET FRefToId = ?, FFullPath = ? WHERE FId = ?", param);
    }

    /**
     * Returns FIDs of references whose target id and type both match exactly, with no LIKE
     * matching.
     */
    public List<String> loadRefListByRefToIdAndRefType(final String refToId, final String refType)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FId, FUID,FRefToId,FFullPath,FRefType FROM T_QING_PUB_DSB_REF WHERE FRefToId = ? AND FRefType = ?",
                new Object[] { refToId, refType }, new ResultHandler<List<String>>() {
                    @Override
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> refIds = new ArrayList<String>(10);
                        while (rs.next()) {
                            refIds.add(rs.getString("FId"));
                        }
                        return refIds;
                    }
                });
    }

    /**
     * Turns a reference into a path-based one: FREFTOID gets the single-space placeholder that the
     * full-path lookups filter on, and FFULLPATH gets the new path.
     */
    public void updateRefFullPathByRefId(String fId, String mapPath) throws SQLException, AbstractQingIntegratedException {
        Object[] param = new Object[3];
        param[0] = " ";
        param[1] = mapPath;
        param[2] = fId;
        dbExcuter.execute("UPDATE T_QING_PUB_DSB_REF SET FRefToId = ?, FFullPath = ? WHERE FId = ?", param);
    }
}
