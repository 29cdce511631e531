/*
 * Holds the SQL text for resource statistics. Each template mixes three kinds of slot:
 * String.format %s markers for the TOP pair and for the ORDER BY column and direction, JDBC ?
 * binds that all take a user id, and a '#1' or '#' marker in the WHERE clause that must be
 * replaced before the text is valid SQL. Because the %s values are formatted into the text rather
 * than bound, they become part of the statement as given.
 */
package com.dornemex.bos.qing.manage.resourcestatistics.dao;

import com.dornemex.bos.qing.manage.resourcestatistics.model.ResourceColumnEnum;

public class SqlConstant {

	/**
	 * Yields one row per user found in any of four tables, with LEFT JOINs and ISNULL turning a
	 * missing source into 0. SUBJECTNUM counts themes with FTYPE '0' and DSBNUM those with FTYPE
	 * '1'. PUSHCONFIGNUM sums push-config and email-config counts through UNION ALL. Example: 2
	 * type-0 themes, 1 type-1 theme, 3 publishes, 1 push config and 2 email configs give 2, 1, 3,
	 * 3 and TOTAL 9.
	 */
	public static final String QUERY_RESOURCE_STASTICS =
				"SELECT " +
				"   TOP %s,%s " +
				"	FUI.FUSERID , " +
				"	ISNULL(QT.FSUBJECT, 0) AS SUBJECTNUM  , " +
				"	ISNULL(QT.FDSB, 0) AS DSBNUM  , " +
				"	ISNULL(QP.FPUBLISH, 0) AS PUBLISHNUM  , " +
				"	ISNULL(FFS.FSUM, 0) AS PUSHCONFIGNUM  , " +
				"   (ISNULL(QT.FSUBJECT, 0) + ISNULL(QT.FDSB, 0) + ISNULL(QP.FPUBLISH, 0) + ISNULL(FFS.FSUM, 0)) as TOTAL " +
				"FROM " +
				"(SELECT FUSERID FROM (SELECT FUSERID FROM T_QING_THEME " +
				" UNION SELECT FCREATORID FROM T_QING_PUBLISH " +
				" UNION SELECT FUSERID FROM T_QING_PUSH_CONFIG_INFO " +
				" UNION SELECT FUSERID FROM T_QING_PUB_EMAIL_CONF " +
				") FAUI WHERE #1 ) FUI " +
				"LEFT JOIN " +
				"(SELECT " +
				"	FUSERID , " +
				"	COUNT(CASE WHEN FTYPE='0' THEN 1 ELSE NULL END) AS FSUBJECT , " +
				"	COUNT(CASE WHEN FTYPE='1' THEN 1 ELSE NULL END) AS FDSB " +
				"FROM T_QING_THEME " +
				"	GROUP BY FUSERID) QT ON QT.FUSERID = FUI.FUSERID " +
				" LEFT JOIN " +
				"	 (SELECT FCREATORID AS FUSERID , " +
				"	COUNT(FID) AS FPUBLISH " +
				"FROM " +
				"	T_QING_PUBLISH " +
				" WHERE FSOURCE != 'extreport' " +
				"   AND FTYPE != '6' AND FTYPE != '2' OR (FTYPE = '2' AND FPATH = 'lightapp')" +
				"	GROUP BY FCREATORID) QP ON " +
				"	QP.FUSERID  = FUI.FUSERID" +
				" LEFT JOIN  (SELECT FUSERID , " +
				"   SUM(SUM1) AS FSUM FROM " +
				"(SELECT FUSERID , " +
				"	COUNT(FID) AS SUM1 " +
				"FROM T_QING_PUSH_CONFIG_INFO " +
				"	GROUP BY FUSERID " +
				"UNION ALL " +
				"SELECT FUSERID , " +
				"   COUNT(FID) AS SUM1 " +
				"FROM " +
				"	T_QING_PUB_EMAIL_CONF " +
				"   GROUP BY FUSERID) FPC " +
				"   GROUP BY FUSERID) FFS ON " +
				"   FFS.FUSERID = FUI.FUSERID" +
				" ORDER BY %s %s ";

    /**
     * UNION removes duplicates, so this counts distinct user ids over the same four tables as the
     * main query, giving its row total for paging.
     */
    public static final String COUNT_RESOURCE_STASTICS =
            "SELECT COUNT(1) RESOURCE_COUNT FROM (SELECT FUSERID FROM T_QING_THEME " +
                    " UNION SELECT FCREATORID FROM T_QING_PUBLISH" +
                    " UNION SELECT FUSERID FROM T_QING_PUSH_CONFIG_INFO" +
                    " UNION SELECT FUSERID FROM T_QING_PUB_EMAIL_CONF) FAUI WHERE # ";

    /**
     * The LEFT JOIN keeps themes that have no group, and FPATH is null for those. The single ? is
     * the user id.
     */
    public static final String QUERY_SUBJECT_INFO="SELECT TOP %s,%s T.FUSERID AS FUSERID ,G.FNAME AS FPATH,T.FNAME AS FNAME,T.FCREATEDATE AS FCREATETIME " +
            "FROM (T_QING_THEME T LEFT JOIN T_QING_THEME_GROUP G ON T.FTHEMEGROUPID = G.FID) " +
            "WHERE T.FTYPE = '0' AND T.FUSERID = ? ORDER BY %s %s";

