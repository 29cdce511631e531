/*
 * Reads and writes stored schemas through the injected IDBExcuter, which runs each statement and
 * maps result sets through ResultHandler callbacks. A schema's content is a serialized ModelBook
 * split into 32 KB chunks keyed by schema id and index, and it is rejoined by ordering on that
 * index. Its outside references are stored one row each. Relation rows in T_QING_SARELATION link
 * schemas to users and carry each user's own default flag, which several queries join on.
 * deleteSchemaByBizTag clears relation rows before calling deleteSchemaContent, which removes the
 * content, the references and the schema row.
 */
package com.dornemex.bos.qing.schema.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;
import com.dornemex.bos.qing.schema.model.SchemaBO;
import com.dornemex.bos.qing.schema.model.SchemaRefType;
import com.dornemex.bos.qing.util.ModelBookUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored schemas: the schema rows (T_QING_SASCHEMA), their content in chunks
 * (T_QING_SASCHEMA_CONTENT) and their outside references (T_QING_SASCHEMA_REF).
 */
public class SchemaManageDao {

    /**
     * Chunk size in bytes, 32768. Content of 70000 bytes becomes chunks 0, 1 and 2 of 32768, 32768
     * and 4464 bytes.
     */
    private static final int BLOB_SIZE = 32 * 1024;

    /**
     * Runs every statement of this DAO. Nothing here opens or commits a transaction, so grouping
     * several calls into one unit is left to the caller.
     */
    private IDBExcuter dbExcuter;

    public SchemaManageDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Inserts the schema row of a business object (e.g. a publish).
     */
    public void insertSchema(String schemaId, String bizTag, String schemaName, SchemaAttrVO schemaAttr) throws SQLException {
        // This overload leaves FSCHEMATYPE out of the insert and stores the attribute's default
        // flag as the schema's own FISDEFAULT. No content is written here.
        dbExcuter.execute("INSERT INTO T_QING_SASCHEMA (FID, FBIZTAG, FSCHEMANAME, FSOURCE, FISDEFAULT) VALUES (?, ?, ?, ?, ?)",
                new Object[] { schemaId, bizTag, schemaName, schemaAttr.getSource(), schemaAttr.IsDefault() });
    }

    /**
     * The schema row, or null when there is none.
     */
    public SchemaBO findSchemaById(String schemaId) throws SQLException {
        return dbExcuter.query("SELECT FID, FSCHEMANAME, FSOURCE FROM T_QING_SASCHEMA WHERE FID = ?", new Object[] { schemaId },
                new ResultHandler<SchemaBO>() {
                    public SchemaBO handle(ResultSet rs) throws SQLException {
                        // Only the first matching row is read; an id with no row gives null rather
                        // than an exception.
                        if (!rs.next()) {
                            return null;
                        }
                        SchemaBO schemaBO = new SchemaBO();
                        schemaBO.setfId(rs.getString("FID"));
                        schemaBO.setSchemaName(rs.getString("FSCHEMANAME"));
                        schemaBO.setSource(rs.getInt("FSOURCE"));
                        return schemaBO;
                    }
                });
    }

    /**
     * The ids of the schemas of a business object, its default schema first.
     */
    public List<String> loadSchemaIdsByBizTag(String bizTag) throws SQLException {
        // FISDEFAULT DESC puts true flags before false ones; the order among rows sharing a flag
        // is left to the database.
        return dbExcuter.query("SELECT FID FROM T_QING_SASCHEMA WHERE FBIZTAG = ? ORDER BY FISDEFAULT DESC", new Object[] { bizTag },
                new ResultHandler<List<String>>() {
                    public List<String> handle(ResultSet rs) throws SQLException {
                        List<String> schemaIds = new ArrayList<String>();
                        while (rs.next()) {
                            schemaIds.add(rs.getString("FID"));
                        }
                        return schemaIds;
                    }
                });
    }

