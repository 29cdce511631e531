/*
 * Holds the parameterized SQL text for the dashboard data-access code in this package. It covers
 * three kinds of rows: a dashboard's content split into indexed chunks, its reference rows, and
 * the chunked content stored for each reference. Every chunk query sorts by content index, so the
 * caller rebuilds the text by joining the rows in the order returned. Matching reference queries
 * read the published and tp tables by publish id or source id, and they return the same column
 * shape as the dashboard queries.
 */
package com.dornemex.bos.qing.dashboard.dao;

class SqlContant {
	
	
	/**
	 * Removes every content chunk of one dashboard; the only parameter is the dashboard id.
	 */
	public static final String DELETE_DASHBOARD_CONTENT_BY_DSBID = "DELETE FROM T_QING_Dsb_Content WHERE FDsbID=?";
	public static final String INSERT_DASHBOARD_CONTENT = "INSERT INTO T_QING_Dsb_Content (FID,FDsbID,FContentIndex,FContent) VALUES(?,?,?,?)";
	/**
	 * Narrower than DELETE_ALL_DASHBOARD_REF_BY_DSBID: it only removes the rows whose uid matches
	 * inside that dashboard, with parameters bound as dashboard id, then uid.
	 */
	public static final String DELETE_DASHBOARD_REF_BY_DSBID = "DELETE FROM " +
			"T_QING_Dsb_REF WHERE FDSBID=? AND FUID=?";
	/**
	 * Binds six values in order: row id, uid, dashboard id, target id, full path and reference
	 * type.
	 */
	public static final String INSERT_DASHBOARD_REF = "INSERT INTO T_QING_Dsb_REF (FID,FUID,FDsbID,FRefToID,FFullPath,FRefType) VALUES(?,?,?,?,?,?)";
	public static final String DELETE_DASHBOARD_REF_CONTENT_BY_DSBID = "DELETE FROM " +
			"T_QING_Dsb_REF_CONTENT WHERE FDSBID=? AND FREFUID=?";
	public static final String INSERT_DASHBOARD_REF_CONTENT = "INSERT " +
			"INTO T_QING_Dsb_REF_CONTENT (FID,FRefUID,FContentIndex,FContent,FDSBID) VALUES(?,?,?,?,?)";
	/**
	 * DISTINCT returns each target id once, even when the dashboard references it several times
	 * with the given type.
	 */
	public static final String SELECT_DSB_RETALIVE_THEME = "SELECT DISTINCT " +
			"FREFTOID FROM T_QING_DSB_REF WHERE FDSBID = ? AND FREFTYPE = ?";
	/**
	 * Ascending index order is the order in which the caller must join the FCONTENT pieces to
	 * rebuild the whole content.
	 */
	public static final String LOAD_DASHBOARD_CONTENT = "SELECT FCONTENT FROM T_QING_Dsb_Content" +
			" WHERE FDSBID=? ORDER BY FCONTENTINDEX ASC";
	public static final String LOAD_SCHEMA_CONTENT = "SELECT FCONTENT FROM T_QING_Dsb_Ref_Content " +
			"WHERE FREFUID=? AND FDSBID=? ORDER BY FCONTENTINDEX ASC";
	public static final String LOAD_PUB_SCHEMA_CONTENT = "SELECT FCONTENT FROM t_qing_pub_dsb_ref_cont "
			+ "WHERE FREFUID=? AND FPUBLISHID=? ORDER BY FCONTENTINDEX ASC";
	public static final String LOAD_TP_SCHEMA_CONTENT = "SELECT FCONTENT FROM t_qing_tp_dsb_ref_cont "
			+ "WHERE FREFUID = ? and FSOURCEID = ? ORDER BY FCONTENTINDEX ASC";
	public static final String SELECT_DASHBOARD_REF = "SELECT FID, FUID," +
			"FRefToId,FFullPath,FRefType  FROM T_QING_Dsb_Ref WHERE FDSBID=?";
	/**
	 * Returns the same five columns as SELECT_DASHBOARD_REF, but it is keyed by publish id instead
	 * of dashboard id.
	 */
	public static final String SELECT_PUB_DASHBOARD_REF = "SELECT FID, FUID,"
			+ "FRefToId,FFullPath,FRefType  FROM T_QING_PUB_DSB_REF where FPUBLISHID = ?"; 
	
	/**
	 * FREFUID is aliased to FUID, so tp rows come back under the same column name as the other
	 * reference queries.
	 */
	public static final String SELECT_TP_DASHBOARD_REF = "SELECT FID,FREFUID AS FUID,"
			+ "FRefToId,FFullPath,FRefType  FROM t_qing_tp_dsb_ref where fsourceid =?";
	
