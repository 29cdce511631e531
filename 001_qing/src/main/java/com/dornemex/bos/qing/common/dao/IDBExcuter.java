package com.dornemex.bos.qing.common.dao;

import java.sql.SQLException;

/**
 * Runs the program's SQL with positional binds. A java.util.Date bind is sent as a timestamp.
 */
public interface IDBExcuter {

    <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws SQLException;
}
