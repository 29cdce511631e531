/*
 * Persists the references held by a workbench across three tables: one row per reference in
 * T_QING_WB_REF, plus byte payloads split into rows of at most 32768 bytes in T_QING_WB_REF_EXT
 * and, per integer version, in T_QING_WB_REF_CONTENT. Rows are linked by workbench id and
 * reference uid. Reading maps reference rows into ReferenceMap or OutsideReference objects and
 * rejoins payload chunks in index order. Writing inserts a reference row, hands its generated id
 * back to the caller's map, and batch-inserts payload chunks. Deletion can target one reference
 * with all its data, one content version, or every reference row of a workbench.
 */
package com.dornemex.bos.qing.workbench.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.workbench.model.ReferenceMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WorkbenchReferenceDao {
    private static final String T_QING_WB_Ref = "T_QING_WB_REF";

    private static final String T_QING_WB_REF_EXT = "T_QING_WB_REF_EXT";

    private static final String T_QING_WB_Ref_Content = "T_QING_WB_REF_CONTENT";

    public static final int SCHEMA_BIZ_VERSION = -1;

    public static final int SCHEMA_GPT_VERSION = 0;

    public static final int SCHEMA_MODIFIED_VERSION = 1;

    /**
     * Despite the name, this statement also filters by FUID, so it removes a single reference of
     * the workbench.
     */
    private static final String DELETE_WORKBENCH_REF_BY_WORKBENCHID = "DELETE FROM " + T_QING_WB_Ref
            + " WHERE FWORKBENCHID=? AND FUID=?";

    private static final String DELETE_SCHEMA_REF = "DELETE FROM " + T_QING_WB_Ref
            + " WHERE FWORKBENCHID=?";

    private static final String INSERT_WORKBENCH_REF = "INSERT INTO " + T_QING_WB_Ref
            + " (FID,FUID,FWORKBENCHID,FREFTOID,FFULLPATH,FREFTYPE)" + " VALUES(?,?,?,?,?,?)";

    private static final String LIST_WORKBENCH_REF = "SELECT FID,FWORKBENCHID,FUID,FREFTOID,FFULLPATH,FREFTYPE"
            + " FROM " + T_QING_WB_Ref + " WHERE FWORKBENCHID=?";

    private static final String SELECT_WORKBENCH_REF = "SELECT FID,FWORKBENCHID,FUID,FREFTOID,FFULLPATH,FREFTYPE"
            + " FROM " + T_QING_WB_Ref + " WHERE FWORKBENCHID=? AND FUID=?";

    public static final String LOAD_SCHEMA_REF = "SELECT FUID,FREFTOID,FFULLPATH,FREFTYPE FROM "
            + T_QING_WB_Ref + " WHERE FWORKBENCHID = ?";

    private static final String DELETE_WORKBENCH_REF_EXT_BY_FWORKBENCHID = "DELETE FROM " + T_QING_WB_REF_EXT
            + " WHERE FWORKBENCHID=? AND FREFUID=?";

    private static final String INSERT_WORKBENCH_REF_EXT = "INSERT INTO " + T_QING_WB_REF_EXT
            + " (FID,FREFUID,FEXTINDEX,FEXT,FWORKBENCHID) VALUES(?,?,?,?,?)";

    private static final String LOAD_EXT_INFO = "SELECT FEXT,FEXTINDEX FROM " + T_QING_WB_REF_EXT
            + " WHERE FREFUID=? AND FWORKBENCHID=? ORDER BY FEXTINDEX ASC";

    private static final String DELETE_WORKBENCH_REF_CONTENT_BY_FWORKBENCHID = "DELETE FROM "
            + T_QING_WB_Ref_Content + " WHERE FWORKBENCHID=? AND FREFUID=?";

    private static final String DELETE_WORKBENCH_REF_CONTENT_BY_FWORKBENCHID_AND_VERSION = "DELETE FROM "
            + T_QING_WB_Ref_Content + " WHERE FWORKBENCHID=? AND FREFUID=? AND FVERSION=?";

    private static final String INSERT_WORKBENCH_REF_CONTENT = "INSERT INTO "
            + T_QING_WB_Ref_Content
            + " (FID,FREFUID,FCONTENTINDEX,FCONTENT,FWORKBENCHID,FVERSION) VALUES(?,?,?,?,?,?)";

    private static final String LOAD_SCHEMA_CONTENT = "SELECT FCONTENT,FCONTENTINDEX FROM "
            + T_QING_WB_Ref_Content
            + " WHERE FREFUID=? AND FWORKBENCHID=? AND FVERSION=? ORDER BY FCONTENTINDEX ASC";

    /**
     * This is the shared executor for every query, update and batch; the class keeps no other
     * state.
     */
    private IDBExcuter dbExcuter;

    public WorkbenchReferenceDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @SuppressWarnings("unchecked")
    public List<ReferenceMap> getRefList(String workbenchId) throws AbstractQingIntegratedException, SQLException {

        return dbExcuter.query(LIST_WORKBENCH_REF, new Object[] { workbenchId },
                new ResultHandler<List<ReferenceMap>>() {
                    public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
                        // fileKey and outerRefKey are fresh random UUIDs on each call, not stored
                        // columns, so loading the same row twice yields different keys; only "id"
                        // carries the stored FID.
                        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(10);
                        while (rs.next()) {
                            ReferenceMap refItem = new ReferenceMap();
                            String fileKey = UUID.randomUUID().toString();
                            String outerRefKey = UUID.randomUUID().toString();
                            refItem.put("id", rs.getString("FID"));
                            refItem.put("outerRefKey", outerRefKey);
                            refItem.setUid(rs.getString("FUID"));
                            // Labels such as FFullPath differ in case from the SELECT list, which
                            // works because JDBC matches column labels case-insensitively.
                            refItem.setRefToFullPath(rs.getString("FFullPath"));
                            refItem.setRefType(rs.getString("FRefType"));
                            refItem.setRefToId(rs.getString("FRefToId"));
                            refItem.setFileKey(fileKey);
                            refItems.add(refItem);
                        }
                        return refItems;
                    }
                });
    }

    public ReferenceMap getRefMap(String workbenchId, String uid) throws AbstractQingIntegratedException,
            SQLException {
        return dbExcuter.query(SELECT_WORKBENCH_REF, new Object[] { workbenchId, uid },
                new ResultHandler<ReferenceMap>() {
                    public ReferenceMap handle(ResultSet rs) throws SQLException {

                        // Only the first matching row is read, and no match returns null.
                        if (rs.next()) {
                            ReferenceMap refItem = new ReferenceMap();
                            String fileKey = UUID.randomUUID().toString();
                            String outerRefKey = UUID.randomUUID().toString();
                            refItem.put("id", rs.getString("FID"));
                            refItem.put("outerRefKey", outerRefKey);
                            refItem.setUid(rs.getString("FUID"));
                            refItem.setRefToFullPath(rs.getString("FFullPath"));
                            refItem.setRefType(rs.getString("FRefType"));
                            refItem.setRefToId(rs.getString("FRefToId"));
                            refItem.setFileKey(fileKey);
                            return refItem;
                        }
                        return null;
                    }
                });
    }

    /**
     * The argument is matched against FWORKBENCHID, so this returns every reference of one
     * workbench as OutsideReference objects, without the id and generated keys that getRefList
     * adds.
     */
    @SuppressWarnings("unchecked")
    public List<OutsideReference> loadSchemaRef(String fId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(LOAD_SCHEMA_REF, new Object[] { fId },
                new ResultHandler<List<OutsideReference>>() {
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

    public void saveRefInfo(String workbenchId, ReferenceMap refItem) throws AbstractQingIntegratedException,
            SQLException {

        Object[] param = new Object[6];
        String fId = dbExcuter.genUUID();
        param[0] = fId;
        param[1] = refItem.getUid();
        param[2] = workbenchId;
        // Exactly one of FREFTOID and FFULLPATH carries the real value. A blank refToId stores a
        // single space as the id and keeps the full path; otherwise the id is stored and the path
        // becomes a single space. For example, refToId "" with path "a/b" is stored as (" ",
        // "a/b").
        param[3] = StringUtils.isBlank(refItem.getRefToId()) ? " " : refItem.getRefToId();
        param[4] = StringUtils.isBlank(refItem.getRefToId()) ? refItem.getRefToFullPath() : " ";
        param[5] = refItem.getRefType();

        dbExcuter.execute(INSERT_WORKBENCH_REF, param);
        // The generated FID is written back as the map's ref key only after the insert returns; if
        // execute throws, the map keeps its previous key.
        refItem.setRefKey(fId);
    }

    /**
     * Removes every reference row of the workbench with this id, but leaves its ext and content
     * rows in place.
     */
    public void deleteOuterRef(String fId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(DELETE_SCHEMA_REF, new Object[] { fId });
    }

    public void deleteWorkbenchRef(String workbenchId, String uid) throws AbstractQingIntegratedException,
            SQLException {
        // Reference and ext rows are deleted first, then the content rows of all versions for this
        // uid.
        deleteWorkbenchReferenceMap(workbenchId, uid);
        deleteWorkbenchRefContent(workbenchId, uid);
    }

    public void deleteWorkbenchReferenceMap(String workbenchId, String uid) throws AbstractQingIntegratedException,
            SQLException {
        dbExcuter.execute(DELETE_WORKBENCH_REF_BY_WORKBENCHID, new Object[] { workbenchId, uid });
        // Ext rows carry the reference uid in FREFUID, so they are removed together with the
        // reference row.
        dbExcuter.execute(DELETE_WORKBENCH_REF_EXT_BY_FWORKBENCHID, new Object[] { workbenchId, uid });
    }

    /**
     * Only the content rows of the given version are removed; other versions of the same reference
     * stay.
     */
    public void deleteWorkbenchRefContentByVersion(String workbenchId, String uid, int version) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(DELETE_WORKBENCH_REF_CONTENT_BY_FWORKBENCHID_AND_VERSION, new Object[] { workbenchId, uid, version });
    }

    private void deleteWorkbenchRefContent(String workbenchId, String uid) throws AbstractQingIntegratedException,
            SQLException {
        dbExcuter.execute(DELETE_WORKBENCH_REF_CONTENT_BY_FWORKBENCHID, new Object[] { workbenchId, uid });
    }

    public byte[] loadSchemaContent(String workbenchId, String refUid, int version) throws AbstractQingIntegratedException, SQLException {
        // The parameters follow the placeholder order of LOAD_SCHEMA_CONTENT: uid, workbench id,
        // then version.
        return dbExcuter.query(LOAD_SCHEMA_CONTENT, new Object[] { refUid, workbenchId, version },
                new ResultHandler<byte[]>() {
                    public byte[] handle(ResultSet rs) throws SQLException {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        int iCurrentIdx = 0;
                        while (rs.next()) {
                            try {
                                // This uses the same rejoin rule as the other loaders. Rows sorted
                                // by FCONTENTINDEX are appended while their index is not below the
                                // count already appended, so a duplicated index is skipped and
                                // null chunks are ignored. No rows give an empty array, not null.
                                if (iCurrentIdx <= rs.getInt("FCONTENTINDEX") && rs.getBytes("FCONTENT") != null) {
                                    os.write(rs.getBytes("FCONTENT"));
                                    iCurrentIdx++;
                                }
                            } catch (IOException e) {
                                LogUtil.error(e.getMessage(), e);
                            }
                        }
                        return os.toByteArray();
                    }
                });
    }

    public void saveRefSchemaContent(String workbenchId, ReferenceMap refItem, int version, byte[] content) throws AbstractQingIntegratedException, SQLException {
        int length = content.length;
        // Rows are only added here, so existing rows for the same uid and version stay;
        // deleteWorkbenchRefContentByVersion is the shown way to clear them. An empty array writes
        // nothing.
        if (length > 0) {
            // content is stored in rows of at most 32768 bytes each
            int count = length % 32768 == 0 ? length / 32768 : length
                    / 32768 + 1;
            int contentSize = 0;
            int offset = 0;

            List<Object[]> params = new ArrayList();
            for (int i = 0; i < count; i++) {
                // Example: 32768 bytes gives count 1 and one full chunk, while 32769 bytes gives
                // count 2, with chunks of 32768 bytes and 1 byte.
                contentSize = Math.min(length - i * 32768, 32768);
                Object[] param = new Object[6];
                param[0] = this.dbExcuter.genUUID();
                param[1] = refItem.getUid();
                // The array order matches the INSERT column list: FID, FREFUID, FCONTENTINDEX,
                // FCONTENT, FWORKBENCHID, FVERSION.
                param[2] = i;
                param[3] = this.dbExcuter.createSqlParameterBytes(content, offset, contentSize);
                param[4] = workbenchId;
                param[5] = version;
                offset += contentSize;
                params.add(param);
            }

            this.dbExcuter.executeBatch(INSERT_WORKBENCH_REF_CONTENT, params);
        }
    }

    public byte[] loadExtContent(String workbenchId, String refUid) throws AbstractQingIntegratedException,
            SQLException {
        // The parameters follow LOAD_EXT_INFO: uid first, then workbench id. Ext rows have no
        // version, so all of them for the reference are joined.
        return dbExcuter.query(LOAD_EXT_INFO, new Object[] { refUid, workbenchId },
                new ResultHandler<byte[]>() {
                    public byte[] handle(ResultSet rs) throws SQLException {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        int iCurrentIdx = 0;
                        while (rs.next()) {
                            try {
                                // This is the same skip rule as in loadSchemaContent, keyed on
                                // FEXTINDEX; a failed write is logged and that chunk is dropped.
                                if (iCurrentIdx <= rs.getInt("FEXTINDEX") && rs.getBytes("FEXT") != null) {
                                    os.write(rs.getBytes("FEXT"));
                                    iCurrentIdx++;
                                }
                            } catch (IOException e) {
                                LogUtil.error(e.getMessage(), e);
                            }
                        }
                        return os.toByteArray();
                    }
                });
    }

    public void saveRefExtContent(String workbenchId, ReferenceMap refItem, byte[] content) throws AbstractQingIntegratedException, SQLException {
        int length = content.length;
        // The chunking is the same as in saveRefSchemaContent but with five parameters and no
        // version. An empty array writes nothing, and existing ext rows are not removed here.
        if (length > 0) {
            // content is stored in rows of at most 32768 bytes each
            int count = length % 32768 == 0 ? length / 32768 : length
                    / 32768 + 1;
            int contentSize = 0;
            int offset = 0;

            List<Object[]> params = new ArrayList();
            for (int i = 0; i < count; i++) {
                contentSize = Math.min(length - i * 32768, 32768);
                Object[] param = new Object[5];
                param[0] = this.dbExcuter.genUUID();
                param[1] = refItem.getUid();
                param[2] = i;
                param[3] = this.dbExcuter.createSqlParameterBytes(content, offset, contentSize);
                // FWORKBENCHID comes last here, matching the column order of
                // INSERT_WORKBENCH_REF_EXT.
                param[4] = workbenchId;
                offset += contentSize;
                params.add(param);
            }

            this.dbExcuter.executeBatch(INSERT_WORKBENCH_REF_EXT, params);
        }
    }

}