    /**
     * Stores the book as the schema's content, in chunks, with the outside references it holds.
     */
    public void insertSchemaContentAndRef(String schemaId, ModelBook modelBook) throws SQLException {
        // Serializes the whole book into one array, which the loop below slices by offset and
        // length.
        byte[] content = ModelBookUtil.toByte(modelBook);
        List<Object[]> chunks = new ArrayList<Object[]>();
        // The offset advances by BLOB_SIZE and the index by one, so FINDEX numbers the chunks 0,
        // 1, 2 in content order. Math.min gives the last chunk only the remaining length. Empty
        // content adds no chunk.
        for (int offset = 0, index = 0; offset < content.length; offset += BLOB_SIZE, index++) {
            chunks.add(new Object[] { schemaId, index,
                    dbExcuter.createSqlParameterBytes(content, offset, Math.min(BLOB_SIZE, content.length - offset)) });
        }
        dbExcuter.executeBatch("INSERT INTO T_QING_SASCHEMA_CONTENT (FSCHEMAID, FINDEX, FCONTENT) VALUES (?, ?, ?)", chunks);
        List<Object[]> refs = new ArrayList<Object[]>();
        // Adds one row per reference returned by pickReferences, each with a fresh id from
        // genStringId.
        for (OutsideReference ref : modelBook.pickReferences()) {
            // Exactly one of FREFTOID and FFULLPATH is filled: the id when it is not blank,
            // otherwise the full path. The other column is stored as null.
            boolean byId = StringUtils.isNotBlank(ref.getRefToId());
            // SchemaRefType.valueOf takes the reference's type name and throws
            // IllegalArgumentException for a name that is not a constant. That ends the method
            // after the content batch has already run.
            refs.add(new Object[] { dbExcuter.genStringId("T_QING_SASCHEMA_REF"), schemaId, ref.getUid(),
                    byId ? ref.getRefToId() : null, byId ? null : ref.getRefToFullPath(),
                    SchemaRefType.valueOf(ref.getRefType()).toPersistance() });
        }
        dbExcuter.executeBatch("INSERT INTO T_QING_SASCHEMA_REF (FID, FSCHEMAID, FUID, FREFTOID, FFULLPATH, FREFTYPE)"
                + " VALUES (?, ?, ?, ?, ?, ?)", refs);
    }

    /**
     * The schema's content rejoined from its chunks; empty when it has none.
     */
    public byte[] loadSchemaContent(String schemaId) throws SQLException {
        // ORDER BY FINDEX restores the chunks in the order the inserts numbered them; without it
        // the bytes could be rejoined out of order.
        return dbExcuter.query("SELECT FCONTENT FROM T_QING_SASCHEMA_CONTENT WHERE FSCHEMAID = ? ORDER BY FINDEX",
                new Object[] { schemaId }, new ResultHandler<byte[]>() {
                    public byte[] handle(ResultSet rs) throws SQLException {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        while (rs.next()) {
                            byte[] chunk = rs.getBytes("FCONTENT");
                            content.write(chunk, 0, chunk.length);
                        }
                        // No rows gives an empty array, not null.
                        return content.toByteArray();
                    }
                });
    }

    /**
     * Removes the schema's content, its references and its row.
     */
    public void deleteSchemaContent(String schemaId) throws SQLException {
        // The three deletes share one parameter array because each filters only on the schema id.
        Object[] params = new Object[] { schemaId };
        // Content and reference rows are removed before the schema row they belong to. Relation
        // rows are not touched here; deleteSchemaByBizTag removes them first.
        dbExcuter.execute("DELETE FROM T_QING_SASCHEMA_CONTENT WHERE FSCHEMAID = ?", params);
        dbExcuter.execute("DELETE FROM T_QING_SASCHEMA_REF WHERE FSCHEMAID = ?", params);
        dbExcuter.execute("DELETE FROM T_QING_SASCHEMA WHERE FID = ?", params);
    }

    /**
     * The schemas of a business object that the user holds (T_QING_SARELATION).
     */
    public List<SchemaBO> loadSchemaAttrs(String bizTag, String userId) throws SQLException {
        // The inner join keeps only schemas that have a relation row for this user; the relation's
        // default flag is not read.
        return dbExcuter.query("SELECT S.FID, S.FSCHEMANAME, S.FSOURCE FROM T_QING_SASCHEMA S"
                + " INNER JOIN T_QING_SARELATION R ON R.FSCHEMAID = S.FID WHERE S.FBIZTAG = ? AND R.FUSERID = ?",
                new Object[] { bizTag, userId }, new ResultHandler<List<SchemaBO>>() {
                    public List<SchemaBO> handle(ResultSet rs) throws SQLException {
                        List<SchemaBO> schemaBOs = new ArrayList<SchemaBO>();
                        while (rs.next()) {
                            SchemaBO schemaBO = new SchemaBO();
                            schemaBO.setfId(rs.getString("FID"));
                            schemaBO.setSchemaName(rs.getString("FSCHEMANAME"));
                            schemaBO.setSource(rs.getInt("FSOURCE"));
                            schemaBOs.add(schemaBO);
                        }
                        return schemaBOs;
                    }
                });
    }

