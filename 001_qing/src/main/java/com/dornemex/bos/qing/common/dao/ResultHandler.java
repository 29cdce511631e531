package com.dornemex.bos.qing.common.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Turns the rows of one query into the caller's result.
 */
public interface ResultHandler<T> {

    T handle(ResultSet rs) throws SQLException;
}
