package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.oplog.IOpLogConstant;
import com.dornemex.bos.qing.oplog.model.OpLogBO;

import java.sql.SQLException;
import java.util.Date;

/**
 * Writes operation-log entries as rows of T_QING_OP_LOG, on the executor the start hands it.
 */
public class OpLogUtil {

    private static IDBExcuter dbExcuter;

    private OpLogUtil() {
    }

    public static void setDbExcuter(IDBExcuter excuter) {
        dbExcuter = excuter;
    }

    /**
     * Records the entry for the current user: its scene and its description, the parameter
     * template followed by the folder text, with each "$param" filled in turn. A failed write is
     * logged, not thrown.
     */
    public static void addLog(OpLogBO opLogBO) {
        IOpLogConstant constant = opLogBO.getOpLogConstant();
        String desc = constant.getParamsDesc() + constant.getDirDesc();
        for (String param : opLogBO.getParams()) {
            int at = desc.indexOf("$param");
            if (at >= 0) {
                desc = desc.substring(0, at) + param + desc.substring(at + "$param".length());
            }
        }
        QingContext context = QingContext.getCurrent();
        try {
            dbExcuter.execute("INSERT INTO T_QING_OP_LOG (FID, FUSERID, FACTION, FSCENE, FDESC, FTIME) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[] { dbExcuter.genStringId("T_QING_OP_LOG"), context == null ? null : context.getUserId(),
                    opLogBO.getAction().name(), constant.getLogScene(), desc, new Date() });
        } catch (SQLException e) {
            LogUtil.error("operation log not written", e);
        }
    }
}
