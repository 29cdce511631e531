/*
 * Data access for the dashboard references and contents attached to a timed push config, keyed by
 * source id and source type. Reference rows of T_QING_TP_DSB_REF are read into ReferenceMap
 * objects by RefListHandler. saveRefInfo inserts a reference and records its generated id on the
 * map, and updateRef then reads that id to update the same row. Contents are stored as ordered
 * chunks of at most BLOB_SIZE bytes. deleteRefAndContent removes one reference and its content,
 * while deleteAll clears everything a config holds. All SQL text comes from
 * DsbTimingPushSqlContent.
 */
package com.dornemex.bos.qing.publish.target.dsbtimingpush.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The outside references of the dashboards that timed pushes send (T_QING_TP_DSB_REF, source
 * type 6 email, 2 robot) and their contents.
 */
public class DsbTimingPushDao {

    /**
     * Chunk size in bytes. For example, 70000 bytes of content make three rows, of 32768, 32768
     * and 4464 bytes, with indexes 0, 1 and 2.
     */
    private static final int BLOB_SIZE = 32768;

    private IDBExcuter dbExcuter;

    public DsbTimingPushDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * The references of a push config, each with its row id under "FID".
     */
    public List<ReferenceMap> getRefList(String sourceId, int sourceType) throws AbstractQingIntegratedException, SQLException {
        // Here the row id is kept under "FID", while every load method below keeps it under "id".
        // updateRef reads "id", so maps returned from this method do not carry the key updateRef
        // looks up.
        return dbExcuter.query(DsbTimingPushSqlContent.SELECT_TP_DSB_REF, new Object[] { sourceId, sourceType },
                new RefListHandler("FID"));
    }

    /**
     * Points the reference row under "id" at the map's target id and full path.
     */
    public void updateRef(ReferenceMap ref) throws AbstractQingIntegratedException, SQLException {
        // The parameters are bound in this order: target id, full path, then the row id taken from
        // the "id" entry.
        dbExcuter.execute(DsbTimingPushSqlContent.UPDATE_REF_INFO,
                new Object[] { ref.getRefToId(), ref.getRefToFullPath(), ref.get("id") });
    }

    /**
     * Points the reference row at the target id, without a path.
     */
    public void updateRefToIdByRefId(Object refId, String refToId) throws AbstractQingIntegratedException, SQLException {
        // This runs the same statement as updateRef but binds null in the path position.
        dbExcuter.execute(DsbTimingPushSqlContent.UPDATE_REF_INFO, new Object[] { refToId, null, refId });
    }

    public List<ReferenceMap> loadRefListByRefToId(String refToId, String refType) throws AbstractQingIntegratedException,
            SQLException {
        // These lookups find references that point at a target. Each map keeps its row id under
        // "id", so it can be passed straight to updateRef.
        return dbExcuter.query(DsbTimingPushSqlContent.LOAD_REF_INFO_BY_REFTOID, new Object[] { refToId, refType },
                new RefListHandler("id"));
    }