    /**
     * The outside references stored with the schema.
     */
    public List<OutsideReference> loadSchemaRef(String schemaId) throws SQLException {
        // Rows come back in no set order, and a column left null at insert comes back null.
        return dbExcuter.query("SELECT FUID, FREFTOID, FFULLPATH, FREFTYPE FROM T_QING_SASCHEMA_REF WHERE FSCHEMAID = ?",
                new Object[] { schemaId }, new ResultHandler<List<OutsideReference>>() {
                    public List<OutsideReference> handle(ResultSet rs) throws SQLException {
                        List<OutsideReference> refs = new ArrayList<OutsideReference>();
                        while (rs.next()) {
                            OutsideReference ref = new OutsideReference();
                            ref.setUid(rs.getString("FUID"));
                            ref.setRefToId(rs.getString("FREFTOID"));
                            ref.setRefToFullPath(rs.getString("FFULLPATH"));
                            // FREFTYPE holds the persisted code and is read back as an int.
                            // getSchemaRefType maps it back, and name() restores the type name the
                            // inserts passed to valueOf.
                            ref.setRefType(SchemaRefType.getSchemaRefType(rs.getInt("FREFTYPE")).name());
                            refs.add(ref);
                        }
                        return refs;
                    }
                });
    }

    /**
     * The id of the schema of the business object and source that the user chose as default, or
     * null.
     */
    public String getDefaultUserSchemaId(String bizTag, String userId, int source) throws SQLException {
        // R.FISDEFAULT is the user's own choice on the relation row, not the schema's flag. When
        // several rows match, only the first is returned.
        return dbExcuter.query("SELECT S.FID FROM T_QING_SASCHEMA S INNER JOIN T_QING_SARELATION R ON R.FSCHEMAID = S.FID"
                + " WHERE S.FBIZTAG = ? AND R.FUSERID = ? AND S.FSOURCE = ? AND R.FISDEFAULT = ?",
                new Object[] { bizTag, userId, source, Boolean.TRUE }, new ResultHandler<String>() {
                    public String handle(ResultSet rs) throws SQLException {
                        return rs.next() ? rs.getString("FID") : null;
                    }
                });
    }

    /**
     * Removes every schema of the business object with its content, references and user
     * relations.
     */
    public void deleteSchemaByBizTag(String bizTag) throws SQLException {
        // The id list is fully loaded before any delete runs, so the deletes cannot disturb the
        // query's result.
        for (String schemaId : loadSchemaIdsByBizTag(bizTag)) {
            // Relations go first; deleteSchemaContent then clears the content, the references and
            // the schema row.
            dbExcuter.execute("DELETE FROM T_QING_SARELATION WHERE FSCHEMAID = ?", new Object[] { schemaId });
            deleteSchemaContent(schemaId);
        }
    }

    /**
     * Whether the user has a schema of the name, type and source on the business object.
     */
    public boolean isNameExist(String schemaName, String bizTag, String userId, int source, int schemaType)
            throws AbstractQingIntegratedException, SQLException {
        // Unlike the other lookups, this also filters on FSCHEMATYPE, so the same name under
        // another type or source does not count.
        return dbExcuter.query("SELECT S.FID FROM T_QING_SASCHEMA S INNER JOIN T_QING_SARELATION R ON R.FSCHEMAID = S.FID"
                + " WHERE S.FSCHEMANAME = ? AND S.FBIZTAG = ? AND R.FUSERID = ? AND S.FSOURCE = ? AND S.FSCHEMATYPE = ?",
                new Object[] { schemaName, bizTag, userId, source, schemaType }, new ResultHandler<Boolean>() {
                    public Boolean handle(ResultSet rs) throws SQLException {
                        // Any matching row means true; the number of matches is not checked.
                        return rs.next();
                    }
                });
    }

