/*
 * SQL templates for access analysis, visible only inside the dao package. Each template has three
 * kinds of slots: #n text placeholders spliced directly before a following condition, %s slots for
 * the TOP pair and for the ORDER BY column and direction, and ? parameters bound for the user id
 * and the two time bounds. Every operation-record template limits rows to FAPPTYPE = '0' and
 * FSOURCETYPE = '0'. Count templates use the same WHERE and join shape as their paged partners, so
 * a total matches the rows being paged. In the per-user aggregate, a user with three type-'0' rows
 * and one type-'2' row gets QING_VISIT 3, QING_EXPORT 1 and QING_TOTAL 4.
 */
package com.dornemex.bos.qing.manage.accessanalysis.dao;

/**
 * 访问分析使用的sql，#n 为待替换的过滤条件占位符
 */
class SqlConstant {

    /**
     * 根据用户id 获取用户日期范围内的操作记录总数
     */
    public static final String QUERY_OPERATIONRECORD_COUNT_BY_USERANDPUBLISH =
            "SELECT COUNT(1) AS ACCESS_COUNT"
            + " FROM T_QING_OPERATION_RECORD"
            + "  WHERE #1 #2 FUSERID = ?"
            + " AND (FOPERATIONTIME BETWEEN ? AND ?)"
            + " AND FAPPTYPE = '0'"
            + " AND FSOURCETYPE = '0' ";

    /**
     * 根据用户id 获取用户日期范围内的操作记录 有分页排序
     */
    public static final String QUERY_OPERATIONRECORD_BY_USERANDPUBLISH =
            "SELECT TOP %s,%s R.FOPERATIONTIME AS OPERATIONTIME, R.FOPERATIONTYPE "
            + "FROM T_QING_OPERATION_RECORD R "
            + "WHERE #1 #2 R.FUSERID = ? "
            + "AND (R.FOPERATIONTIME BETWEEN ? AND ?) "
            + "AND FAPPTYPE = '0' "
            + "AND FSOURCETYPE = '0' "
            + "ORDER BY %s %s";

    /**
     * Counts operation records in the time range whose FSOURCEID matches an FID from
     * T_QING_PUBLISH filtered by #3. It mirrors QUERY_OPERATIONRECORD_SHOW_USER, so it gives that
     * page's total. It counts record rows, not distinct spreadsheets: one spreadsheet opened five
     * times adds 5. #1 and #2 sit directly before "(FOPERATIONTIME", so each inserted condition
     * must end in a connector such as AND. If both are replaced with empty text, the WHERE starts
     * with the time condition. Two ? parameters are bound: start time, then end time.
     */
    public static final String QUERY_OPERATIONRECORD_COUNT =
            "SELECT COUNT(1) AS ACCESS_COUNT"
            + " FROM"
            + "  ("
            + " SELECT FSOURCEID "
            + "   FROM T_QING_OPERATION_RECORD "
            + "   WHERE #1 #2 (FOPERATIONTIME BETWEEN ? AND ?) "
            + "AND FAPPTYPE = '0'"
            + "    AND FSOURCETYPE = '0'"
            + "  ) R"
            + " INNER JOIN"
            + "  ("
            + " SELECT FID"
            + "    FROM T_QING_PUBLISH"
            + "    #3 "
            + " ) P ON R.FSOURCEID = P.FID ";

        /**
     * 配合上面sql 按用户展示前端有分页排序
     */
    public static final String QUERY_OPERATIONRECORD_SHOW_USER =
            "SELECT TOP %s,%s R.FSOURCEID, R.FOPERATIONTIME AS OPERATIONTIME, R.FOPERATIONTYPE, R.FUSERID"
            + " FROM"
            + "  ("
            + " SELECT FSOURCEID, FOPERATIONTIME, FOPERATIONTYPE, FUSERID"
            + "    FROM T_QING_OPERATION_RECORD "
            + "   WHERE #1 #2 (FOPERATIONTIME BETWEEN ? AND ?) "
            + "AND FAPPTYPE = '0'"
            + "    AND FSOURCETYPE = '0'"
            + "  ) R"
            + " INNER JOIN"
            + "  ("
            + " SELECT FID"
            + "    FROM T_QING_PUBLISH"
            + "    #3 "
            + " ) P ON R.FSOURCEID = P.FID"
            + " ORDER BY %s %s";

