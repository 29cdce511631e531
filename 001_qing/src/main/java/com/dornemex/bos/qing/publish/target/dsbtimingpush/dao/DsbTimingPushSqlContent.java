/*
 * Holds the SQL text for storing and looking up timing-push data in three tables.
 * T_QING_TP_DSB_CONTENT keeps a source's content as indexed chunks, T_QING_TP_DSB_REF keeps
 * reference rows, and T_QING_TP_DSB_REF_CONT keeps chunked content per reference UID. Most
 * statements pick rows by FSOURCEID and FSOURCETYPE; the FID-keyed lookup and update do not. The
 * LOAD_REF_INFO and LOAD_ROBOT_PUHS lookups join the reference table to a configuration table, so
 * callers can find references by target id or full path, optionally limited to one user's
 * configurations.
 */
package com.dornemex.bos.qing.publish.target.dsbtimingpush.dao;

public class DsbTimingPushSqlContent {

	public final static String T_QING_TP_DSB_CONTENT = "T_QING_TP_DSB_CONTENT";
	public final static String T_QING_TP_DSB_REF = "T_QING_TP_DSB_REF";
	public final static String T_QING_TP_DSB_REF_CONT = "T_QING_TP_DSB_REF_CONT";

	/**
	 * Each chunk row carries its FCONTENTINDEX, and the SELECTs below order by it ascending, so
	 * chunks with indexes 0, 1, 2 read back in that order whatever order the rows were inserted.
	 */
	public final static String INSERT_TP_DSB_CONTENT = "INSERT INTO " + T_QING_TP_DSB_CONTENT + " (FID, FSOURCEID, FSOURCETYPE, FCONTENTINDEX, FCONTENT) VALUES(?, ?, ?, ?, ?)";
	/**
	 * Seven placeholders bind in column order; FREFUID is the value that ties a reference row to
	 * its T_QING_TP_DSB_REF_CONT chunks.
	 */
	public final static String INSERT_TP_DSB_REF = "INSERT INTO " + T_QING_TP_DSB_REF + " (FID, FSOURCEID, FSOURCETYPE, FREFUID, FREFTOID, FFULLPATH, FREFTYPE) VALUES(?, ?, ?, ?, ?, ?,?)";
	public final static String INSERT_TP_DSB_REF_CONT = "INSERT INTO " + T_QING_TP_DSB_REF_CONT + " (FID, FSOURCEID, FSOURCETYPE, FREFUID, FCONTENTINDEX, FCONTENT) VALUES(?, ?, ?, ?, ?, ?)";

	public final static String SELECT_TP_DSB_CONTENT = "SELECT FCONTENT FROM " + T_QING_TP_DSB_CONTENT + " WHERE FSOURCEID=?" + " AND FSOURCETYPE=?" + " ORDER BY FCONTENTINDEX ASC";
	public final static String SELECT_TP_DSB_REF = "SELECT FID, FREFUID, FREFTOID, FFULLPATH, FREFTYPE FROM " + T_QING_TP_DSB_REF + " WHERE FSOURCEID=?" + " AND FSOURCETYPE=?";
	/**
	 * Bind order is source id, source type, then reference UID, unlike the BY_UID deletes and
	 * LOAD_REF_INFO_FID below, where the UID comes second.
	 */
	public final static String SELECT_TP_DSB_REF_CONT = "SELECT FCONTENT FROM " + T_QING_TP_DSB_REF_CONT + " WHERE FSOURCEID=?" + " AND FSOURCETYPE=?" + " AND FREFUID=?" + " ORDER BY FCONTENTINDEX ASC";

	/**
	 * These three deletes each clear one table for a source and type, so removing all of a
	 * source's data takes all three.
	 */
	public final static String DELETE_TP_DSB_CONTENT = "DELETE FROM " + T_QING_TP_DSB_CONTENT + " WHERE FSOURCEID=?" + " AND FSOURCETYPE=?";
	public final static String DELETE_TP_DSB_REF = "DELETE FROM " + T_QING_TP_DSB_REF + " WHERE FSOURCEID=?" + " AND FSOURCETYPE=?";
	public final static String DELETE_TP_DSB_REF_CONT = "DELETE FROM " + T_QING_TP_DSB_REF_CONT + " WHERE FSOURCEID=?" + " AND FSOURCETYPE=?";

	/**
	 * Removes one reference and its chunks by UID; parameters bind as source id, reference UID,
	 * source type.
	 */
	public final static String DELETE_TP_DSB_REF_BY_UID = "DELETE FROM " + T_QING_TP_DSB_REF + " WHERE FSOURCEID=?" + " AND FREFUID=?" + " AND FSOURCETYPE=?";
	public final static String DELETE_TP_DSB_REF_CONTENT_BY_UID = "DELETE FROM " + T_QING_TP_DSB_REF_CONT + " WHERE FSOURCEID=?" + " AND FREFUID=?" + " AND FSOURCETYPE=?";

	/**
	 * Matches the target id exactly but the reference type with LIKE, so the caller may pass a
	 * pattern; the source type is fixed at 6 in the SQL. Because EC.FUSERID must equal the bound
	 * user id, reference rows with no matching T_QING_PUB_EMAIL_CONF row drop out despite the LEFT
	 * JOIN, since their EC.FUSERID is null.
	 */
	public final static String LOAD_REF_INFO_BY_REFTOID_AND_USERID = "SELECT R.FID, R.FREFUID, R.FREFTOID, R.FFULLPATH, R.FREFTYPE FROM "
			+ T_QING_TP_DSB_REF
			+ " R LEFT JOIN "
			+ "T_QING_PUB_EMAIL_CONF"
			+ " EC ON R.FSOURCEID = EC.FID WHERE R.FREFTOID = ? AND R.FREFTYPE LIKE ? AND EC.FUSERID = ? AND R.FSOURCETYPE = 6";

