package com.dornemex.bos.qing.schema.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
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

    private static final int BLOB_SIZE = 32 * 1024;

    private IDBExcuter dbExcuter;

    public SchemaManageDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * Inserts the schema row of a business object (e.g. a publish).
     */
    public void insertSchema(String schemaId, String bizTag, String schemaName, SchemaAttrVO schemaAttr) throws SQLException {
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
        byte[] content = ModelBookUtil.toByte(modelBook);
        List<Object[]> chunks = new ArrayList<Object[]>();
        for (int offset = 0, index = 0; offset < content.length; offset += BLOB_SIZE, index++) {
            chunks.add(new Object[] { schemaId, index,
                    dbExcuter.createSqlParameterBytes(content, offset, Math.min(BLOB_SIZE, content.length - offset)) });
        }
        dbExcuter.executeBatch("INSERT INTO T_QING_SASCHEMA_CONTENT (FSCHEMAID, FINDEX, FCONTENT) VALUES (?, ?, ?)", chunks);
        List<Object[]> refs = new ArrayList<Object[]>();
        for (OutsideReference ref : modelBook.pickReferences()) {
            boolean byId = StringUtils.isNotBlank(ref.getRefToId());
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
        return dbExcuter.query("SELECT FCONTENT FROM T_QING_SASCHEMA_CONTENT WHERE FSCHEMAID = ? ORDER BY FINDEX",
                new Object[] { schemaId }, new ResultHandler<byte[]>() {
                    public byte[] handle(ResultSet rs) throws SQLException {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        while (rs.next()) {
                            byte[] chunk = rs.getBytes("FCONTENT");
                            content.write(chunk, 0, chunk.length);
                        }
                        return content.toByteArray();
                    }
                });
    }

    /**
     * Removes the schema's content, its references and its row.
     */
    public void deleteSchemaContent(String schemaId) throws SQLException {
        Object[] params = new Object[] { schemaId };
        dbExcuter.execute("DELETE FROM T_QING_SASCHEMA_CONTENT WHERE FSCHEMAID = ?", params);
        dbExcuter.execute("DELETE FROM T_QING_SASCHEMA_REF WHERE FSCHEMAID = ?", params);
        dbExcuter.execute("DELETE FROM T_QING_SASCHEMA WHERE FID = ?", params);
    }
}