    /**
     * Only references of the user's email pushes.
     */
    public List<ReferenceMap> loadRefListByRefToId(String refToId, String refType, String userId)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(DsbTimingPushSqlContent.LOAD_REF_INFO_BY_REFTOID_AND_USERID,
                new Object[] { refToId, refType, userId }, new RefListHandler("id"));
    }

    public List<ReferenceMap> loadRefListByFullPath(String fullPath, String refType) throws AbstractQingIntegratedException,
            SQLException {
        return dbExcuter.query(DsbTimingPushSqlContent.LOAD_REF_INFO_BY_FULLPATH, new Object[] { fullPath, refType },
                new RefListHandler("id"));
    }

    public List<ReferenceMap> loadRefListByFullPath(String fullPath, String refType, String userId)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(DsbTimingPushSqlContent.LOAD_REF_INFO_BY_FULLPATH_AND_USERID,
                new Object[] { fullPath, refType, userId }, new RefListHandler("id"));
    }

    public List<ReferenceMap> loadRobotPushRefListByRefToId(String refToId, String refType)
            throws AbstractQingIntegratedException, SQLException {
        // Robot pushes use their own statements, separate from the email ones above, even though
        // the parameters are the same.
        return dbExcuter.query(DsbTimingPushSqlContent.LOAD_ROBOT_PUHS_REF_INFO_BY_REFTOID, new Object[] { refToId, refType },
                new RefListHandler("id"));
    }

    /**
     * Only references of the user's robot pushes.
     */
    public List<ReferenceMap> loadRobotPushRefListByRefToId(String refToId, String refType, String userId)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(DsbTimingPushSqlContent.LOAD_ROBOT_PUHS_REF_INFO_BY_REFTOID_AND_USERID,
                new Object[] { refToId, refType, userId }, new RefListHandler("id"));
    }

    public List<ReferenceMap> loadRobotPushRefListByFullPath(String fullPath, String refType)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(DsbTimingPushSqlContent.LOAD_ROBOT_PUHS_REF_INFO_BY_FULLPATH_AND_MODILE,
                new Object[] { fullPath, refType }, new RefListHandler("id"));
    }

    public List<ReferenceMap> loadRobotPushRefListByFullPath(String fullPath, String refType, String userId)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(DsbTimingPushSqlContent.LOAD_ROBOT_PUHS_REF_INFO_BY_FULLPATH_AND_USERID_MODILE,
                new Object[] { fullPath, refType, userId }, new RefListHandler("id"));
    }

    /**
     * Saves the reference of a push config; its new row id is put under "id".
     */
    public void saveRefInfo(String sourceId, int sourceType, ReferenceMap refItem) throws AbstractQingIntegratedException,
            SQLException {
        // The id is generated before the insert so it can be bound in the insert and also handed
        // back on the map.
        String fid = dbExcuter.genStringId(DsbTimingPushSqlContent.T_QING_TP_DSB_REF);
        dbExcuter.execute(DsbTimingPushSqlContent.INSERT_TP_DSB_REF, new Object[] { fid, sourceId, sourceType, refItem.getUid(),
                refItem.getRefToId(), refItem.getRefToFullPath(), refItem.getRefType() });
        // Once "id" is set, the same map can be passed to updateRef.
        refItem.put("id", fid);
    }

    /**
     * Removes the push config's reference of the uid and its content.
     */
    public void deleteRefAndContent(String sourceId, String refUid, int sourceType) throws AbstractQingIntegratedException,
            SQLException {
        // One parameter array is bound to both deletes, so both statements take source id,
        // reference uid and source type in that order.
        Object[] params = new Object[] { sourceId, refUid, sourceType };
        dbExcuter.execute(DsbTimingPushSqlContent.DELETE_TP_DSB_REF_BY_UID, params);
        dbExcuter.execute(DsbTimingPushSqlContent.DELETE_TP_DSB_REF_CONTENT_BY_UID, params);
    }

    /**
     * Stores the dashboard content of a push config in chunks, in FCONTENTINDEX order.
     */
    public void saveContent(String sourceId, int sourceType, byte[] content) throws AbstractQingIntegratedException,
            SQLException {
        List<Object[]> params = new ArrayList<Object[]>();
        // The offset and the chunk index i advance together, and i is stored as the chunk's
        // position. Empty content adds no rows at all.
        for (int offset = 0, i = 0; offset < content.length; offset += BLOB_SIZE, i++) {
            // Every chunk is BLOB_SIZE bytes except possibly the last, which takes whatever bytes
            // remain.
            int size = Math.min(BLOB_SIZE, content.length - offset);
            // Each chunk row gets its own generated id. The bytes are passed to
            // createSqlParameterBytes as the source array plus an offset and size.
            params.add(new Object[] { dbExcuter.genStringId(DsbTimingPushSqlContent.T_QING_TP_DSB_CONTENT), sourceId, sourceType, i,
                    dbExcuter.createSqlParameterBytes(content, offset, size) });
        }
        dbExcuter.executeBatch(DsbTimingPushSqlContent.INSERT_TP_DSB_CONTENT, params);
    }

    /**
     * Removes the content, the references and their contents of a push config.
     */
    public void deleteAll(String sourceId, int sourceType) throws AbstractQingIntegratedException, SQLException {
        // All three deletes bind the same two parameters, source id then source type.
        Object[] params = new Object[] { sourceId, sourceType };
        dbExcuter.execute(DsbTimingPushSqlContent.DELETE_TP_DSB_CONTENT, params);
        dbExcuter.execute(DsbTimingPushSqlContent.DELETE_TP_DSB_REF, params);
        dbExcuter.execute(DsbTimingPushSqlContent.DELETE_TP_DSB_REF_CONT, params);
    }

    /**
     * Reads reference rows, keeping each row's id under the given key.
     */
    private static class RefListHandler implements ResultHandler<List<ReferenceMap>> {

        private final String idKey;

        RefListHandler(String idKey) {
            this.idKey = idKey;
        }

        /**
         * Every row is read. A query with no rows gives an empty list, never null.
         */
        public List<ReferenceMap> handle(ResultSet rs) throws SQLException {
            List<ReferenceMap> refs = new ArrayList<ReferenceMap>();
            while (rs.next()) {
                ReferenceMap ref = new ReferenceMap();
                // The row id is stored under the key chosen at construction, which is "FID" for
                // getRefList and "id" for every other query.
                ref.put(idKey, rs.getString("FID"));
                ref.setUid(rs.getString("FREFUID"));
                ref.setRefToId(rs.getString("FREFTOID"));
                ref.setRefToFullPath(rs.getString("FFULLPATH"));
                ref.setRefType(rs.getString("FREFTYPE"));
                refs.add(ref);
            }
            return refs;
        }
    }
}
