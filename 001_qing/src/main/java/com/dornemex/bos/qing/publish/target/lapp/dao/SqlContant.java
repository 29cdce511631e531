package com.dornemex.bos.qing.publish.target.lapp.dao;

/**
 * SQL text of the light-app push DAO; values are bound as parameters.
 */
class SqlContant {

    /**
     * A user's push records of one config, newest first, with error code and message and the
     * summed size of each record's publish files (NULL when it has none). Binds: config id, user
     * id.
     */
    static final String LOAD_PUSH_RECORD_AND_ALL_INFO_BY_CONFIGID_USERID = "SELECT TQPR.FID, TQPR.FNAME, TQPR.FPUSHTIME, TQPR.FANALYSISID, TQPR.FCONFIGID, TQPR.FPUBLISHID, "
            + " TQPR.FERRORCODE, TQPR.FERRORMESSAGE, SUM(TQFR.FFILESIZE) SUMFILESIZE "
            + " FROM "
            + "   ( SELECT TQPR.FID, TQPR.FNAME, TQPR.FPUSHTIME, TQPR.FANALYSISID, TQPR.FCONFIGID, TQPR.FPUBLISHID, TQPR.FERRORCODE, TQPR.FERRORMESSAGE"
            + "         FROM T_QING_PUSH_RECORD TQPR"
            + "         WHERE TQPR.FCONFIGID = ? AND TQPR.FUSERID = ? ) TQPR"
            + "    LEFT JOIN T_QING_FILE_RESOURCE TQFR ON TQPR.FPUBLISHID = TQFR.FFROMID "
            + " GROUP BY TQPR.FID, TQPR.FNAME, TQPR.FPUSHTIME, TQPR.FANALYSISID, TQPR.FCONFIGID, TQPR.FPUBLISHID, TQPR.FERRORCODE, TQPR.FERRORMESSAGE "
            + " ORDER BY TQPR.FPUSHTIME DESC ";

    private SqlContant() {
    }
}
