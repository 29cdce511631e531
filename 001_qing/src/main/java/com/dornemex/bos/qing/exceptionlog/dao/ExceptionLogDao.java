/*
 * Writes and removes exception log rows through the shared executor, with one row per logged
 * failure and removal by business record and kind together.
 */
package com.dornemex.bos.qing.exceptionlog.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLog;
import com.dornemex.bos.qing.exceptionlog.model.ExceptionLogBizTypeEnum;

import java.sql.SQLException;
import java.util.Date;

/**
 * Exception logs, rows of T_QING_EXCEPTION_LOG keyed by business record and kind.
 */
public class ExceptionLogDao {

    private IDBExcuter dbExcuter;

    public ExceptionLogDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void insert(ExceptionLog exceptionLog) throws SQLException {
        // The row id comes from the executor for this table, the kind is stored as the enum
        // constant's name, and FCREATETIME is the server clock at insert; a null kind throws
        // NullPointerException before the statement runs.
        dbExcuter.execute("INSERT INTO T_QING_EXCEPTION_LOG (FID, FBIZID, FBIZTYPE, FERRORCODE, FMESSAGE, FDETAIL, FCREATETIME)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { dbExcuter.genStringId("T_QING_EXCEPTION_LOG"),
                exceptionLog.getBizId(), exceptionLog.getBizTypeEnum().name(), exceptionLog.getErrorCode(),
                exceptionLog.getMessage(), exceptionLog.getDetail(), new Date() });
    }

    public void delete(String bizId, ExceptionLogBizTypeEnum bizType) throws SQLException {
        // Removes every row of that record and kind, so zero, one or many rows may go.
        dbExcuter.execute("DELETE FROM T_QING_EXCEPTION_LOG WHERE FBIZID = ? AND FBIZTYPE = ?", new Object[] { bizId, bizType.name() });
    }
}