    /**
     * Same shape as the subject query but restricted to FTYPE '1'.
     */
    public static final String QUERY_DSB_INFO="SELECT TOP %s,%s T.FUSERID AS FUSERID ,G.FNAME AS FPATH,T.FNAME AS FNAME,T.FCREATEDATE AS FCREATETIME " +
            "FROM (T_QING_THEME T LEFT JOIN T_QING_THEME_GROUP G ON T.FTHEMEGROUPID = G.FID) " +
            "WHERE T.FTYPE = '1' AND T.FUSERID = ? ORDER BY %s %s";

	/**
	 * The whole publish filter is in parentheses, so the creator restriction applies to both OR
	 * branches.
	 */
	public static final String QUERY_PUBLISH_INFO="SELECT TOP %s,%s FID, FCREATORID ,FNAME ,FCREATETIME ,FPATH ,FTYPE AS FTYPE FROM T_QING_PUBLISH T WHERE (FSOURCE != 'extreport' AND FTYPE != '6' AND FTYPE != '2'  " +
			"OR (FTYPE = '2' AND FPATH = 'lightapp')) AND FCREATORID = ? ORDER BY %s %s";

	/**
	 * Both ? binds take the same user id. Rows are tagged '2' for push config and '6' for email
	 * config. Only push-config rows fill FNAME and only email-config rows fill FNAMERULE; the
	 * other column is null.
	 */
	public static final String QUERY_PUSH_CONFIG = "SELECT TOP %s,%s FUSERID,FCREATETIME,FNAME,FNAMERULE,FTYPE FROM ((SELECT FUSERID,FCREATETIME,FNAME AS FNAME,null AS FNAMERULE,'2' AS FTYPE FROM T_QING_PUSH_CONFIG_INFO"
			+ " WHERE FUSERID = ?)UNION ALL "
			+ " (SELECT FUSERID,FCREATETIME,null AS FNAME ,FNAMERULE AS FNAMERULE,'6' AS FTYPE FROM T_QING_PUB_EMAIL_CONF"
			+ " WHERE FUSERID = ?)) F ORDER BY %s %s";

	/**
	 * Joins publishes, push and email configs, and type '0' or '1' themes into one page, with the
	 * ResourceColumnEnum name written into FSOURCE to mark each row's origin. The four ? binds all
	 * take the user id, in order: publish, push config, email config, theme. Branches that lack an
	 * FID or FPATH fill it with null. Sorting applies to the combined derived table HBC.
	 */
	public static final String QUERY_ALL_TYPE= "SELECT TOP %s,%s FID,FUSERID,FPATH,FNAME,FCREATETIME,FTYPE,FNAMERULE,FSOURCE FROM ((SELECT FID, FCREATORID as FUSERID,FPATH,FNAME,FCREATETIME,FTYPE AS FTYPE,null as FNAMERULE,'"
	                            + ResourceColumnEnum.publish+"'AS FSOURCE "
	                            + "   FROM T_QING_PUBLISH WHERE FCREATORID = ? AND (FSOURCE != 'extreport' AND FTYPE != '6' AND FTYPE != '2'  "
	                            + "OR (FTYPE = '2' AND FPATH = 'lightapp')))"
	                            + "UNION ALL (SELECT null as FID ,FUSERID,null as FPATH,FNAME,FCREATETIME,FTYPE,FNAMERULE,'"
	                            + ResourceColumnEnum.pushConfig+"'AS FSOURCE "
	                            + "   FROM "
	                            + "        ((SELECT null as FID,FUSERID,null as FPATH,FNAME AS FNAME,FCREATETIME,'2' AS FTYPE,null AS FNAMERULE FROM T_QING_PUSH_CONFIG_INFO "
	                            + "          WHERE FUSERID = ? )       "
	                            + "         UNION ALL "
	                            + "         (SELECT null as FID,FUSERID,null as FPATH,null AS FNAME ,FCREATETIME,'6' AS FTYPE ,FNAMERULE AS FNAMERULE FROM T_QING_PUB_EMAIL_CONF "
	                            + "          WHERE FUSERID = ?)) A)"
                            +"UNION ALl"
	                         +"(SELECT  null as FID,T.FUSERID AS FUSERID ,G.FNAME AS FPATH,T.FNAME AS FNAME,T.FCREATEDATE AS FCREATETIME,FTYPE AS FTYPE,null as FNAMERULE ,'"
	                         + ResourceColumnEnum.subOrdsb + "'AS FSOURCE " 
                            + "   FROM (T_QING_THEME T LEFT JOIN T_QING_THEME_GROUP G ON T.FTHEMEGROUPID = G.FID) " 
	                    	+ "    WHERE (T.FTYPE = '0' or T.FTYPE = '1') AND T.FUSERID = ?))"
	                         + " HBC ORDER BY %s %s";
}