	public static final String SELECT_DASHBOARD_REF_BY_UID_AND_DSBID= "SELECT" +
			" FID, FUID,FRefToId,FFullPath,FRefType  FROM T_QING_Dsb_Ref " +
			"WHERE FDSBID=? AND FUID = ?";
	public static final String DELETE_ALL_DASHBOARD_REF_BY_DSBID = "DELETE FROM " +
			"T_QING_Dsb_REF WHERE FDSBID=?";
	public static final String DELETE_ALL_DASHBOARD_REF_CONTENT_BY_DSBID = "DELETE" +
			" FROM T_QING_Dsb_REF_CONTENT WHERE FDSBID=? ";
	public static final String UPDATE_REF_INFO = "UPDATE T_QING_Dsb_REF SET " +
			"FREFTOID = ?, FFULLPATH = ? WHERE FUID = ? AND FDSBID = ?";
	/**
	 * The WHERE clause tests theme.FUserId, so references with no matching theme drop out despite
	 * the left join. A blank path here means a single space. Parameters are the user id, then the
	 * reference type to exclude.
	 */
	public static final String LOAD_FULLPATH_NOT_NULL_REF = "SELECT FUID,FRefToId," +
			"FFullPath,FRefType,FDsbId FROM T_QING_Dsb_Ref DSBREF left join T_QING_Theme theme " +
			"on DSBREF.FDsbId = theme.FId WHERE theme.FUserId=? AND " +
			"DSBREF.FFullPath is not null AND DSBREF.FFullPath !=' ' AND DSBREF.FRefType != ?";
	public static final String LOAD_IMAGE_REF_TIMES = "SELECT FID FROM T_QING_Dsb_REF " +
			"WHERE FRefToId = ?";
	/**
	 * FRefType uses LIKE, so the second parameter may hold wildcard patterns. Parameters are the
	 * target id, the type pattern and the user id.
	 */
	public static final String LOAD_REF_INFO_BY_REFTOID_AND_USERID = "SELECT R.FID,FUID,FRefToId,FFullPath,FRefType,FDsbId " +
			"FROM T_QING_Dsb_REF R left join T_QING_THEME TH ON R.FDsbId = TH.FID " +
			"WHERE R.FRefToId = ? AND R.FRefType LIKE ? AND TH.FUserId = ?";
	/**
	 * Without a user condition, the left join keeps every matching reference, whether or not a
	 * theme row exists.
	 */
	public static final String LOAD_REF_INFO_BY_REFTOID = "SELECT R.FID,FUID,FRefToId" +
			",FFullPath,FRefType,FDsbId FROM T_QING_Dsb_REF R left join T_QING_THEME TH " +
			"ON R.FDsbId = TH.FID WHERE R.FRefToId = ? AND R.FRefType LIKE ?";
	public static final String LOAD_REF_INFO_BY_FULLPATH_AND_USERID = "SELECT FUID,FRefToId,FFullPath,FRefType,FDsbId " +
			"FROM T_QING_Dsb_REF R left join T_QING_THEME TH ON R.FDsbId = TH.FID " +
			"WHERE R.FFullPath = ? AND R.FRefType LIKE ? AND TH.FUserId = ?";
	public static final String LOAD_REF_INFO_BY_FULLPATH = "SELECT FUID,FRefToId,FFullPath,FRefType,FDsbId " +
			"FROM T_QING_Dsb_REF R left join T_QING_THEME TH ON R.FDsbId = TH.FID " +
			"WHERE R.FFullPath = ? AND R.FRefType LIKE ?";
	public static final String LOAD_SCHEMA_REF = "SELECT FUID,FRefToId,FFullPath,FRefType " +
			"FROM T_QING_Dsb_Ref WHERE FDsbId = ?";	
	public static final String LOAD_PUB_SCHEMA_REF = "SELECT FUID,FRefToId,FFullPath,FRefType " +
			"FROM T_QING_PUB_DSB_REF WHERE fpublishid = ?";
	public static final String LOAD_TP_SCHEMA_REF = "SELECT FREFUID AS FUID,FREFTOID,FFULLPATH,FREFTYPE "
			+ "FROM T_QING_TP_DSB_REF WHERE fsourceid=?";
	public static final String DELETE_SCHEMA_REF = "DELETE FROM T_QING_Dsb_Ref WHERE FDSBID = ?";
	
	/**
	 * Addresses one reference by its own FID rather than by uid and dashboard, and sets its target
	 * and path.
	 */
	public static final String UPDATE_OUT_SIDEREF_INFO = "UPDATE T_QING_Dsb_REF SET " +
			"FRefToId = ?, FFullPath = ? WHERE FID = ?";
	
	/**
	 * Matches references of an exact type whose target id is a single space, across all users.
	 */
	public static final String LOAD_REF_INFO_BY_FULLPATH_AND_WIDTHOUT_USERID = "SELECT FId,FUID,FRefToId,FFullPath,FRefType,FDsbId " +
			"FROM T_QING_Dsb_REF WHERE FFullPath = ? AND FRefToId =' ' AND FRefType = ?";
	
	public static final String UPDATE_REF_REFTOID_BY_ID = "UPDATE T_QING_Dsb_REF SET FRefToId = ?, FFullPath = ? WHERE FId = ?";
	
	public static final String LOAD_REF_INFO_BY_REFTOID_AND_REFTYPE = "SELECT FId, FUID,FRefToId,FFullPath,FRefType,FDsbId " +
		"FROM T_QING_Dsb_REF WHERE FRefToId = ? AND FRefType = ?";
		
	/**
	 * Same statement text as UPDATE_REF_REFTOID_BY_ID: bind the target id, the path, then the row
	 * FID.
	 */
	public static final String UPDATE_REF_FULLPATH_BY_ID = "UPDATE T_QING_Dsb_REF SET FRefToId = ?, FFullPath = ? WHERE FId = ?";
	
}
