/*
 * Holds the SQL text for handing a user's themes, publications and push configurations over to
 * another user. The nine query constants gather one user's items and all return the same twelve
 * columns under the same aliases, so their rows can be read the same way. The update constants
 * move ownership of themes, publications, push configurations, file resources, schema relations
 * and images. The insert and load constants write and read hand-over history, where a hand-over
 * source row points to its operation row and a hand-over publish row points to its source row.
 */
package com.dornemex.bos.qing.manage.handover.dao;

/**
 * Package-private and holds only static constants, so only code in this package can read these
 * statements.
 */
class SqlContant {

	/**
	 * Takes one parameter, the creator's user id. Returns that user's subject and dashboard
	 * publications whose theme belongs to someone else, or whose theme row is missing, because the
	 * final WHERE keeps rows where T.FUSERID is null. Type '6' rows are excluded here, and every
	 * row is labelled source type '3'.
	 */
	public static final String QUERY_INDIRECT_THEME_PUBLISH_DATA_BY_USERID_NEW = "SELECT " + 
			"		P.FTAGID AS SOURCEID, " + 
			"		T.FNAME AS SOURCENAME, " + 
			"		G.FNAME AS SOURCEPATHNAME, " + 
			"		G.FID AS SOURCEPATHID, " + 
			"		'3' AS SOURCETYPE, " + 
			"		P.FCREATORID AS SOURCECREATORID, " + 
			"		P.FSOURCE AS PUBSOURCETYPE, " + 
			"		P.FNAME AS PUBNAME, " + 
			"		P.FTYPE AS PUBLISHTOTYPE, " + 
			"		'PUBLISH' AS PUBTYPE, " + 
			"		P.FPATH AS PUBPATH, " + 
			"		P.FID AS FPUBID " + 
			"FROM " + 
			"(	" + 
			"SELECT " + 
			"		P.FTAGID ," + 
			"		P.FCREATORID," + 
			"		P.FSOURCE," + 
			"		P.FNAME," + 
			"		P.FTYPE," + 
			"		P.FPATH," + 
			"		P.FID" + 
			"	FROM" + 
			"		T_QING_PUBLISH P " + 
			"	Where P.FCREATORID = ? AND " + 
			"		P.FSOURCE IN ('subject', 'dashboard') " + 
			"		AND " + 
			"		(" + 
			"			P.FTYPE NOT IN ('6') " + 
			"		)" + 
			") P LEFT JOIN T_QING_THEME T ON T .FID = P.FTAGID LEFT JOIN T_QING_THEME_GROUP G ON T.FTHEMEGROUPID = G.FID " + 
			"WHERE (P.FCREATORID <> T.FUSERID OR T.FUSERID IS NULL)";
	/**
	 * Needs the same user id bound twice: first as the theme owner, then as the publication
	 * creator. The theme side drives the LEFT JOIN, so a theme with no matching publication still
	 * yields one row, with null publication columns.
	 */
	public static final String QUERY_OWN_THEME_PUBLISH_DATA_BY_USERID_NEW = "SELECT " + 
			"	T.FID AS SOURCEID, " + 
			"	T.FNAME AS SOURCENAME, " + 
			"	G.FNAME AS SOURCEPATHNAME, " + 
			"	G.FID AS SOURCEPATHID, " + 
			"	T.FTYPE AS SOURCETYPE, " + 
			"	T.FUSERID AS SOURCECREATORID, " + 
			"	P.FSOURCE AS PUBSOURCETYPE, " + 
			"	P.FNAME AS PUBNAME, " + 
			"	P.FTYPE AS PUBLISHTOTYPE, " + 
			"	'PUBLISH' AS PUBTYPE, " + 
			"	P.FPATH AS PUBPATH, " + 
			"	P.FID AS FPUBID " +  
			"FROM (SELECT FID,FUSERID,FNAME,FTYPE,FTHEMEGROUPID FROM	T_QING_THEME WHERE FUSERID=?) T" + 
			" LEFT JOIN (SELECT FID,FSOURCE,FTAGID,FTYPE,FNAME,FPATH FROM T_QING_PUBLISH WHERE FCREATORID=? "
			+ "AND  FSOURCE IN ('subject', 'dashboard') "
			+ "AND "
			+ " FTYPE NOT IN ('6'))  P ON T.FID = P.FTAGID " + 
			" LEFT JOIN T_QING_THEME_GROUP G ON T.FTHEMEGROUPID = G.FID ";
	/**
	 * Takes one user id. Selects publications whose source is neither subject nor dashboard, so
	 * they have no theme to join. SOURCETYPE is fixed to '2', and the name and path columns are
	 * null.
	 */
	public static final String QUERY_EMBEDDED_PUBLISH_DATA_BY_USERID_NEW = "SELECT " + 
			"	P.FTAGID AS SOURCEID, " + 
			"	NULL AS SOURCENAME, " + 
			"	NULL AS SOURCEPATHNAME, " + 
			"	NULL AS SOURCEPATHID, " + 
			"	'2' AS SOURCETYPE, " + 
			"	P.FCREATORID AS SOURCECREATORID, " + 
			"	P.FSOURCE AS PUBSOURCETYPE, " + 
			"	P.FNAME AS PUBNAME, " + 
			"	P.FTYPE AS PUBLISHTOTYPE, " + 
			"	'PUBLISH' AS PUBTYPE, " + 
			"	P.FPATH AS PUBPATH, " + 
			"	P.FID AS FPUBID " + 
			"FROM " + 
			"	T_QING_PUBLISH P WHERE P.FCREATORID = ? AND " + 
			"P.FSOURCE NOT IN ('subject', 'dashboard') AND P.FTYPE NOT IN ('6')  ";
	/**
	 * Binds four parameters in this order: tag pattern, user id, tag pattern, user id. The first
	 * branch reads email configurations and reports PUBLISHTOTYPE '6'; the second reads push
	 * configurations and reports '2'. Both keep rows where the configuring user is not the
	 * publication's creator or where no publication matches. UNION drops rows that are identical
	 * in both branches.
	 */
	public static final String QUERY_INDIRECT_THEME_PUSH_DATA_BY_USERID = "SELECT " + 
			"	C .FTAGID AS SOURCEID, " + 
			"	P .FNAME AS SOURCENAME, " + 
			"	NULL AS SOURCEPATHNAME, " + 
			"	P.FPATH AS SOURCEPATHID, " + 
			"	'3' AS SOURCETYPE, " + 
			"	C.FUSERID AS SOURCECREATORID, " + 
			"	C.FPUBLISHSOURCETYPE AS PUBSOURCETYPE, " + 
			"	NULL AS PUBNAME, " + 
			"	'6' AS PUBLISHTOTYPE, " + 
			"	'PUSH' AS PUBTYPE, " + 
			"	NULL AS PUBPATH, " + 
			"	C.FID AS FPUBID " + 
			"FROM " + 
			"	T_QING_PUB_EMAIL_CONF C LEFT JOIN T_QING_PUBLISH P ON P .FID = C.FTAGID " + 
			"WHERE " + 
			"(C .FUSERID <> P.FCREATORID OR P.FCREATORID IS NULL) AND C .FTAGID LIKE ? AND C.FUSERID = ? " +
			" union " + 
			" SELECT " + 
			"	C .FTAGID AS SOURCEID, " + 
			"	P .FNAME AS SOURCENAME, " + 
			"	NULL AS SOURCEPATHNAME, " + 
			"	P.FPATH AS SOURCEPATHID, " + 
			"	'3' AS SOURCETYPE, " + 
			"	C.FUSERID AS SOURCECREATORID, " + 
			"	C.FSOURCETYPE AS PUBSOURCETYPE, " + 
			"	C.FNAME AS PUBNAME, " + 
			"	'2' AS PUBLISHTOTYPE, " + 
			"	'PUSH' AS PUBTYPE, " + 
			"	NULL AS PUBPATH, " + 
			"	C.FID AS FPUBID " + 
			"FROM " + 
			"	T_QING_PUSH_CONFIG_INFO C LEFT JOIN T_QING_PUBLISH P ON P .FID = C.FTAGID " + 
			"WHERE " + 
			"(C .FUSERID <> P.FCREATORID OR P.FCREATORID IS NULL) AND C .FTAGID LIKE ? AND C.FUSERID = ?";
	/**
	 * Binds the tag pattern, then the user id. Uses NOT LIKE, the opposite of the publication
	 * queries, so the same pattern splits theme rows from publication rows. A row is kept when the
	 * configuring user owns the theme or when no theme row matches.
	 */
	public static final String QUERY_THEME_EMAIL_PUSH_USERID = "SELECT " + 
			"	C .FTAGID AS SOURCEID, " + 
			"	T .FNAME AS SOURCENAME, " + 
			"	G .FNAME AS SOURCEPATHNAME, " + 
			"	G .FID AS SOURCEPATHID, " + 
			"	T .FTYPE AS SOURCETYPE, " + 
			"	T .FUSERID AS SOURCECREATORID, " + 
			"	C.FPUBLISHSOURCETYPE AS PUBSOURCETYPE, " + 
			"	NULL AS PUBNAME, " + 
			"	'6' AS PUBLISHTOTYPE, " + 
			"	'PUSH' AS PUBTYPE, " + 
			"	NULL AS PUBPATH, " + 
			"	C.FID AS FPUBID " + 
			"FROM " + 
			"	T_QING_PUB_EMAIL_CONF C LEFT JOIN T_QING_THEME T ON T .FID = C.FTAGID LEFT JOIN T_QING_THEME_GROUP G ON T .FTHEMEGROUPID = G .FID " + 
			"WHERE " + 
			"(C .FUSERID = T.FUSERID OR T.FUSERID IS NULL) AND C.FPUBLISHSOURCETYPE IN ('subject', 'dashboard') AND C .FTAGID NOT LIKE ? AND C.FUSERID = ? ";
	/**
	 * Equality on P.FCREATORID in the WHERE drops every email configuration without a matching
	 * publication, so the LEFT JOIN behaves like an inner join. Only configurations on the user's
	 * own publications remain.
	 */
	public static final String QUERY_PUBLISH_EMAIL_PUSH_USERID = "SELECT " + 
			"	C .FTAGID AS SOURCEID, " + 
			"	P .FNAME AS SOURCENAME, " + 
			"	NULL AS SOURCEPATHNAME, " + 
			"	P.FPATH AS SOURCEPATHID, " + 
			"	'3' AS SOURCETYPE, " + 
			"	P.FCREATORID AS SOURCECREATORID, " + 
			"	C.FPUBLISHSOURCETYPE AS PUBSOURCETYPE, " + 
			"	NULL AS PUBNAME, " + 
			"	'6' AS PUBLISHTOTYPE, " + 
			"	'PUSH' AS PUBTYPE, " + 
			"	NULL AS PUBPATH, " + 
			"	C.FID AS FPUBID " + 
			"FROM " + 
			"	T_QING_PUB_EMAIL_CONF C LEFT JOIN T_QING_PUBLISH P ON P .FID = C.FTAGID " + 
			"WHERE " + 
			"C .FUSERID = P.FCREATORID AND C .FTAGID LIKE ? AND C.FUSERID = ? ";
	/**
	 * The push-configuration counterpart of the theme email query above, with the same parameter
	 * order: pattern, then user id. It reads the name from the configuration and reports
	 * PUBLISHTOTYPE '2'.
	 */
	public static final String QUERY_THEME_LAPP_PUSH_USERID = "SELECT " + 
			"	C .FTAGID AS SOURCEID, " + 
			"	T .FNAME AS SOURCENAME, " + 
			"	G .FNAME AS SOURCEPATHNAME, " + 
			"	G .FID AS SOURCEPATHID, " + 
			"	T .FTYPE AS SOURCETYPE, " + 
			"	T .FUSERID AS SOURCECREATORID, " + 
			"	C.FSOURCETYPE AS PUBSOURCETYPE, " + 
			"	C.FNAME AS PUBNAME, " + 
			"	'2' AS PUBLISHTOTYPE, " + 
			"	'PUSH' AS PUBTYPE, " + 
			"	NULL AS PUBPATH, " + 
			"	C.FID AS FPUBID " + 
			"FROM " + 
			"	T_QING_PUSH_CONFIG_INFO C LEFT JOIN T_QING_THEME T ON T .FID = C.FTAGID LEFT JOIN T_QING_THEME_GROUP G ON T .FTHEMEGROUPID = G .FID " + 
			"WHERE " + 
			"(C .FUSERID = T.FUSERID OR T.FUSERID IS NULL) AND C.FSOURCETYPE IN ('subject', 'dashboard') AND C .FTAGID NOT LIKE ? AND C.FUSERID = ? ";
	/**
	 * The push-configuration counterpart of the publication email query. The equality in the WHERE
	 * likewise removes configurations whose publication is missing.
	 */
	public static final String QUERY_PUBLISH_LAPP_PUSH_USERID = "SELECT " + 
			"	C .FTAGID AS SOURCEID, " + 
			"	P .FNAME AS SOURCENAME, " + 
			"	NULL AS SOURCEPATHNAME, " + 
			"	P.FPATH AS SOURCEPATHID, " + 
			"	'3' AS SOURCETYPE, " + 
			"	P.FCREATORID AS SOURCECREATORID, " + 
			"	C.FSOURCETYPE AS PUBSOURCETYPE, " + 
			"	C.FNAME AS PUBNAME, " + 
			"	'2' AS PUBLISHTOTYPE, " + 
			"	'PUSH' AS PUBTYPE, " + 
			"	NULL AS PUBPATH, " + 
			"	C.FID AS FPUBID " + 
			"FROM " + 
			"	T_QING_PUSH_CONFIG_INFO C LEFT JOIN T_QING_PUBLISH P ON P .FID = C.FTAGID " + 
			"WHERE " + 
			"C .FUSERID = P.FCREATORID AND C .FTAGID LIKE ? AND C.FUSERID = ?";
	/**
	 * Parameter order here differs from the other push queries: user id, then pattern, in both
	 * branches. So the four bindings are user, pattern, user, pattern. Only configurations with a
	 * non-subject, non-dashboard source type and a tag not matching the pattern are returned.
	 */
	public static final String QUERY_EMBEDDED_PUSH_DATA_BY_USERID = "SELECT " + 
			"	C.FTAGID AS SOURCEID, " + 
			"	NULL AS SOURCENAME, " + 
			"	NULL AS SOURCEPATHNAME, " + 
			"	NULL AS SOURCEPATHID, " + 
			"	'2' AS SOURCETYPE, " + 
			"	C.FUSERID AS SOURCECREATORID, " + 
			"	C.FPUBLISHSOURCETYPE AS PUBSOURCETYPE, " + 
			"	NULL AS PUBNAME, " + 
			"	'6' AS PUBLISHTOTYPE, " + 
			"	'PUSH' AS PUBTYPE, " + 
			"	NULL AS PUBPATH, " + 
			"	C.FID AS FPUBID " + 
			"FROM " + 
			"	T_QING_PUB_EMAIL_CONF C " + 
			"WHERE " + 
			" C.FPUBLISHSOURCETYPE NOT IN ('subject', 'dashboard') AND C.FUSERID = ? AND C.FTAGID NOT LIKE ? " +
			"UNION SELECT " + 
			"	C.FTAGID AS SOURCEID, " + 
			"	NULL AS SOURCENAME, " + 
			"	NULL AS SOURCEPATHNAME, " + 
			"	NULL AS SOURCEPATHID, " + 
			"	'2' AS SOURCETYPE, " + 
			"	C.FUSERID AS SOURCECREATORID, " + 
			"	C.FSOURCETYPE AS PUBSOURCETYPE, " + 
			"	C.FNAME AS PUBNAME, " + 
			"	'2' AS PUBLISHTOTYPE, " + 
			"	'PUSH' AS PUBTYPE, " + 
			"	NULL AS PUBPATH, " + 
			"	C.FID AS FPUBID " + 
			"FROM " + 
			"T_QING_PUSH_CONFIG_INFO C " + 
			"WHERE " + 
			" C.FSOURCETYPE NOT IN ('subject', 'dashboard') AND C.FUSERID = ? AND C.FTAGID NOT LIKE ? ";
	/**
	 * Parameters: new owner, new group id, new name, theme id.
	 */
	public static final String UPDATE_THEME_USERID = "UPDATE T_QING_THEME SET FUSERID=?, FTHEMEGROUPID=?, FNAME=? WHERE FID=?";
	/**
	 * Parameters: new creator, new path, new name, publication id.
	 */
	public static final String UPDATE_PUBLISHED_USERID = "UPDATE T_QING_PUBLISH SET FCREATORID=?, FPATH=?, FNAME=? WHERE FID=?";
	/**
	 * Sets both the owner and the sender of an email configuration to the values bound, then the
	 * configuration id.
	 */
	public static final String UPDATE_EMAIL_PUSHED_USERID = "UPDATE T_QING_PUB_EMAIL_CONF SET FUSERID=?, FSENDERID=? WHERE FID=?";
	/**
	 * Usually paired with the push-record update below. That update keys on the same configuration
	 * id, so the records follow their configuration to the new owner.
	 */
	public static final String UPDATE_LAPP_PUSHED_USERID = "UPDATE T_QING_PUSH_CONFIG_INFO SET FUSERID=? WHERE FID=?";
	public static final String UPDATE_LAPP_PUSHED_RECORD_USERID = "UPDATE T_QING_PUSH_RECORD SET FUSERID=? WHERE FCONFIGID=?";
	/**
	 * Reassigns every relation row under any schema whose business tag equals the second
	 * parameter, not only one schema.
	 */
	public static final String UPDATE_SUJECT_SCHEMA_USERID = "UPDATE T_QING_SARELATION SET FUSERID=? WHERE FSCHEMAID IN (SELECT FID FROM T_QING_SASCHEMA WHERE FBIZTAG=?)";
	/**
	 * Expects exactly three from-type values after the owner and the source id.
	 */
	public static final String UPDATE_SUBJECT_FILE_RESOURCE_USERID = "UPDATE T_QING_FILE_RESOURCE SET FUSERID=? WHERE FFROMID=? AND FFROMTYPE IN (?, ?, ?)";
	public static final String UPDATE_FILE_RESOURCE_USERID = "UPDATE T_QING_FILE_RESOURCE SET FUSERID=? WHERE FFROMID=? AND FFROMTYPE=?";
	/**
	 * Moves the file resources of every publication made from the given tag in one statement,
	 * restricted to three from-types.
	 */
	public static final String UPDATE_PUBLISH_FILE_RESOURCE_USERID = "UPDATE T_QING_FILE_RESOURCE SET FUSERID=? WHERE FFROMID IN (SELECT FID FROM T_QING_PUBLISH WHERE FTAGID=?) AND FFROMTYPE IN (?, ?, ?)";
	/**
	 * Twenty-one columns and twenty-one placeholders; values must be bound in the listed column
	 * order.
	 */
	public static final String INSERT_HAND_OVER_RECORD = "INSERT INTO T_QING_HAND_OVER_RECORD (FID, FSOURCEID, FSOURCEOLDNAME, FSOURCENEWNAME, FSOURCETYPE, FTOUSERID, FFROMUSERID, FISTOREAD, FISFROMREAD, FSOURCEPATHNAME, FSOURCEPATHID, FPUBSOURCETYPE, FPUBID, FPUBOLDNAME, FPUBNEWNAME, FPUBTYPE, FPUBPATH, FPUBPATHNAME, FPUBLISHTOTYPE, FCREATORID, FCREATETIME) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	public static final String QUERY_HOSOURCEID = "SELECT FHOSOURCEID FROM T_QING_HO_PUBLISH WHERE FPUBID=? AND FPUBTYPE=?";
	/**
	 * Grouping on time, creator, recipient and sender merges operations that share all four values
	 * into one history line, newest first. A source row whose operation is missing gives a row of
	 * nulls through the LEFT JOIN.
	 */
	public static final String QUERY_HAND_OVER_RECORDS = "SELECT O.FCREATETIME, O.FCREATORID, O.FTOUSERID, O.FFROMUSERID FROM (SELECT FOPERATIONID FROM T_QING_HO_SOURCE WHERE FSOURCEID =?) S LEFT JOIN T_QING_HO_OPERATION O ON O.FID = S.FOPERATIONID GROUP BY FCREATETIME, FCREATORID, FTOUSERID, FFROMUSERID ORDER BY FCREATETIME DESC";
	/**
	 * Same history as the previous query, but keyed by the hand-over source row's own id instead
	 * of the item id.
	 */
	public static final String QUERY_HAND_OVER_RECORDS_BY_HOSOUCEID = "SELECT O.FCREATETIME, O.FCREATORID, O.FTOUSERID, O.FFROMUSERID FROM (SELECT FOPERATIONID FROM T_QING_HO_SOURCE WHERE FID =?) S LEFT JOIN T_QING_HO_OPERATION O ON O.FID = S.FOPERATIONID GROUP BY FCREATETIME, FCREATORID, FTOUSERID, FFROMUSERID ORDER BY FCREATETIME DESC";
	/**
	 * Matches images by stored file name, so every row with that file name gets the new category,
	 * name and owner.
	 */
	public static final String UPDATE_IMAGE_USERID_AND_CATEGORYID = "UPDATE T_QING_IMGLIB_IMG_INFO SET FCATEGORYID = ?, FIMAGENAME = ?, FUSERID = ? WHERE FIMAGEFILENAME = ?";
	/**
	 * Its FID is what hand-over source rows store in FOPERATIONID; the history and load queries
	 * join on that link.
	 */
	public static final String INSERT_HAND_OVER_OPEATION = "INSERT INTO T_QING_HO_OPERATION (FID, FTOUSERID, FFROMUSERID, FCREATORID, FCREATETIME) VALUES(?, ?, ?, ?, ?)";
	/**
	 * Eight values. The last one must be the id of the operation row already written.
	 */
	public static final String INSERT_HAND_OVER_SOURCE = "INSERT INTO T_QING_HO_SOURCE (FID, FSOURCEID, FSOURCEOLDNAME, FSOURCENEWNAME, FSOURCETYPE, FSOURCEPATHID, FSOURCEPATHNAME, FOPERATIONID) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Nine values. The last one is the id of the hand-over source row this publication belongs to.
	 */
	public static final String INSERT_HAND_OVER_PUBLISH = "INSERT INTO T_QING_HO_PUBLISH (FID, FPUBID, FPUBOLDNAME, FPUBNEWNAME, FPUBTYPE, FPUBPATH, FPUBPATHNAME, FPUBLISHTOTYPE, FHOSOURCEID) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * Binds five parameters: operation id, publish type, operation id, publish type, operation id.
	 * Branch one lists sources of types 0, 1, 4 and 5. Branches two and three list publications
	 * and are labelled '2' and '3' whatever type is bound, so the caller chooses which type gets
	 * which label. Only branch two looks up the live publication source. UNION ALL keeps
	 * duplicates, and TYPE orders the output.
	 */
	public static final String LOAD_HAND_OVER_RECORD_DATA_BY_OPERATION_ID = "SELECT s.FSOURCETYPE AS TYPE, s.FSOURCENEWNAME AS NAME, o.FFROMUSERID AS FROMUSERID, s.FSOURCEPATHNAME AS PATHNAME, null as PUBID, null as PUBLISHTOTYPE,null as PUBPATH, null as PUBSOURCE FROM T_QING_HO_OPERATION o LEFT JOIN T_QING_HO_SOURCE s ON s.FOPERATIONID = o.FID WHERE o.FID = ? AND s.FSOURCETYPE IN ('0', '1', '4', '5')  UNION ALL SELECT '2' AS TYPE, P.FPUBNEWNAME AS NAME, o.FFROMUSERID AS FROMUSERID, p.FPUBPATHNAME AS PATHNAME, p.FPUBID as PUBID, p.FPUBLISHTOTYPE as PUBLISHTOTYPE,P.FPUBPATH AS PUBPATH, t.FSOURCE as PUBSOURCE FROM T_QING_HO_PUBLISH p LEFT JOIN T_QING_HO_SOURCE s ON p.FHOSOURCEID = s.FID  LEFT JOIN T_QING_HO_OPERATION o ON s.FOPERATIONID = o.FID  LEFT JOIN T_QING_PUBLISH t on p.FPUBID = t.FID WHERE P.FPUBTYPE= ? AND o.FID = ?  UNION ALL SELECT '3' AS TYPE, P.FPUBNEWNAME as NAME, o.FFROMUSERID as FROMUSERID, p.FPUBPATHNAME AS PATHNAME, p.FPUBID as PUBID, p.FPUBLISHTOTYPE as PUBLISHTOTYPE,P.FPUBPATH AS PUBPATH, null as PUBSOURCE FROM T_QING_HO_PUBLISH p LEFT JOIN T_QING_HO_SOURCE s ON p.FHOSOURCEID = s.FID  LEFT JOIN T_QING_HO_OPERATION o ON s.FOPERATIONID = o.FID  WHERE P.FPUBTYPE= ? AND o.FID = ? ORDER BY TYPE";
	/**
	 * The filters on QMR in the WHERE discard messages without a receiver row, so only messages
	 * for the given receiver that are still marked '0' and have the given business type are
	 * returned, newest first.
	 */
	public static final String LOAD_UNREAD_HAND_OVER_OPERATION_RECORD = "SELECT o.FID, o.FTOUSERID, o.FFROMUSERID, o.FCREATORID,m.FID as MESSAGEID FROM T_QING_MESSAGE m LEFT JOIN T_QING_HO_OPERATION o ON o.FID = m.FBIZID LEFT JOIN T_QING_MESSAGE_RECEIVER_REL QMR ON M.FID=QMR.FMESSAGEID where QMR.FISREAD='0' AND QMR.FRECEVIERID = ? AND m.FBIZTYPE= ? ORDER BY m.FSENDDATE DESC";
	public static final String UPDATE_PUBLISHED_SCHEMA_NAME = "UPDATE T_QING_SASchema SET FSCHEMANAME = ? WHERE FID = ?";
	/**
	 * The third parameter must be the current owner, so relation rows held by other users on the
	 * same schema are left unchanged.
	 */
	public static final String UPDATE_PUBLISHED_SCHEMA_USER_ID = "UPDATE T_QING_SARelation SET FUSERID = ? WHERE FSCHEMAID = ? AND FUSERID = ?";
}