    /**
     * 按电子表格展示用户的操作记录，有分页排序
     */
    public static final String QUERY_OPERATIONRECORD_SHOW_SOURCE =
            "SELECT QOR.FSOURCEID, QOR.OPERATIONTIME, QOR.FOPERATIONTYPE, QOR.FNAME, QOR.FTYPE, QOR.FPATH, QOR.FCREATORID, QTN.FLAPPNAME, QTN.FLAPPNAMERULE, QTN.FEMAILNAMERULE "
                    + "FROM  ("
                    + " SELECT TOP %s,%s R.FSOURCEID, R.FOPERATIONTIME AS OPERATIONTIME, R.FOPERATIONTYPE, P.FNAME, P.FTYPE, P.FPATH, P.FCREATORID"
                    + "    FROM "
                    + "   ("
                    + " SELECT FSOURCEID, FOPERATIONTIME, FOPERATIONTYPE"
                    + "      FROM T_QING_OPERATION_RECORD"
                    + "      WHERE #1 FUSERID = ? AND (FOPERATIONTIME BETWEEN ? AND ?)"
                    + " AND FAPPTYPE = '0'"
                    + "      AND FSOURCETYPE = '0'"
                    + "    ) R"
                    + " INNER JOIN"
                    + "    ("
                    + " SELECT FID, FNAME, FTYPE, FPATH, FCREATORID"
                    + "      FROM T_QING_PUBLISH"
                    + "      #2 "
                    + "   ) P ON R.FSOURCEID = P.FID "
                    + "  ORDER BY %s %s"
                    + "  ) QOR"
                    + " LEFT JOIN"
                    + "  ("
                    + " SELECT EL.FPUBLISHID, NULL FLAPPNAME, NULL FLAPPNAMERULE, EC.FNAMERULE AS FEMAILNAMERULE"
                    + "    FROM T_QING_PUB_EMAIL_CONF EC LEFT JOIN T_QING_PUB_EMAIL_SEND_LOG EL ON EC.FID = EL.FCONFIGID"
                    + "    WHERE EL.FPUBLISHID IS NOT NULL AND EL.FPUBLISHID != ' '"
                    + "    UNION ALL"
                    + "   SELECT LR.FPUBLISHID, LC.FNAME AS FLAPPNAME, LC.FNAMERULE AS FLAPPNAMERULE, NULL FEMAILNAMERULE"
                    + "    FROM T_QING_PUSH_CONFIG_INFO LC LEFT JOIN T_QING_PUSH_RECORD LR ON LC.FID = LR.FCONFIGID"
                    + "    WHERE LR.FPUBLISHID IS NOT NULL AND LR.FPUBLISHID != ' '"
                    + "  ) QTN ON QOR.FSOURCEID = QTN.FPUBLISHID "
                    + "ORDER BY %s %s";

    /**
     * 按用户聚合的操作次数的用户总数
     */
    public static final String QUERY_NUMBEROFOPERATIONS_COUNT_BY_AGGUSER =
            "SELECT COUNT(1) AS ACCESS_COUNT"
            + "  FROM"
            + "  ("
            + " SELECT R.FUSERID "
            + "  FROM"
            + "  ("
            + " SELECT FSOURCEID, FUSERID"
            + "     FROM T_QING_OPERATION_RECORD"
            + "     WHERE #1 (FOPERATIONTIME BETWEEN ? AND ?) AND FOPERATIONTYPE != '1'"
            + "     AND FAPPTYPE = '0' AND FSOURCETYPE = '0'"
            + "   ) R"
            + " INNER JOIN"
            + "   ("
            + " SELECT FID"
            + "     FROM T_QING_PUBLISH "
            + "     #2 "
            + "  ) P ON R.FSOURCEID = P.FID "
            + "  GROUP BY R.FUSERID"
            + "  ) R";

    /**
     * 按用户聚合的各类操作次数，有分页排序
     */
    public static final String QUERY_NUMBEROFOPERATIONS_BY_AGGUSER =
            "SELECT TOP %s,%s R.FUSERID, COUNT(CASE WHEN FOPERATIONTYPE = '0' THEN 1 ELSE NULL END) AS QING_VISIT,"
            + " COUNT(CASE WHEN FOPERATIONTYPE = '2' THEN 1 ELSE NULL END) AS QING_EXPORT,"
            + " COUNT(CASE WHEN FOPERATIONTYPE = '3' THEN 1 ELSE NULL END) AS QING_PRINT,"
            + " COUNT(CASE WHEN FOPERATIONTYPE = '4' THEN 1 ELSE NULL END) AS QING_PUBLISH,"
            + " COUNT(CASE WHEN FOPERATIONTYPE = '5' THEN 1 ELSE NULL END) AS QING_PUSH,"
            + " COUNT(CASE WHEN FOPERATIONTYPE != '1' THEN 1 ELSE NULL END) AS QING_TOTAL"
            + " FROM"
            + "   ("
            + " SELECT FSOURCEID, FUSERID, FOPERATIONTYPE"
            + "    FROM T_QING_OPERATION_RECORD"
            + "    WHERE #1 (FOPERATIONTIME BETWEEN ? AND ?) AND FOPERATIONTYPE != '1'"
            + "    AND FAPPTYPE = '0' AND FSOURCETYPE = '0'"
            + "  ) R"
            + " INNER JOIN"
            + "  ("
            + " SELECT FID"
            + "    FROM T_QING_PUBLISH "
            + "   #2 "
            + " ) P ON R.FSOURCEID = P.FID "
            + " GROUP BY R.FUSERID"
            + " ORDER BY %s %s";

    /**
     * 查询发送邮件的电子表格id
     */
    public static final String QUERY_EMAIL_LOG_PUBLISHID =
            "SELECT EL.FPUBLISHID"
            + " FROM T_QING_PUB_EMAIL_CONF EC"
            + " LEFT JOIN T_QING_PUB_EMAIL_SEND_LOG EL ON EL.FCONFIGID = EC.FID"
            + " WHERE #1 EL.FPUBLISHID IS NOT NULL AND EL.FPUBLISHID != ' '";

    /**
     * 查询发送分发的电子表格id
     */
    public static final String QUERY_LAPP_LOG_PUBLISHID =
            "SELECT PR.FPUBLISHID"
            + " FROM T_QING_PUSH_CONFIG_INFO PC"
            + " LEFT JOIN T_QING_PUSH_RECORD PR ON PC.FID = PR.FCONFIGID"
            + " WHERE #1 PR.FPUBLISHID IS NOT NULL AND PR.FPUBLISHID != ' '";

}
