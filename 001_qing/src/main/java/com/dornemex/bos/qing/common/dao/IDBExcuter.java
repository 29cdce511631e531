package com.dornemex.bos.qing.common.dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Runs the program's SQL with positional binds. A java.util.Date bind is sent as a timestamp.
 */
public interface IDBExcuter {

    <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException;

    /**
     * Runs an insert, update or delete; returns the rows it changed.
     */
    int execute(String sql, Object[] params) throws SQLException;

    /**
     * Runs one statement once per row of binds.
     */
    void executeBatch(String sql, List<Object[]> params) throws SQLException;

    /**
     * A new string id for a row of the table.
     */
    String genStringId(String tableName);

    /**
     * count new string ids for rows of the table.
     */
    String[] genStringId(String tableName, int count);

    String genUUID();

    /**
     * The bind value for length bytes of content from offset.
     */
    Object createSqlParameterBytes(byte[] content, int offset, int length);
}