    /**
     * Stores one outside reference of the schema: by id when it has one, else by full path.
     */
    public void saveSchemaRef(OutsideReference ref, String schemaId) throws AbstractQingIntegratedException, SQLException {
        // Uses the same rule as the batch in insertSchemaContentAndRef: the id when it is not
        // blank, else the full path, with the type name passed through SchemaRefType.valueOf.
        boolean byId = StringUtils.isNotBlank(ref.getRefToId());
        dbExcuter.execute("INSERT INTO T_QING_SASCHEMA_REF (FID, FSCHEMAID, FUID, FREFTOID, FFULLPATH, FREFTYPE) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] { dbExcuter.genStringId("T_QING_SASCHEMA_REF"), schemaId, ref.getUid(), byId ? ref.getRefToId() : null,
                byId ? null : ref.getRefToFullPath(), SchemaRefType.valueOf(ref.getRefType()).toPersistance() });
    }

    /**
     * Stores the schema row and its content in chunks.
     */
    public void insertSchema(SchemaBO schemaBO, byte[] content) throws AbstractQingIntegratedException, SQLException {
        // This overload also writes FSCHEMATYPE, which isNameExist and getSchemaByBiztag read. The
        // bean's default flag becomes the schema's own FISDEFAULT.
        dbExcuter.execute("INSERT INTO T_QING_SASCHEMA (FID, FBIZTAG, FSCHEMANAME, FSOURCE, FISDEFAULT, FSCHEMATYPE) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] { schemaBO.getfId(), schemaBO.getBizTag(), schemaBO.getSchemaName(), schemaBO.getSource(),
                schemaBO.IsDefault(), schemaBO.getSchemaType() });
        List<Object[]> chunks = new ArrayList<Object[]>();
        // Uses the same chunking as insertSchemaContentAndRef, keyed by the bean's id; empty
        // content inserts no chunk row.
        for (int offset = 0, index = 0; offset < content.length; offset += BLOB_SIZE, index++) {
            chunks.add(new Object[] { schemaBO.getfId(), index,
                    dbExcuter.createSqlParameterBytes(content, offset, Math.min(BLOB_SIZE, content.length - offset)) });
        }
        dbExcuter.executeBatch("INSERT INTO T_QING_SASCHEMA_CONTENT (FSCHEMAID, FINDEX, FCONTENT) VALUES (?, ?, ?)", chunks);
    }

    /**
     * Gives the schema to its user, as the user's default when it is one.
     */
    public void insertSchemaRelation(SchemaBO schemaBO) throws AbstractQingIntegratedException, SQLException {
        // Reuses schemaBO.IsDefault, so one bean passed to both inserts sets the schema's flag and
        // this user's default choice alike.
        dbExcuter.execute("INSERT INTO T_QING_SARELATION (FID, FSCHEMAID, FUSERID, FISDEFAULT) VALUES (?, ?, ?, ?)",
                new Object[] { dbExcuter.genStringId("T_QING_SARELATION"), schemaBO.getfId(), schemaBO.getUserId(), schemaBO.IsDefault() });
    }

    /**
     * The user's schemas on the business object, each marked default as the user chose.
     */
    public ArrayList<SchemaBO> getSchemaByBiztag(final String bizTag, final String userId)
            throws AbstractQingIntegratedException, SQLException {
        // bizTag and userId are final because the anonymous handler reads them to fill fields the
        // query does not select.
        return dbExcuter.query("SELECT S.FID, S.FSCHEMANAME, S.FSOURCE, S.FSCHEMATYPE, R.FISDEFAULT FROM T_QING_SASCHEMA S"
                + " INNER JOIN T_QING_SARELATION R ON R.FSCHEMAID = S.FID WHERE S.FBIZTAG = ? AND R.FUSERID = ? ORDER BY S.FSCHEMANAME",
                new Object[] { bizTag, userId }, new ResultHandler<ArrayList<SchemaBO>>() {
                    public ArrayList<SchemaBO> handle(ResultSet rs) throws SQLException {
                        ArrayList<SchemaBO> schemas = new ArrayList<SchemaBO>();
                        while (rs.next()) {
                            SchemaBO schemaBO = new SchemaBO();
                            schemaBO.setfId(rs.getString("FID"));
                            schemaBO.setSchemaName(rs.getString("FSCHEMANAME"));
                            schemaBO.setSource(rs.getInt("FSOURCE"));
                            schemaBO.setSchemaType(rs.getInt("FSCHEMATYPE"));
                            // The default flag comes from the user's relation row, not from the
                            // schema row.
                            schemaBO.setIsDefault(rs.getBoolean("FISDEFAULT"));
                            schemaBO.setBizTag(bizTag);
                            schemaBO.setUserId(userId);
                            schemas.add(schemaBO);
                        }
                        return schemas;
                    }
                });
    }
}
