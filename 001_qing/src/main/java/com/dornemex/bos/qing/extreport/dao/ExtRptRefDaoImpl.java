/*
 * Counts the external report references that name a given target id, running one parameterised
 * COUNT query through the shared executor.
 */
package com.dornemex.bos.qing.extreport.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The outside references of external reports (T_QING_EXTRPT_REF).
 */
public class ExtRptRefDaoImpl {

    private IDBExcuter dbExcuter;

    public ExtRptRefDaoImpl(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * How many external report references point at the target.
     */
    public int refTime(String refToId) throws SQLException {
        // The count column is aliased as FCOUNT so the handler can read it by name.
        return dbExcuter.query("SELECT COUNT(*) AS FCOUNT FROM T_QING_EXTRPT_REF WHERE FREFTOID = ?", new Object[] { refToId },
                new ResultHandler<Integer>() {
                    public Integer handle(ResultSet rs) throws SQLException {
                        // A COUNT query returns one row, so the 0 is only a fallback for an empty
                        // result.
                        return rs.next() ? rs.getInt("FCOUNT") : 0;
                    }
                });
    }
}