	/**
	 * Same lookup without the user filter; no EC column is selected or tested here.
	 */
	public final static String LOAD_REF_INFO_BY_REFTOID = "SELECT R.FID, R.FREFUID, R.FREFTOID, R.FFULLPATH, R.FREFTYPE FROM "
			+ T_QING_TP_DSB_REF
			+ " R LEFT JOIN "
			+ "T_QING_PUB_EMAIL_CONF"
			+ " EC ON R.FSOURCEID = EC.FID WHERE R.FREFTOID = ? AND R.FREFTYPE LIKE ? AND R.FSOURCETYPE = 6";

	public final static String LOAD_REF_INFO_FID = "SELECT FID FROM " + T_QING_TP_DSB_REF + " WHERE FSOURCEID=? AND FREFUID=? AND FSOURCETYPE=?";

	/**
	 * Returns one reference's target, path, type and UID by its own FID, for example an id first
	 * found with LOAD_REF_INFO_FID.
	 */
	public final static String LOAD_REF_INFO_BY_FID = "SELECT FREFTOID, FFULLPATH, FREFTYPE, FREFUID FROM " + T_QING_TP_DSB_REF + " WHERE FID=?";

	/**
	 * Only the target id and full path change; the reference type, UID and owning source keep
	 * their values.
	 */
	public final static String UPDATE_REF_INFO = "UPDATE " + T_QING_TP_DSB_REF + " SET FREFTOID = ?, FFULLPATH = ? WHERE FID = ?";

	/**
	 * Same as the target-id lookups above but keyed on FFULLPATH.
	 */
	public final static String LOAD_REF_INFO_BY_FULLPATH_AND_USERID = "SELECT R.FID, R.FREFUID, R.FREFTOID, R.FFULLPATH, R.FREFTYPE FROM "
			+ T_QING_TP_DSB_REF
			+ " R LEFT JOIN "
			+ "T_QING_PUB_EMAIL_CONF"
			+ " EC ON R.FSOURCEID = EC.FID WHERE R.FFULLPATH = ? AND R.FREFTYPE LIKE ? AND EC.FUSERID = ? AND R.FSOURCETYPE = 6";

	public final static String LOAD_REF_INFO_BY_FULLPATH = "SELECT R.FID, R.FREFUID, R.FREFTOID, R.FFULLPATH, R.FREFTYPE FROM "
			+ T_QING_TP_DSB_REF
			+ " R LEFT JOIN "
			+ "T_QING_PUB_EMAIL_CONF"
			+ " EC ON R.FSOURCEID = EC.FID WHERE R.FFULLPATH = ? AND R.FREFTYPE LIKE ? AND R.FSOURCETYPE = 6";
	/**
	 * Unlike the lookups above, these compare FREFTYPE with = rather than LIKE, join
	 * T_QING_PUSH_CONFIG_INFO, and fix the source type at 2; in the user-id variant the EC.FUSERID
	 * test likewise drops references with no config row.
	 */
	public final static String LOAD_ROBOT_PUHS_REF_INFO_BY_REFTOID_AND_USERID = "SELECT R.FID, R.FREFUID, R.FREFTOID, R.FFULLPATH, R.FREFTYPE FROM " + T_QING_TP_DSB_REF + " R LEFT JOIN "
			+ "T_QING_PUSH_CONFIG_INFO" + " EC ON R.FSOURCEID = EC.FID WHERE R.FREFTOID = ? AND R.FREFTYPE = ? AND EC.FUSERID = ? AND R.FSOURCETYPE = 2";
	public final static String LOAD_ROBOT_PUHS_REF_INFO_BY_REFTOID = "SELECT R.FID, R.FREFUID, R.FREFTOID, R.FFULLPATH, R.FREFTYPE FROM " + T_QING_TP_DSB_REF + " R LEFT JOIN "
			+ "T_QING_PUSH_CONFIG_INFO" + " EC ON R.FSOURCEID = EC.FID WHERE R.FREFTOID = ? AND R.FREFTYPE = ? AND R.FSOURCETYPE = 2";

	/**
	 * Keyed on FFULLPATH; the _AND_USERID variant adds the owner check on EC.FUSERID.
	 */
	public final static String LOAD_ROBOT_PUHS_REF_INFO_BY_FULLPATH_AND_USERID_MODILE = "SELECT R.FID, R.FREFUID, R.FREFTOID, R.FFULLPATH, R.FREFTYPE FROM " + T_QING_TP_DSB_REF + " R LEFT JOIN "
			+ "T_QING_PUSH_CONFIG_INFO" + " EC ON R.FSOURCEID = EC.FID WHERE R.FFULLPATH = ? AND R.FREFTYPE = ? AND EC.FUSERID = ? AND R.FSOURCETYPE = 2";
	public final static String LOAD_ROBOT_PUHS_REF_INFO_BY_FULLPATH_AND_MODILE = "SELECT R.FID, R.FREFUID, R.FREFTOID, R.FFULLPATH, R.FREFTYPE FROM " + T_QING_TP_DSB_REF + " R LEFT JOIN "
			+ "T_QING_PUSH_CONFIG_INFO" + " EC ON R.FSOURCEID = EC.FID WHERE R.FFULLPATH = ? AND R.FREFTYPE = ? AND R.FSOURCETYPE = 2";

}
