/*
 * Stores, reads and removes the schema bytes of an email push config, keyed by config id. Each
 * method runs one SQL statement through the executor and opens no transaction. A caller that
 * replaces a schema with a delete followed by a save must therefore provide the transaction
 * itself.
 */
package com.dornemex.bos.qing.publish.target.email.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The model schema an email push config sends, one row of T_QING_PUB_EMAIL_SCHEMA per config.
 */
public class EmailSchemaContentDao {

    private IDBExcuter dbExcuter;

    public EmailSchemaContentDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void saveSchema(String configId, byte[] content) throws AbstractQingIntegratedException, SQLException {
        // Inserts unconditionally with a newly generated row id, so to replace a config's schema
        // the caller deletes first.
        dbExcuter.execute("INSERT INTO T_QING_PUB_EMAIL_SCHEMA (FID, FCONFIGID, FCONTENT) VALUES (?, ?, ?)",
                new Object[] { dbExcuter.genStringId("T_QING_PUB_EMAIL_SCHEMA"), configId, content });
    }

    /**
     * The stored schema, or null when the config has none.
     */
    public byte[] loadSchema(String configId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query("SELECT FCONTENT FROM T_QING_PUB_EMAIL_SCHEMA WHERE FCONFIGID = ?", new Object[] { configId },
                new ResultHandler<byte[]>() {
                    public byte[] handle(ResultSet rs) throws SQLException {
                        // Reads only the first matching row; when no row matches, the result is
                        // null.
                        return rs.next() ? rs.getBytes("FCONTENT") : null;
                    }
                });
    }

    public void deleteSchema(String configId) throws AbstractQingIntegratedException, SQLException {
        // Removes every row of the config; it is a no-op when there is none.
        dbExcuter.execute("DELETE FROM T_QING_PUB_EMAIL_SCHEMA WHERE FCONFIGID = ?", new Object[] { configId });
    }
}
