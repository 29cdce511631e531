/*
 * Builds access-analysis statistics from operation records joined with publish data, grouped by
 * user, by publish, or for a single user and publish pair. Each public query starts from a SQL
 * text template. String.format first fills the paging and ordering slots, then String.replace
 * swaps the #-markers for user, publish id, operation-type and preset-creator filters. A params
 * list is filled in the same order as the ? marks that result. Most paged list queries have a
 * count query built from the same filters, so a caller can show a total beside a page. Row
 * handlers map each result row to a model and resolve display names through the name-rule parser,
 * the path-name resolver and a per-instance cache of publish target domains.
 */
package com.dornemex.bos.qing.manage.accessanalysis.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.manage.accessanalysis.model.DataAccessModel;
import com.dornemex.bos.qing.manage.accessanalysis.model.OperationRecordVo;
import com.dornemex.bos.qing.manage.accessanalysis.model.UserAccessModel;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;
import com.dornemex.bos.qing.publish.target.PublishTargetDomainFactory;
import com.dornemex.bos.qing.publish.target.email.model.EmailNameRule;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 访问分析Dao
 */
public class AccessAnalysisDao {

	/**
	 * Runs every query in this class and is also handed to the publish target factory; connections
	 * and statements are handled behind it, not here.
	 */
	private IDBExcuter dbExcuter;
	
	/**
	 * Used only when getPublishTargetDomain creates a domain through the factory.
	 */
	private QingContext qingContext;
	
	/**
	 * 获取发布路径名称处理类缓存
	 */
	private Map<Integer, AbstractPublishTargetDomain> publishTargetDomainMap;
	
	/**
	 * Both collaborators are stored as given; the publish target domain cache stays null until
	 * getPublishTargetDomain first needs it.
	 */
	public AccessAnalysisDao(IDBExcuter dbExcuter, QingContext qingContext) {
		this.dbExcuter = dbExcuter;
		this.qingContext = qingContext;
	}
	
	/**
	 * 获取管理员在指定时间段内，按用户聚合的操作次数
	 */
	public Integer getNumberOfOperationsCountByAggUser(List<String> userIds, Date startTime, Date endTime) 
			throws AbstractQingIntegratedException, SQLException {
		// The outer COUNT counts the groups of the inner GROUP BY, that is, the distinct users
		// with at least one matching record. It therefore equals the number of rows the paged
		// getNumberOfOperationsByAggUser query can return. For example, 3 records by one user and
		// 1 by another give 2, not 4. Record type '1' is excluded in both queries so they agree.
		String sql = "SELECT COUNT(1) AS ACCESS_COUNT "
				+ " FROM "
				+ " ( SELECT R.FUSERID "
				+ "  FROM "
				+ "  ( SELECT FSOURCEID, FUSERID "
				+ "    FROM T_QING_OPERATION_RECORD "
				+ "    WHERE #1 (FOPERATIONTIME BETWEEN ? AND ?) AND FOPERATIONTYPE != '1' "
				+ "    AND FAPPTYPE = '0' AND FSOURCETYPE = '0'"
				+ "  ) R INNER JOIN "
				+ "  ( SELECT FID "
				+ "    FROM T_QING_PUBLISH "
				+ "    #2"
				+ "  ) P ON R.FSOURCEID = P.FID"
				+ "  GROUP BY R.FUSERID"
				+ " ) R";
		
		// An empty userIds list means every user; a non-empty list restricts FUSERID. The list
		// must not be null because size() is called on it.
		if (userIds.size() <= 0) {
			sql = sql.replace("#1", "");
		} else { // 过滤指定用户
			InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(userIds.size());
			// The builder is sized to the list, so its placeholders line up with the ids that
			// params.addAll adds first. Those placeholders come before the two BETWEEN
			// placeholders in the template, which is why the ids go into params before the dates.
			sql = sql.replace("#1", inSqlConditionBuilder.build("FUSERID") + "AND");
		}
		// For a Qing admin the filter is empty and the subquery reads every publish. For anyone
		// else it becomes a WHERE that drops publishes created by the preset user. The preset id
		// is written into the SQL as a literal, so no parameter is added for it.
		sql = sql.replace("#2", addPresetAuthFilter("WHERE FCREATORID"));
		
		List<Object> params = new ArrayList<Object>(userIds.size() + 2);
		params.addAll(userIds);
		params.add(startTime);
		params.add(endTime);
		
		return dbExcuter.query(
				sql, 
				params.toArray(), 
				new ResultHandler<Integer>() {
					
					// A count query yields a single row; the 0 fallback only applies if the driver
					// returns no row at all.
					public Integer handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							return rs.getInt("ACCESS_COUNT");
						}
						
						return 0;
					}
		});
	}
	
	/**
	 * 获取管理员在指定时间段内，按用户聚合的操作次数
	 * 用户没有预定义权限，需要指定发布的创建者是非预定义用户。
	 */
	public List<UserAccessModel> getNumberOfOperationsByAggUser(
			final List<String> userIds, Date startTime, Date endTime, String field, String order, 
			final Integer offset, final Integer pageSize) throws AbstractQingIntegratedException, SQLException {
		// Each QING_* column counts one FOPERATIONTYPE value inside a user group: '0' goes to
		// QING_VISIT, '2' to QING_EXPORT, '3' to QING_PRINT, '4' to QING_PUBLISH and '5' to
		// QING_PUSH. The inner query already drops type '1', so QING_TOTAL equals the whole group.
		// Example: types 0,0,2,5 give VISIT 2, EXPORT 1, PUSH 1 and TOTAL 4.
		String sql = "SELECT TOP %s,%s R.FUSERID, COUNT(CASE WHEN FOPERATIONTYPE = '0' THEN 1 ELSE NULL END) AS QING_VISIT, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE = '2' THEN 1 ELSE NULL END) AS QING_EXPORT, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE = '3' THEN 1 ELSE NULL END) AS QING_PRINT, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE = '4' THEN 1 ELSE NULL END) AS QING_PUBLISH, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE = '5' THEN 1 ELSE NULL END) AS QING_PUSH, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE != '1' THEN 1 ELSE NULL END) AS QING_TOTAL "
				+ "FROM "
				+ "  ( SELECT FSOURCEID, FUSERID, FOPERATIONTYPE "
				+ "   FROM T_QING_OPERATION_RECORD "
				+ "   WHERE #1 (FOPERATIONTIME BETWEEN ? AND ?) AND FOPERATIONTYPE != '1' "
				+ "   AND FAPPTYPE = '0' AND FSOURCETYPE = '0' "
				+ " ) R INNER JOIN "
				+ " ( SELECT FID "
				+ "   FROM T_QING_PUBLISH "
				+ "   #2 "
			    + " ) P ON R.FSOURCEID = P.FID "
				+ " GROUP BY R.FUSERID"
				+ " ORDER BY %s %s";
		// Formatting runs before the marker replacements, so any % in text inserted later cannot
		// be read as a format specifier. pageSize fills the first TOP slot and offset the second,
		// and field and order go straight into ORDER BY.
		sql = String.format(sql, pageSize, offset, field, order);
		
		if (userIds.size() <= 0) {
			sql = sql.replace("#1", "");
		} else { // 过滤指定用户
			InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(userIds.size());
			sql = sql.replace("#1", inSqlConditionBuilder.build("FUSERID") + "AND");
		}
		sql = sql.replace("#2", addPresetAuthFilter("WHERE FCREATORID"));
		
		List<Object> params = new ArrayList<Object>(userIds.size() + 2);
		params.addAll(userIds);
		params.add(startTime);
		params.add(endTime);
		
		List<UserAccessModel> userAccessModels = dbExcuter.query(
				sql, 
				params.toArray(), 
				new ResultHandler<List<UserAccessModel>>() {
					public List<UserAccessModel> handle(ResultSet rs) throws SQLException {
						// pageSize is only the initial capacity; the list holds however many rows
						// the page query returns.
						List<UserAccessModel> userAccessModels = new ArrayList<UserAccessModel>(pageSize);
						while (rs.next()) {
							UserAccessModel userAccessModel = new UserAccessModel();
							userAccessModel.setUserId(rs.getString("FUSERID"));
							userAccessModel.setVisit(rs.getInt("QING_VISIT"));
							userAccessModel.setExport(rs.getInt("QING_EXPORT"));
							userAccessModel.setPrint(rs.getInt("QING_PRINT"));
							userAccessModel.setPublish(rs.getInt("QING_PUBLISH"));
							userAccessModel.setPush(rs.getInt("QING_PUSH"));
							userAccessModel.setTotal(rs.getInt("QING_TOTAL"));
							userAccessModels.add(userAccessModel);
						}
						
						return userAccessModels;
					}
		});
		
		// 获取用户名
		Set<Long> fixUserIds = new HashSet<Long>(userAccessModels.size());
		for (UserAccessModel userAccessModel : userAccessModels) {
			fixUserIds.add(Long.parseLong(userAccessModel.getUserId()));
		}
		// The returned map is keyed by the id as a string, which is why the loop below looks it up
		// with getUserId() directly instead of the parsed Long.
		Map<String, Map<String, Object>> nameAndUserName = IntegratedHelper.getUserAndName(new ArrayList<Long>(fixUserIds));
		
		for (UserAccessModel userAccessModel : userAccessModels) {
			Map<String, Object> nameAndUserNameMap = nameAndUserName.get(userAccessModel.getUserId());
			// The display name is "name(username)"; for example, name X and username x1 give
			// "X(x1)".
			userAccessModel.setUserName(nameAndUserNameMap.get("name") + "(" + nameAndUserNameMap.get("username") + ")");
		}
		
		return userAccessModels;
	}
	
	/**
	 * 获取指定用户在指定时间段内，按数据进行聚合的操作次数
	 */
	public Integer getNumberOfOperationsCountBySingleUserAggPublish(String userId, Date startTime, Date endTime) 
			throws AbstractQingIntegratedException, SQLException {
		// The count template has the same three UNION ALL branches as the paged template: ordinary
		// publishes, email push configs and mobile push configs. It produces one row per publish
		// or config that has matching records, so COUNT matches the number of rows the page query
		// can return.
		String sql = getAccessAnalysisAggPublishCountSql();
		
		// Nine parameters: userId, start and end for each of the three branches, added in the
		// order the #P, #E and #L markers appear in the template.
		List<Object> params = new ArrayList<Object>(9);
		
		sql = sql.replace("#P", "FUSERID = ? AND ");
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		sql = sql.replace("#E", "FUSERID = ? AND ");
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		sql = sql.replace("#L", "FUSERID = ? AND ");
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		// The aggregate templates already have WHERE before #2, so only the bare column is passed
		// and AND is appended. String.replace swaps every occurrence of #2, so all three branches
		// get the same preset-creator filter. For an admin the marker is simply removed.
		String presetAuthFilter = addPresetAuthFilter("FCREATORID");
		if (StringUtils.isNotEmpty(presetAuthFilter)) {
			sql = sql.replace("#2", presetAuthFilter + "AND");
		} else {
			sql = sql.replace("#2", "");
		}
		
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<Integer>() {
			
		    public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("ACCESS_COUNT");
				}
				
				return 0;
			}
		});
	}
	
	/**
	 * 获取指定用户在指定时间段内，按数据进行聚合的操作信息
	 */
	public List<DataAccessModel> getNumberOfOperationsBySingleUserAggPublish(String userId, Date startTime, Date endTime,
			String field, String order, final Integer offset,final Integer pageSize) 
			throws AbstractQingIntegratedException, SQLException {
		String sql = getAccessAnalysisAggPublishSql();
		// The aggregate template has four %s slots: pageSize and offset for TOP, then field and
		// order for the final ORDER BY over the union.
		sql = String.format(sql, pageSize, offset, field, order);
		
		List<Object> params = new ArrayList<Object>(9);
		
		sql = sql.replace("#P", "FUSERID = ? AND ");
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		sql = sql.replace("#E", "FUSERID = ? AND ");
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		sql = sql.replace("#L", "FUSERID = ? AND ");
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		String presetAuthFilter = addPresetAuthFilter("FCREATORID");
		if (StringUtils.isNotEmpty(presetAuthFilter)) {
			sql = sql.replace("#2", presetAuthFilter + "AND");
		} else {
			sql = sql.replace("#2", "");
		}
		
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<List<DataAccessModel>>() {
			
			public List<DataAccessModel> handle(ResultSet rs) throws SQLException {
				//可能为IntegratedHelper
				IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
				List<DataAccessModel> dataAccessModels = new ArrayList<DataAccessModel>(pageSize);
				while (rs.next()) {
					DataAccessModel dataAccessModel = new DataAccessModel();
					dataAccessModel.setId(rs.getString("FID"));
					dataAccessModel.setPubName(rs.getString("FNAME"));
					dataAccessModel.setPubPath(rs.getString("FPATH"));
					// Rows from the email branch of the union carry the literal path
					// 'emailTimedPush' and a NULL FNAME, so their name comes from parsing the
					// config's name rule. When the rule bytes are null, the name stays null.
					if ("emailTimedPush".equals(dataAccessModel.getPubPath())) { // 发布名称为邮件定时推送配置名称
						byte[] emailNameRuleBytes = rs.getBytes("FEMAILNAMERULE");
						if (null != emailNameRuleBytes) {
							dataAccessModel.setPubName(bytes2EmailNameRule(emailNameRuleBytes));
						}
					} else if ("lappTimedPush".equals(dataAccessModel.getPubPath())) { // 发布名称为移动端定时推送名称
						// Rows from the mobile push branch carry the path 'lappTimedPush' and the
						// config name in FNAME; a non-empty name rule appends "-" and the
						// localized system-date text. JDBC column labels are case-insensitive, so
						// "flappnamerule" reads FLAPPNAMERULE.
						if (StringUtils.isNotEmpty(rs.getString("flappnamerule"))) {
							dataAccessModel.setPubName(rs.getString("FNAME") + "-" + Messages.getMLS("systemDate", "系统日期", Messages.ProjectName.QING_THEME));
						}
					}
					dataAccessModel.setPubType(rs.getString("FTYPE"));
					dataAccessModel.setCreatorId(rs.getString("FCREATORID"));
					// The epoch milliseconds are kept as a number, and a text form is produced by
					// the strategy for display.
					long createtime = rs.getTimestamp("CREATETIME").getTime();
					dataAccessModel.setCreateTime(createtime);
					String createTimeFormat = IntegratedHelper.formatDateTime(new Date(createtime));
					dataAccessModel.setCreateTimeFormat(createTimeFormat);
					dataAccessModel.setSourceType(rs.getString("SOURCETYPE"));
					dataAccessModel.setVisit(rs.getInt("QING_VISIT"));
					dataAccessModel.setExport(rs.getInt("QING_EXPORT"));
					dataAccessModel.setPrint(rs.getInt("QING_PRINT"));
					dataAccessModel.setPublish(rs.getInt("QING_PUBLISH"));
					dataAccessModel.setPush(rs.getInt("QING_PUSH"));
					dataAccessModel.setTotal(rs.getInt("QING_TOTAL"));
					//获取发布路径名称
					String pubPathName = fixPublishPathNames(dataAccessModel.getId(), dataAccessModel.getPubType(), 
							dataAccessModel.getPubPath());
					dataAccessModel.setPubPathName(pubPathName);
					
					dataAccessModels.add(dataAccessModel);
				}
				
				return dataAccessModels;
			}
		});
	}
	
	/**
	 * 获取指定用户在指定时间段内、指定操作行为的数量
	 */
	public Integer getOperationRecordCountBySingleUserAndOperationType(String userId, String operationType, 
			Date startTime, Date endTime) throws AbstractQingIntegratedException, SQLException {
		// Counts one user's records that join to publishes the current user may see. #2 becomes
		// the operation-type filter, which either excludes type '1' or matches one given type
		// exactly.
		String sql = "SELECT COUNT(1) AS ACCESS_COUNT "
				+ "FROM "
				+ " ( SELECT FSOURCEID "
				+ "   FROM T_QING_OPERATION_RECORD "
				+ "   WHERE #1 #2 (FOPERATIONTIME BETWEEN ? AND ?) AND FAPPTYPE = '0' "
				+ "   AND FSOURCETYPE = '0'"
				+ " ) R INNER JOIN "
				+ " ( SELECT FID "
				+ "   FROM T_QING_PUBLISH "
				+ "   #3 "
			    + " ) P ON R.FSOURCEID = P.FID ";
		// Only userId and the two dates are bound as parameters, because the operation-type and
		// preset filters are inlined as literals; params therefore follow the ? order userId,
		// start, end.
		sql = sql.replace("#1", "FUSERID = ? AND ");
		sql = addOperationTypeFilter(sql, "#2", operationType);
		sql = sql.replace("#3", addPresetAuthFilter("WHERE FCREATORID"));
		
		List<Object> params = new ArrayList<Object>(3);
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<Integer>() {
			
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("ACCESS_COUNT");
				}
				
				return 0;
			}
		});
	}

	/**
	 * 获取指定用户在指定时间段内、指定操作行为的操作记录
	 */
	public List<OperationRecordVo> getOperationRecordBySingleUserAndOperationType(
			String userId, String operationType, Date startTime, Date endTime, String field, String order, 
			final Integer offset, final Integer pageSize) throws AbstractQingIntegratedException, SQLException {
		// The inner query pages one user's records joined with their publishes. The outer LEFT
		// JOIN adds, per publish id, either the email config's name rule or the mobile push
		// config's name and rule, taken from two UNION ALL halves that each leave the other half's
		// columns NULL. The same ORDER BY is applied inside, to pick the page, and again outside,
		// because a join does not preserve row order.
		String sql = "SELECT QOR.FSOURCEID, QOR.OPERATIONTIME, QOR.FOPERATIONTYPE, QOR.FNAME, QOR.FTYPE, QOR.FPATH,"
				+ " QOR.FCREATORID, QTN.FLAPPNAME, QTN.FLAPPNAMERULE, QTN.FEMAILNAMERULE "
				+ "FROM "
				+ " ( SELECT TOP %s,%s R.FSOURCEID, R.FOPERATIONTIME AS OPERATIONTIME, R.FOPERATIONTYPE,"
				+ " P.FNAME, P.FTYPE, P.FPATH, P.FCREATORID "
				+ "   FROM " 
				+ "   ( SELECT FSOURCEID, FOPERATIONTIME, FOPERATIONTYPE "
				+ "     FROM T_QING_OPERATION_RECORD "
				+ "     WHERE #1 FUSERID = ? AND (FOPERATIONTIME BETWEEN ? AND ?) AND FAPPTYPE = '0' "
				+ "     AND FSOURCETYPE = '0'"
				+ "   ) R INNER JOIN "
				+ "   ( SELECT FID, FNAME, FTYPE, FPATH, FCREATORID "
				+ "     FROM T_QING_PUBLISH "
				+ "     #2 "
			    + "   ) P ON R.FSOURCEID = P.FID "
				+ "  ORDER BY %s %s"
			    + " ) QOR LEFT JOIN "
				+ " ( SELECT EL.FPUBLISHID, NULL FLAPPNAME, NULL FLAPPNAMERULE, EC.FNAMERULE AS FEMAILNAMERULE "
				+ "   FROM T_QING_PUB_EMAIL_CONF EC LEFT JOIN T_QING_PUB_EMAIL_SEND_LOG EL ON EC.FID = EL.FCONFIGID"
				+ "   WHERE EL.FPUBLISHID IS NOT NULL AND EL.FPUBLISHID != ' ' "
				+ "   UNION ALL "
				+ "  SELECT LR.FPUBLISHID, LC.FNAME AS FLAPPNAME, LC.FNAMERULE AS FLAPPNAMERULE, NULL FEMAILNAMERULE "
				+ "   FROM T_QING_PUSH_CONFIG_INFO LC LEFT JOIN T_QING_PUSH_RECORD LR ON LC.FID = LR.FCONFIGID"
				+ "   WHERE LR.FPUBLISHID IS NOT NULL AND LR.FPUBLISHID != ' '"
			    + " ) QTN ON QOR.FSOURCEID = QTN.FPUBLISHID ORDER BY %s %s";
		// Six %s slots: pageSize and offset, then field and order for the inner query, then field
		// and order again for the outer query. The type filter lands at #1 ahead of FUSERID = ?,
		// so the bound values stay userId, start, end.
		sql = String.format(sql, pageSize, offset, field, order, field, order);
		sql = addOperationTypeFilter(sql, "#1", operationType);
		sql = sql.replace("#2", addPresetAuthFilter("WHERE FCREATORID"));
		
		List<Object> params = new ArrayList<Object>(3);
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		return dbExcuter.query(sql, params.toArray(), 
				new ResultHandler<List<OperationRecordVo>>() {
			
					public List<OperationRecordVo> handle(ResultSet rs) throws SQLException {
						// As above, this local hides the utility class inside handle, so
						// formatDateTime goes to the strategy.
						IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
						List<OperationRecordVo> operationRecordVos = new ArrayList<OperationRecordVo>(pageSize);
						while (rs.next()) {
							OperationRecordVo operationRecordVo = new OperationRecordVo();
							operationRecordVo.setSourceId(rs.getString("FSOURCEID"));
							long operationtime = rs.getTimestamp("OPERATIONTIME").getTime();
							operationRecordVo.setOperationTime(operationtime);
							String operationTimeFormat = IntegratedHelper.formatDateTime(new Date(operationtime));
							operationRecordVo.setOperationTimeFormat(operationTimeFormat);
							operationRecordVo.setOperationType(rs.getString("FOPERATIONTYPE"));
							operationRecordVo.setPubName(rs.getString("FNAME"));
							operationRecordVo.setPubType(rs.getString("FTYPE"));
							operationRecordVo.setPubPath(rs.getString("FPATH"));
							operationRecordVo.setCreatorId(rs.getString("FCREATORID"));
							
							// FTYPE is parsed as an int, so a non-numeric value throws
							// NumberFormatException. Type 6 takes its name from the email name
							// rule. Type 2 with a path other than "lightapp" takes FLAPPNAME, with
							// the date suffix when a name rule exists. Every other type keeps
							// FNAME from the publish.
							if (6 == Integer.parseInt(operationRecordVo.getPubType())) { // 发布名称为邮件定时推送配置名称
								byte[] emailNameRuleBytes = rs.getBytes("FEMAILNAMERULE");
								if (null != emailNameRuleBytes) {
									operationRecordVo.setPubName(bytes2EmailNameRule(emailNameRuleBytes));
								}
							} else if (2 == Integer.parseInt(operationRecordVo.getPubType())
									&& !"lightapp".equals(operationRecordVo.getPubPath())) {
								if (StringUtils.isNotEmpty(rs.getString("FLAPPNAMERULE"))) { // 名称为移动端定时推送定义名称
									operationRecordVo.setPubName(rs.getString("FLAPPNAME") + "-" + Messages.getMLS("systemDate", "系统日期", Messages.ProjectName.QING_THEME));								
								} else { // 名称为轻分析应用
									operationRecordVo.setPubName(rs.getString("FLAPPNAME"));								
								}
							}
							
							//获取发布路径名称
							String pubPathName = fixPublishPathNames(operationRecordVo.getSourceId(), 
									operationRecordVo.getPubType(), operationRecordVo.getPubPath());
							operationRecordVo.setPubPathName(pubPathName);
							
							operationRecordVos.add(operationRecordVo);
						}
						
						return operationRecordVos;
					}
		});
	}

	/**
	 * 获取管理员在指定时间段内，按数据进行聚合的操作次数
	 */
	public Integer getNumberOfOperationsCountByAggPublish(List<String> publishIds,
			List<String> emailPublishIds, List<String> lappPublishIds, 
			boolean isSelect, Date startTime, Date endTime) throws AbstractQingIntegratedException, SQLException {
	    // Uses the same three-branch count template as the single-user variant, but filters by
	    // publish ids per branch instead of by user.
	    String sql = getAccessAnalysisAggPublishCountSql();
	    
	    List<Object> params = new ArrayList<Object>();

	    // Without a selection every marker is removed and only the dates are bound, giving six
	    // parameters: start and end for each branch in #P, #E, #L order.
	    if(!isSelect) {
			sql = sql.replace("#P", "");
			params.add(startTime);
			params.add(endTime);
			
			sql = sql.replace("#E", "");
			params.add(startTime);
			params.add(endTime);

			sql = sql.replace("#L", "");
			params.add(startTime);
			params.add(endTime);

	    }
		else {
			// With a selection each branch takes its own id list. For example, publishIds [a,b],
			// an empty email list and lappPublishIds [c] bind a, b, start, end, start, end, c,
			// start, end.
			if (publishIds != null && publishIds.size() > 0) {
				InSqlConditionBuilder publishIdBuilder = new InSqlConditionBuilder(publishIds.size());
				sql = sql.replace("#P", publishIdBuilder.build("R.FSOURCEID") + "AND");
				
				params.addAll(publishIds);
			} else {//无满足要求的发布id
				// An empty or null list becomes "R.FSOURCEID IS NULL". The inner join needs
				// R.FSOURCEID = P.FID, and a NULL never compares equal, so that branch contributes
				// no rows while its two date placeholders still need values.
				sql = sql.replace("#P", " R.FSOURCEID IS NULL AND ");
			}
			params.add(startTime);
			params.add(endTime);
			
			if (emailPublishIds != null && emailPublishIds.size() > 0) {
				InSqlConditionBuilder emailPublishIdBuilder = new InSqlConditionBuilder(emailPublishIds.size());
				sql = sql.replace("#E", emailPublishIdBuilder.build("R.FSOURCEID") + "AND");
				
				params.addAll(emailPublishIds);
			} else {//无邮件组件
				sql = sql.replace("#E", " R.FSOURCEID IS NULL AND ");
			}
			params.add(startTime);
			params.add(endTime);

			if (lappPublishIds != null && lappPublishIds.size() > 0) {
				InSqlConditionBuilder lappPublishIdBuilder = new InSqlConditionBuilder(lappPublishIds.size());
				sql = sql.replace("#L", lappPublishIdBuilder.build("R.FSOURCEID") + "AND");
				
				params.addAll(lappPublishIds);
			} else {//无应用log
				sql = sql.replace("#L", " R.FSOURCEID IS NULL AND ");
			}
			params.add(startTime);
			params.add(endTime);
	    }
	    
		// The bare column plus AND is used because the template already has WHERE; every #2 in all
		// three branches is replaced.
		String presetAuthFilter = addPresetAuthFilter("FCREATORID");
		if (StringUtils.isNotEmpty(presetAuthFilter)) {
			sql = sql.replace("#2", presetAuthFilter + "AND");
		} else {
			sql = sql.replace("#2", "");
		}
	    
	    return dbExcuter.query(sql, params.toArray(), new ResultHandler<Integer>() {
	        
	        public Integer handle(ResultSet rs) throws SQLException {
	            if (rs.next()) {
	                return rs.getInt("ACCESS_COUNT");
	            }
	            
	            return 0;
	        }
	    });
	}
	
	/**
	 * 获取管理员在指定时间段内，按数据进行聚合的操作信息
	 */
	public List<DataAccessModel> getNumberOfOperationsByAggPublish(
			List<String> publishIds, List<String> emailPublishIds, List<String> lappPublishIds, 
			boolean isSelect, Date startTime, 
			Date endTime, String field, String order, final Integer offset, final Integer pageSize) 
			throws AbstractQingIntegratedException, SQLException {
	    // Same filter building as getNumberOfOperationsCountByAggPublish, so the count and this
	    // page agree; the template's four %s slots take pageSize, offset, field and order.
	    String sql = getAccessAnalysisAggPublishSql();
	    sql = String.format(sql, pageSize, offset, field, order);
	    
	    List<Object> params = new ArrayList<Object>();
	    
		if(!isSelect) {
			sql = sql.replace("#P", "");
			params.add(startTime);
			params.add(endTime);
			
			sql = sql.replace("#E", "");
			params.add(startTime);
			params.add(endTime);

			sql = sql.replace("#L", "");
			params.add(startTime);
			params.add(endTime);

	    }
		else {
			if (publishIds != null && publishIds.size() > 0) {
				InSqlConditionBuilder publishIdBuilder = new InSqlConditionBuilder(publishIds.size());
				sql = sql.replace("#P", publishIdBuilder.build("R.FSOURCEID") + "AND");
				
				params.addAll(publishIds);
			} else {//无满足要求的发布id
				sql = sql.replace("#P", " R.FSOURCEID IS NULL AND ");
			}
			params.add(startTime);
			params.add(endTime);
			
			if (emailPublishIds != null && emailPublishIds.size() > 0) {
				InSqlConditionBuilder emailPublishIdBuilder = new InSqlConditionBuilder(emailPublishIds.size());
				sql = sql.replace("#E", emailPublishIdBuilder.build("R.FSOURCEID") + "AND");
				
				params.addAll(emailPublishIds);
			} else {//无邮件组件
				sql = sql.replace("#E", " R.FSOURCEID IS NULL AND ");
			}
			params.add(startTime);
			params.add(endTime);

			if (lappPublishIds != null && lappPublishIds.size() > 0) {
				InSqlConditionBuilder lappPublishIdBuilder = new InSqlConditionBuilder(lappPublishIds.size());
				sql = sql.replace("#L", lappPublishIdBuilder.build("R.FSOURCEID") + "AND");
				
				params.addAll(lappPublishIds);
			} else {//无应用log
				sql = sql.replace("#L", " R.FSOURCEID IS NULL AND ");
			}
			params.add(startTime);
			params.add(endTime);
	    }
	    
		String presetAuthFilter = addPresetAuthFilter("FCREATORID");
		if (StringUtils.isNotEmpty(presetAuthFilter)) {
			sql = sql.replace("#2", presetAuthFilter + "AND");
		} else {
			sql = sql.replace("#2", "");
		}
	    
	    List<DataAccessModel> dataAccessModels = dbExcuter.query(sql, params.toArray(), 
	    		new ResultHandler<List<DataAccessModel>>() {
	        
	        public List<DataAccessModel> handle(ResultSet rs) throws SQLException {
				//可能为IntegratedHelper
				IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
				List<DataAccessModel> dataAccessModels = new ArrayList<DataAccessModel>(pageSize);
	            while (rs.next()) {
	            	DataAccessModel dataAccessModel = new DataAccessModel();
	            	dataAccessModel.setId(rs.getString("FID"));
	            	dataAccessModel.setPubName(rs.getString("FNAME"));
	            	dataAccessModel.setPubPath(rs.getString("FPATH"));
	            	// Email-branch rows get their name from the parsed name rule, and
	            	// mobile-branch rows get FNAME plus the date suffix when a rule is present, as
	            	// in the single-user variant.
	            	if ("emailTimedPush".equals(dataAccessModel.getPubPath())) { // 发布名称为邮件定时推送配置名称
	            		byte[] emailNameRuleBytes = rs.getBytes("FEMAILNAMERULE");
						if (null != emailNameRuleBytes) {
							dataAccessModel.setPubName(bytes2EmailNameRule(emailNameRuleBytes));
						}
	            	} else if ("lappTimedPush".equals(dataAccessModel.getPubPath())) { // 发布名称为移动端定时推送名称
						if (StringUtils.isNotEmpty(rs.getString("flappnamerule"))) {
							dataAccessModel.setPubName(rs.getString("FNAME") + "-" + Messages.getMLS("systemDate", "系统日期", Messages.ProjectName.QING_THEME));
						}
						
					}
	            	dataAccessModel.setPubType(rs.getString("FTYPE"));
					dataAccessModel.setCreatorId(rs.getString("FCREATORID"));
					long createtime = rs.getTimestamp("CREATETIME").getTime();
					dataAccessModel.setCreateTime(createtime);
					String createTimeFormat = IntegratedHelper.formatDateTime(new Date(createtime));
					dataAccessModel.setCreateTimeFormat(createTimeFormat);
					dataAccessModel.setSourceType(rs.getString("SOURCETYPE"));
					dataAccessModel.setVisit(rs.getInt("QING_VISIT"));
					dataAccessModel.setExport(rs.getInt("QING_EXPORT"));
					dataAccessModel.setPrint(rs.getInt("QING_PRINT"));
					dataAccessModel.setPublish(rs.getInt("QING_PUBLISH"));
					dataAccessModel.setPush(rs.getInt("QING_PUSH"));
					dataAccessModel.setTotal(rs.getInt("QING_TOTAL"));
					//获取发布路径名称
					String pubPathName = fixPublishPathNames(dataAccessModel.getId(), dataAccessModel.getPubType(), 
							dataAccessModel.getPubPath());
					dataAccessModel.setPubPathName(pubPathName);
					
					dataAccessModels.add(dataAccessModel);
	            }
	            
	            return dataAccessModels;
	        }
	    });

		// 获取用户名
		Set<Long> userIds = new HashSet<Long>(dataAccessModels.size());
		for (DataAccessModel dataAccessModel : dataAccessModels) {
			userIds.add(Long.valueOf(dataAccessModel.getCreatorId()));
		}
		// The comparison below is made on string ids, so the preset id and the stored creator ids
		// must share the same text form.
		String presetUserId = IntegratedHelper.getPresetUserId();
		Map<String, Map<String, Object>> nameAndUserName = IntegratedHelper.getUserAndName(new ArrayList<Long>(userIds));
		
		for (DataAccessModel dataAccessModel : dataAccessModels) {
			Map<String, Object> nameAndUserNameMap = nameAndUserName.get(dataAccessModel.getCreatorId());
			// The preset user is shown by name alone; every other creator is shown as
			// "name(username)".
			if (presetUserId.equals(dataAccessModel.getCreatorId())) {
				dataAccessModel.setCreatorName((String) nameAndUserNameMap.get("name"));
			} else {
				dataAccessModel.setCreatorName(nameAndUserNameMap.get("name") + "(" + nameAndUserNameMap.get("username") + ")");
			}
		}
	    
	    return dataAccessModels;
	}
	
	/**
	 * 获取指定被访问对象在指定时间段内，按用户聚合的操作次数
	 * 用户没有预定义权限，需要指定发布的创建者是非预定义用户。
	 */
	public Integer getNumberOfOperationsCountBySinglePublishAggUser(
			List<String> publishIds, Date startTime, Date endTime) 
			throws AbstractQingIntegratedException, SQLException {
		// Counts the distinct users who have non-type-'1' records on any of the given publishes;
		// it matches the number of rows the paged getNumberOfOperationsBySinglePublishAggUser can
		// return.
		String sql = "SELECT COUNT(1) AS ACCESS_COUNT "
				+ " FROM "
				+ " ( SELECT R.FUSERID "
				+ "  FROM "
				+ "  ( SELECT FSOURCEID, FUSERID "
				+ "    FROM T_QING_OPERATION_RECORD "
				+ "    WHERE #1 (FOPERATIONTIME BETWEEN ? AND ?) AND FOPERATIONTYPE != '1' "
				+ "    AND FAPPTYPE = '0' AND FSOURCETYPE = '0'"
				+ "  ) R INNER JOIN "
				+ "  ( SELECT FID "
				+ "    FROM T_QING_PUBLISH "
				+ "    #2"
				+ "  ) P ON R.FSOURCEID = P.FID"
				+ "  GROUP BY R.FUSERID"
				+ " ) R";
		
		// Here publishIds is always used as a filter, unlike userIds in the per-user queries, so
		// its placeholders come first, ahead of the dates.
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(publishIds.size());
		sql = sql.replace("#1", inSqlConditionBuilder.build("FSOURCEID") + "AND");
		sql = sql.replace("#2", addPresetAuthFilter("WHERE FCREATORID"));
		
		List<Object> params = new ArrayList<Object>(publishIds.size() + 2);
		params.addAll(publishIds);
		params.add(startTime);
		params.add(endTime);
		
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<Integer>() {
			
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("ACCESS_COUNT");
				}
				
				return 0;
			}
		});
	}
	
	/**
	 * 获取指定被访问对象在指定时间段内，按用户聚合的操作次数
	 * 用户没有预定义权限，需要指定发布的创建者是非预定义用户。
	 */
	public List<UserAccessModel> getNumberOfOperationsBySinglePublishAggUser(
			final List<String> publishIds, Date startTime, Date endTime, String field, String order, 
			final Integer offset, final Integer pageSize) throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT TOP %s,%s R.FUSERID, COUNT(CASE WHEN FOPERATIONTYPE = '0' THEN 1 ELSE NULL END) AS QING_VISIT, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE = '2' THEN 1 ELSE NULL END) AS QING_EXPORT, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE = '3' THEN 1 ELSE NULL END) AS QING_PRINT, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE = '4' THEN 1 ELSE NULL END) AS QING_PUBLISH, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE = '5' THEN 1 ELSE NULL END) AS QING_PUSH, "
				+ "COUNT(CASE WHEN FOPERATIONTYPE != '1' THEN 1 ELSE NULL END) AS QING_TOTAL "
				+ "FROM "
				+ "  ( SELECT FSOURCEID, FUSERID, FOPERATIONTYPE "
				+ "   FROM T_QING_OPERATION_RECORD "
				+ "   WHERE #1 (FOPERATIONTIME BETWEEN ? AND ?) AND FOPERATIONTYPE != '1' "
				+ "   AND FAPPTYPE = '0' AND FSOURCETYPE = '0' "
				+ " ) R INNER JOIN "
				+ " ( SELECT FID "
				+ "   FROM T_QING_PUBLISH "
				+ "   #2 "
			    + " ) P ON R.FSOURCEID = P.FID "
				+ " GROUP BY R.FUSERID "
				+ " ORDER BY %s %s";
		// pageSize and offset fill TOP; field and order fill ORDER BY; the marker replacements
		// come after formatting.
		sql = String.format(sql, pageSize, offset,field, order);

		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(publishIds.size());
		sql = sql.replace("#1", inSqlConditionBuilder.build("FSOURCEID") + "AND");
		sql = sql.replace("#2", addPresetAuthFilter("WHERE FCREATORID"));
		
		// The capacity of 3 is only an initial size; addAll grows the list to hold every publish
		// id plus the two dates.
		List<Object> params = new ArrayList<Object>(3);
		params.addAll(publishIds);
		params.add(startTime);
		params.add(endTime);
		
		List<UserAccessModel> userAccessModels = dbExcuter.query(
				sql, 
				params.toArray(), 
				new ResultHandler<List<UserAccessModel>>() {
					public List<UserAccessModel> handle(ResultSet rs) throws SQLException {
						List<UserAccessModel> userAccessModels = new ArrayList<UserAccessModel>(pageSize);
						while (rs.next()) {
							UserAccessModel userAccessModel = new UserAccessModel();
							userAccessModel.setUserId(rs.getString("FUSERID"));
							userAccessModel.setVisit(rs.getInt("QING_VISIT"));
							userAccessModel.setExport(rs.getInt("QING_EXPORT"));
							userAccessModel.setPrint(rs.getInt("QING_PRINT"));
							userAccessModel.setPublish(rs.getInt("QING_PUBLISH"));
							userAccessModel.setPush(rs.getInt("QING_PUSH"));
							userAccessModel.setTotal(rs.getInt("QING_TOTAL"));
							userAccessModels.add(userAccessModel);
						}
						
						return userAccessModels;
					}
		});
		
		// 获取用户名
		Set<Long> fixUserIds = new HashSet<Long>(userAccessModels.size());
		for (UserAccessModel userAccessModel : userAccessModels) {
			fixUserIds.add(Long.parseLong(userAccessModel.getUserId()));
		}
		Map<String, Map<String, Object>> nameAndUserName = IntegratedHelper.getUserAndName(new ArrayList<Long>(fixUserIds));
		
		for (UserAccessModel userAccessModel : userAccessModels) {
			Map<String, Object> nameAndUserNameMap = nameAndUserName.get(userAccessModel.getUserId());
			userAccessModel.setUserName(nameAndUserNameMap.get("name") + "(" + nameAndUserNameMap.get("username") + ")");
		}
		
		return userAccessModels;
	}
	
	/**
	 * 获取管理员在指定时间段内、指定被访问对象、指定操作行为的数量
	 */
	public Integer getOperationRecordCountBySinglePublishAndOperationType(List<String> publishIds, String operationType, 
			Date startTime, Date endTime) throws AbstractQingIntegratedException, SQLException {
		// Counts records on the given publishes by any user, limited to publishes visible to the
		// current user and to the requested operation type.
		String sql = "SELECT COUNT(1) AS ACCESS_COUNT "
				+ "FROM "
				+ " ( SELECT FSOURCEID "
				+ "   FROM T_QING_OPERATION_RECORD "
				+ "   WHERE #1 #2 (FOPERATIONTIME BETWEEN ? AND ?) AND FAPPTYPE = '0' "
				+ "   AND FSOURCETYPE = '0'"
				+ " ) R INNER JOIN "
				+ " ( SELECT FID "
				+ "   FROM T_QING_PUBLISH "
				+ "   #3 "
			    + " ) P ON R.FSOURCEID = P.FID ";
		// Parameter order follows the template: the publish ids from #1, then the dates; the type
		// filter at #2 is a literal and adds none.
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(publishIds.size());
		sql = sql.replace("#1", inSqlConditionBuilder.build("FSOURCEID") + "AND");
		sql = addOperationTypeFilter(sql, "#2", operationType);
		sql = sql.replace("#3", addPresetAuthFilter("WHERE FCREATORID"));
		
		List<Object> params = new ArrayList<Object>(3);
		params.addAll(publishIds);
		params.add(startTime);
		params.add(endTime);
		
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<Integer>() {
			
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("ACCESS_COUNT");
				}
				
				return 0;
			}
		});
	}
	
	/**
	 * 获取获取管理员在指定时间段内、指定被访问对象、指定操作行为的操作记录
	 */
	public List<OperationRecordVo> getOperationRecordBySinglePublishAndOperationType(List<String> publishIds, 
			String operationType, Date startTime, Date endTime, String field, String order, final Integer offset,
			final Integer pageSize) throws AbstractQingIntegratedException, SQLException {
		// Returns only record columns plus FUSERID; user names are filled in after the query, and
		// no publish names are looked up.
		String sql = "SELECT TOP %s,%s R.FSOURCEID, R.FOPERATIONTIME AS OPERATIONTIME, R.FOPERATIONTYPE, R.FUSERID "
				+ "FROM "
				+ " ( SELECT FSOURCEID, FOPERATIONTIME, FOPERATIONTYPE, FUSERID "
				+ "   FROM T_QING_OPERATION_RECORD "
				+ "   WHERE #1 #2 (FOPERATIONTIME BETWEEN ? AND ?) AND FAPPTYPE = '0' "
				+ "   AND FSOURCETYPE = '0'"
				+ " ) R INNER JOIN "
				+ " ( SELECT FID "
				+ "   FROM T_QING_PUBLISH "
				+ "   #3 "
				+ " ) P ON R.FSOURCEID = P.FID "
				+ "ORDER BY %s %s";
		sql = String.format(sql, pageSize, offset,field, order);
		
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(publishIds.size());
		sql = sql.replace("#1", inSqlConditionBuilder.build("FSOURCEID") + "AND");
		sql = addOperationTypeFilter(sql, "#2", operationType);
		sql = sql.replace("#3", addPresetAuthFilter("WHERE FCREATORID"));
		
		List<Object> params = new ArrayList<Object>(3);
		params.addAll(publishIds);
		params.add(startTime);
		params.add(endTime);
		
		List<OperationRecordVo> operationRecordVos = dbExcuter.query(sql, params.toArray(), 
				new ResultHandler<List<OperationRecordVo>>() {
			
					public List<OperationRecordVo> handle(ResultSet rs) throws SQLException {
						// Inside handle this local hides the utility class, so formatDateTime goes
						// to the strategy.
						IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
						List<OperationRecordVo> operationRecordVos = new ArrayList<OperationRecordVo>(pageSize);
						while (rs.next()) {
							OperationRecordVo operationRecordVo = new OperationRecordVo();
							operationRecordVo.setSourceId(rs.getString("FSOURCEID"));
							long operationtime = rs.getTimestamp("OPERATIONTIME").getTime();
							operationRecordVo.setOperationTime(operationtime);
							String operationTimeFormat = IntegratedHelper.formatDateTime(new Date(operationtime));
							operationRecordVo.setOperationTimeFormat(operationTimeFormat);
							operationRecordVo.setOperationType(rs.getString("FOPERATIONTYPE"));
							operationRecordVo.setUserId(rs.getString("FUSERID"));
							
							operationRecordVos.add(operationRecordVo);
						}
						
						return operationRecordVos;
					}
		});
		
		// 获取用户名
		Set<Long> fixUserIds = new HashSet<Long>(operationRecordVos.size());
		// Record user ids are collected into a set so each user is looked up once; they must be
		// numeric strings for parseLong.
		for (OperationRecordVo operationRecordVo : operationRecordVos) {
			fixUserIds.add(Long.parseLong(operationRecordVo.getUserId()));
		}
		Map<String, Map<String, Object>> nameAndUserName = IntegratedHelper.getUserAndName(new ArrayList<Long>(fixUserIds));
		
		for (OperationRecordVo operationRecordVo : operationRecordVos) {
			// The lookup map is keyed by the string id, so the record's own id string is used as
			// the key.
			Map<String, Object> nameAndUserNameMap = nameAndUserName.get(operationRecordVo.getUserId());
			operationRecordVo.setUserName(nameAndUserNameMap.get("name") + "(" + nameAndUserNameMap.get("username") + ")");
		}
		
		return operationRecordVos;
	}
	
	/**
	 * 获取指定被访问对象在指定时间段内、指定操作行为的数量
	 */
	public Integer getOperationRecordCountByUserAndPublish(List<String> publishIds, String userId, String operationType, 
			Date startTime, Date endTime) throws AbstractQingIntegratedException, SQLException {
		// Reads only the records table, with no join to publishes, so no preset-creator filter
		// applies to this count.
		String sql = "SELECT COUNT(1) AS ACCESS_COUNT "
				+ "FROM T_QING_OPERATION_RECORD "
				+ " WHERE #1 #2 FUSERID = ? AND (FOPERATIONTIME BETWEEN ? AND ?) AND FAPPTYPE = '0' AND "
				+ "FSOURCETYPE = '0' ";
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(publishIds.size());
		sql = sql.replace("#1", inSqlConditionBuilder.build("FSOURCEID") + "AND");
		sql = addOperationTypeFilter(sql, "#2", operationType);
		
		// Bound values follow the ? order: publish ids from #1, then userId, then start and end.
		List<Object> params = new ArrayList<Object>(4);
		params.addAll(publishIds);
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<Integer>() {
			
			public Integer handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getInt("ACCESS_COUNT");
				}
				
				return 0;
			}
		});
	}
	
	/**
	 * 获取指定用户对指定被访问对象在指定时间段内、指定操作行为的操作记录
	 */
	public List<OperationRecordVo> getOperationRecordByUserAndPublish(List<String> publishIds, String userId, 
			String operationType, Date startTime, Date endTime, String field, String order, final Integer offset,
			final Integer pageSize) throws AbstractQingIntegratedException, SQLException {
		// Pages one user's records on the given publishes, returning only time and type per row.
		String sql = "SELECT TOP %s,%s R.FOPERATIONTIME AS OPERATIONTIME, R.FOPERATIONTYPE "
				+ "FROM T_QING_OPERATION_RECORD R "
				+ " WHERE #1 #2 R.FUSERID = ? AND (R.FOPERATIONTIME BETWEEN ? AND ?) AND FAPPTYPE = '0' AND "
				+ "FSOURCETYPE = '0' ORDER BY %s %s";
		// Formatting fills TOP and ORDER BY first; the publish-id and operation-type markers are
		// replaced afterwards.
		sql = String.format(sql, pageSize, offset, field, order);
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(publishIds.size());
		sql = sql.replace("#1", inSqlConditionBuilder.build("FSOURCEID") + "AND");
		sql = addOperationTypeFilter(sql, "#2", operationType);
		
		List<Object> params = new ArrayList<Object>(4);
		params.addAll(publishIds);
		params.add(userId);
		params.add(startTime);
		params.add(endTime);
		
		return dbExcuter.query(sql, params.toArray(), new ResultHandler<List<OperationRecordVo>>() {
			
					public List<OperationRecordVo> handle(ResultSet rs) throws SQLException {
						// Inside handle this local hides the utility class, so formatDateTime goes
						// to the strategy.
						IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
						List<OperationRecordVo> operationRecordVos = new ArrayList<OperationRecordVo>(pageSize);
						while (rs.next()) {
							OperationRecordVo operationRecordVo = new OperationRecordVo();
							long operationtime = rs.getTimestamp("OPERATIONTIME").getTime();
							operationRecordVo.setOperationTime(operationtime);
							String operationTimeFormat = IntegratedHelper.formatDateTime(new Date(operationtime));
							operationRecordVo.setOperationTimeFormat(operationTimeFormat);
							operationRecordVo.setOperationType(rs.getString("FOPERATIONTYPE"));
							
							operationRecordVos.add(operationRecordVo);
						}
						
						return operationRecordVos;
					}
		});
	}

	/**
	 * 添加操作类型过滤条件
	 */
	private String addOperationTypeFilter(String sql, String replaceChar, String operationType) {
		// An empty type keeps every record except type '1'. Any other value is matched exactly
		// after doubling single quotes, so a'b becomes FOPERATIONTYPE = 'a''b'. The inserted text
		// ends with AND, so each template places the marker directly before another condition.
		if (StringUtils.isEmpty(operationType)) {
			return sql.replace(replaceChar, " FOPERATIONTYPE != '1' AND");
		} else {
			// 转义单引号，避免拼接进SQL时被注入
			return sql.replace(replaceChar, " FOPERATIONTYPE = '" + operationType.replace("'", "''") + "' AND");
		}
	}
	
	/**
	 * 添加预设用户过滤条件
	 */
	private String addPresetAuthFilter(String insertChar) throws IntegratedRuntimeException {
		// Checked on every call, so the SQL built depends on the current user rather than on
		// anything stored in this DAO.
		boolean isCurrentUserInQingAdminRole = IntegratedHelper.isCurrentUserInQingAdminRole();
		if (isCurrentUserInQingAdminRole) {
			return "";
		} else {
			String presetUserId = IntegratedHelper.getPresetUserId();
			// Example: insertChar "WHERE FCREATORID" and preset id 7 give "WHERE FCREATORID !=
			// '7'". Callers that pass "FCREATORID" append AND themselves.
			return insertChar + " != '" + presetUserId + "'";
		}
	}
	
	/**
	 * 获取发布路径名称
	 */
	private String fixPublishPathNames(String publishId, String pubType, String pubPath) throws SQLException {
		// 邮件定时推送逻辑
		if (6 == Integer.parseInt(pubType)) {
			// Email timed push entries (type 6) get a single localized label instead of a
			// looked-up path.
			return Messages.getMLS("emailPushConfiguration", "邮件定时推送配置", Messages.ProjectName.QING_THEME);
		}
		
		// 移动应用逻辑
		if (2 == Integer.parseInt(pubType)
				&& !pubPath.equals("lightapp")) {
			// Mobile push entries (type 2 whose path is not "lightapp") get the localized mobile
			// push label.
			return Messages.getMLS("lappPushConfiguration", "移动端定时推送配置", Messages.ProjectName.QING_THEME);
		}
		
		// 主题发布、立即推送逻辑
		if (StringUtils.isNotBlank(pubPath)) {
			// All other types resolve the path name through the cached domain for the numeric
			// type; pubType must parse as an int.
			AbstractPublishTargetDomain publishTargetDomain = 
					getPublishTargetDomain(Integer.valueOf(pubType));
			if (publishTargetDomain != null) {
				try {
					return publishTargetDomain.loadPathNameByPath(pubPath, publishId);
				} catch (AbstractQingIntegratedException e) {
					// Wrapped because this method is called from ResultHandler.handle, which can
					// only throw SQLException.
					throw new SQLException(e);
				}
			}
		}
		
		// A blank path, or no domain for the type, yields null.
		return null;
	}
	
	/**
	 * 获取发布目标处理类
	 */
	public AbstractPublishTargetDomain getPublishTargetDomain(Integer type) {
		// The cache belongs to this DAO instance and is created on first use.
		if (publishTargetDomainMap == null) {
			publishTargetDomainMap = new HashMap<Integer, AbstractPublishTargetDomain>(8);
		}
		AbstractPublishTargetDomain publishTargetDomain = publishTargetDomainMap.get(type);
		// A null from the factory is not stored, because get still returns null next time, so the
		// factory is asked again on each later call for that type.
		if (publishTargetDomain == null) {
			// The context and executor of this DAO are passed through; the two null arguments are
			// passed exactly as written.
			publishTargetDomain = PublishTargetDomainFactory.createPublishTargetDomain(
					qingContext, null, dbExcuter, null, type);
			publishTargetDomainMap.put(type, publishTargetDomain);
		}
		
		return publishTargetDomain;
	}
	
	/**
	 * 根据邮件推送配置ID获取邮件发送日志中的发布ID
	 */
	public List<String> getEmailTimedLogPublishId(List<String> emailConfigIds) throws AbstractQingIntegratedException, SQLException {
		// A null or empty list returns null rather than an empty list, so callers must check for
		// null.
		if (emailConfigIds != null && emailConfigIds.size() > 0) {
		    // The WHERE on EL.FPUBLISHID drops configs that have no send-log row. Each log row
		    // yields one id, so the same publish id can appear more than once.
		    String sql = "SELECT EL.FPUBLISHID "
					+ "FROM T_QING_PUB_EMAIL_CONF EC LEFT JOIN T_QING_PUB_EMAIL_SEND_LOG EL ON EL.FCONFIGID = EC.FID "
					+ "WHERE #1 EL.FPUBLISHID IS NOT NULL AND EL.FPUBLISHID != ' '";
		    
			InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(emailConfigIds.size());
			sql = sql.replace("#1", inSqlConditionBuilder.build("EC.FID") + "AND");
		    
		    return dbExcuter.query(sql, emailConfigIds.toArray(), new ResultHandler<List<String>>() {
		        
		        public List<String> handle(ResultSet rs) throws SQLException {
		        	List<String> publishIds = new ArrayList<String>(10);
		            while (rs.next()) {
		            	publishIds.add(rs.getString("FPUBLISHID"));
		            }
		            
		            return publishIds;
		        }
		    });
		}
		return null;
	}
	
	/**
	 * 根据移动端推送配置ID获取推送记录中的发布ID
	 */
	public List<String> getLappTimedLogPublishId(List<String> lappConfigIds) throws AbstractQingIntegratedException, SQLException {
		// A null or empty list returns null rather than an empty list, so callers must check for
		// null.
		if (lappConfigIds != null && lappConfigIds.size() > 0) {
		    // The WHERE on PR.FPUBLISHID drops configs that have no push record. One id is
		    // returned per record row, so repeats are possible.
		    String sql = "SELECT PR.FPUBLISHID "
					+ "FROM T_QING_PUSH_CONFIG_INFO PC LEFT JOIN T_QING_PUSH_RECORD PR ON PC.FID = PR.FCONFIGID "
					+ "WHERE #1 PR.FPUBLISHID IS NOT NULL AND PR.FPUBLISHID != ' '";
		    
			InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(lappConfigIds.size());
			sql = sql.replace("#1", inSqlConditionBuilder.build("PC.FID") + "AND");
		    
		    return dbExcuter.query(sql, lappConfigIds.toArray(), new ResultHandler<List<String>>() {
		        
		        public List<String> handle(ResultSet rs) throws SQLException {
		        	List<String> publishIds = new ArrayList<String>(10);
		            while (rs.next()) {
		            	publishIds.add(rs.getString("FPUBLISHID"));
		            }
		            
		            return publishIds;
		        }
		    });
		}
		return null;
	}
	
	/**
	 * 判断邮件名称的规则是固定值还是带系统日期，并按规则拼装字符串
	 */
	private String bytes2EmailNameRule(byte[] nameRuleBytes) throws SQLException {
		// The bytes are copied into a stream and read back for parsing. An empty array skips
		// parsing, so the result then comes from a new EmailNameRule with its default state.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		EmailNameRule nameRule = new EmailNameRule();
		try {
			outputStream.write(nameRuleBytes);
			if (outputStream.size() > 0) {
				IXmlElement NameRuleElement = XmlUtil.
						loadRootElement(new ByteArrayInputStream(outputStream.toByteArray()));
				nameRule.fromXml(NameRuleElement);
			}
		} catch (IOException e) {
			// IO and XML parsing failures are rethrown as SQLException so they can pass out of the
			// row handlers that call this method.
			throw new SQLException(e);
		} catch (XmlParsingException e) {
			throw new SQLException(e);
		}
		// A fixed rule returns only the name. Any other rule type appends "-" and the localized
		// system-date text; for example, a name Weekly becomes "Weekly-" followed by that text.
		if (nameRule.getType() == EmailNameRule.NameRuleType.fixed) {
			return nameRule.getName();
		} else {
			return nameRule.getName() + "-" + Messages.getMLS("systemDate", "系统日期", Messages.ProjectName.QING_THEME);	
		}
	}
	
	private String getAccessAnalysisAggPublishCountSql() {
		// The first branch counts ordinary publishes, meaning every type except 6 and except type
		// 2 with a path other than 'lightapp'. The second maps type-6 publishes through the email
		// send log to one row per email config. The third maps non-lightapp type-2 publishes
		// through push records to one row per push config. The IS NOT NULL filters drop publishes
		// with no matching config.
		String QUERY_NUMBEROFOPERATIONS_COUNT_BY_AGGPUBLISH = 
				"SELECT COUNT(1) AS ACCESS_COUNT "
			+ "FROM ("
			+ "  SELECT P.FID"
			+ "  FROM "
			+ "   ( SELECT R.FSOURCEID "
			+ "     FROM T_QING_OPERATION_RECORD R "
			+ "     WHERE #P (R.FOPERATIONTIME BETWEEN ? AND ?) AND R.FOPERATIONTYPE != '1' "
			+ "     AND R.FAPPTYPE = '0' AND R.FSOURCETYPE = '0'"
			+ "    ) R INNER JOIN "
			+ "   ( SELECT P.FID "
			+ "     FROM T_QING_PUBLISH P "
			+ "     WHERE #2 P.FTYPE != '6' AND (P.FTYPE != '2' "
			+ "     OR (P.FTYPE = '2' AND P.FPATH = 'lightapp'))"
			+ "    ) P ON P.FID = R.FSOURCEID"
			+ "  GROUP BY P.FID"
			+ " UNION ALL"
			+ "  SELECT EC.FID"
			+ "  FROM "
			+ "   ( SELECT EL.FCONFIGID "
			+ "     FROM "
			+ "      ( SELECT P.FID "
			+ "        FROM "
			+ "         ( SELECT R.FSOURCEID "
			+ "           FROM T_QING_OPERATION_RECORD R "
			+ "           WHERE #E (R.FOPERATIONTIME BETWEEN ? AND ?) AND R.FOPERATIONTYPE != '1' "
			+ "           AND R.FAPPTYPE = '0' AND R.FSOURCETYPE = '0'"
			+ "         ) R INNER JOIN "
			+ "         ( SELECT P.FID "
			+ "           FROM T_QING_PUBLISH P "
			+ "           WHERE #2 P.FTYPE = '6'"
			+ "         ) P ON P.FID = R.FSOURCEID"
			+ "        GROUP BY P.FID"
			+ "      ) ET LEFT JOIN T_QING_PUB_EMAIL_SEND_LOG EL ON ET.FID = EL.FPUBLISHID"
			+ "       GROUP BY EL.FCONFIGID"
			+ "   ) OET LEFT JOIN T_QING_PUB_EMAIL_CONF EC ON OET.FCONFIGID = EC.FID WHERE EC.FID IS NOT NULL"
			+ " UNION ALL"
			+ "  SELECT LC.FID"
			+ "  FROM"
			+ "   ( SELECT LR.FCONFIGID "
			+ "     FROM "
			+ "      ( SELECT P.FID "
			+ "        FROM "
			+ "         ( SELECT R.FSOURCEID "
			+ "           FROM T_QING_OPERATION_RECORD R "
			+ "           WHERE #L (R.FOPERATIONTIME BETWEEN ? AND ?) AND R.FOPERATIONTYPE != '1' "
			+ "           AND R.FAPPTYPE = '0' AND R.FSOURCETYPE = '0'"
			+ "         ) R INNER JOIN "
			+ "         ( SELECT P.FID "
			+ "           FROM T_QING_PUBLISH P "
			+ "           WHERE #2 P.FTYPE = '2' AND P.FPATH != 'lightapp'"
			+ "         ) P ON P.FID = R.FSOURCEID"
			+ "        GROUP BY P.FID"
			+ "      ) LT LEFT JOIN T_QING_PUSH_RECORD LR ON LT.FID = LR.FPUBLISHID"
			+ "     GROUP BY LR.FCONFIGID"
			+ "   ) OLT LEFT JOIN T_QING_PUSH_CONFIG_INFO LC ON OLT.FCONFIGID = LC.FID WHERE LC.FID IS NOT NULL"
			+ ") QOR ";
		return QUERY_NUMBEROFOPERATIONS_COUNT_BY_AGGPUBLISH;
	}
	
	private String getAccessAnalysisAggPublishSql(){
		// The same three branches as the count template, now carrying columns. TO_CHAR and the
		// NULL slots make the UNION ALL branches line up column by column. The email and mobile
		// branches sum the per-publish counts into one row per config; for example, two publishes
		// with 3 and 2 visits under one email config give QING_VISIT 5. Those rows take a literal
		// FPATH and FTYPE, and the config's own user, create time and source columns.
		String QUERY_NUMBEROFOPERATIONS_BY_AGGPUBLISH = 
				"SELECT TOP %s,%s FID, FNAME, FLAPPNAMERULE, FEMAILNAMERULE, FPATH, FTYPE, FCREATORID," 
			+ " CREATETIME, SOURCETYPE, QING_VISIT, QING_EXPORT, QING_PRINT, QING_PUBLISH, QING_PUSH, "
			+ "QING_TOTAL FROM (" 
			+ "  SELECT P.FID, TO_CHAR(P.FNAME) FNAME, TO_CHAR(NULL) FLAPPNAMERULE, NULL FEMAILNAMERULE, TO_CHAR(P.FPATH) FPATH, "
			+ " TO_CHAR(P.FTYPE) FTYPE, P.FCREATORID, P.FCREATETIME AS CREATETIME, P.FSOURCE AS SOURCETYPE, "
			+ "  COUNT(CASE WHEN FOPERATIONTYPE = '0' THEN 1 ELSE NULL END) AS QING_VISIT, "
			+ " COUNT(CASE WHEN FOPERATIONTYPE = '2' THEN 1 ELSE NULL END) AS QING_EXPORT, "
			+ " COUNT(CASE WHEN FOPERATIONTYPE = '3' THEN 1 ELSE NULL END) AS QING_PRINT, "
			+ " COUNT(CASE WHEN FOPERATIONTYPE = '4' THEN 1 ELSE NULL END) AS QING_PUBLISH, "
			+ " COUNT(CASE WHEN FOPERATIONTYPE = '5' THEN 1 ELSE NULL END) AS QING_PUSH, "
			+ " COUNT(CASE WHEN FOPERATIONTYPE != '1' THEN 1 ELSE NULL END) AS QING_TOTAL "
			+ " FROM " 
			+ "  ( SELECT R.FSOURCEID, R.FOPERATIONTYPE " 
			+ "    FROM T_QING_OPERATION_RECORD R "
			+ "    WHERE #P (R.FOPERATIONTIME BETWEEN ? AND ?) AND R.FOPERATIONTYPE != '1' " 
			+ "    AND R.FAPPTYPE = '0' AND R.FSOURCETYPE = '0'" 
			+ "   ) R INNER JOIN " 
			+ "  ( SELECT P.FID, P.FNAME, P.FPATH, P.FTYPE, P.FCREATORID, P.FCREATETIME, P.FSOURCE " 
			+ "    FROM T_QING_PUBLISH P "
			+ "    WHERE #2 P.FTYPE != '6' AND (P.FTYPE != '2' " 
			+ "    OR (P.FTYPE = '2' AND P.FPATH = 'lightapp'))" 
			+ "   ) P ON P.FID = R.FSOURCEID" 
			+ " GROUP BY P.FID, P.FNAME, P.FPATH, P.FTYPE, P.FCREATORID, P.FCREATETIME, P.FSOURCE"
			+ " UNION ALL" 
			+ "  SELECT EC.FID, TO_CHAR(NULL) FNAME, TO_CHAR(NULL) FLAPPNAMERULE, EC.FNAMERULE AS FEMAILNAMERULE, 'emailTimedPush' AS FPATH, " 
			+ " '6' AS FTYPE, EC.FUSERID AS FCREATORID, EC.FCREATETIME AS CREATETIME, EC.FPUBLISHSOURCETYPE AS SOURCETYPE, " 
			+ " QING_VISIT, QING_EXPORT, QING_PRINT, QING_PUBLISH, QING_PUSH, QING_TOTAL "
			+ " FROM " 
			+ "  ( SELECT EL.FCONFIGID, SUM(QING_VISIT) AS QING_VISIT, SUM(QING_EXPORT) AS QING_EXPORT, SUM(QING_PRINT) AS QING_PRINT, "
			+ "    SUM(QING_PUBLISH) AS QING_PUBLISH, SUM(QING_PUSH) AS QING_PUSH, SUM(QING_TOTAL) AS QING_TOTAL "
			+ "    FROM " 
			+ "     ( SELECT P.FID, COUNT(CASE WHEN FOPERATIONTYPE = '0' THEN 1 ELSE NULL END) AS QING_VISIT, " 
			+ "       COUNT(CASE WHEN FOPERATIONTYPE = '2' THEN 1 ELSE NULL END) AS QING_EXPORT, "
			+ "       COUNT(CASE WHEN FOPERATIONTYPE = '3' THEN 1 ELSE NULL END) AS QING_PRINT, "
			+ "       COUNT(CASE WHEN FOPERATIONTYPE = '4' THEN 1 ELSE NULL END) AS QING_PUBLISH, " 
			+ "       COUNT(CASE WHEN FOPERATIONTYPE = '5' THEN 1 ELSE NULL END) AS QING_PUSH, "
			+ "       COUNT(CASE WHEN FOPERATIONTYPE != '1' THEN 1 ELSE NULL END) AS QING_TOTAL " 
			+ "        FROM " 
			+ "        ( SELECT R.FSOURCEID, R.FOPERATIONTYPE " 
			+ "          FROM T_QING_OPERATION_RECORD R " 
			+ "          WHERE #E (R.FOPERATIONTIME BETWEEN ? AND ?) AND R.FOPERATIONTYPE != '1' " 
			+ "          AND R.FAPPTYPE = '0' AND R.FSOURCETYPE = '0'"
			+ "         ) R INNER JOIN " 
			+ "        ( SELECT P.FID, P.FNAME, P.FPATH, P.FTYPE, P.FCREATORID, P.FCREATETIME " 
			+ "          FROM T_QING_PUBLISH P " 
			+ "         WHERE #2 P.FTYPE = '6'" 
			+ "        ) P ON P.FID = R.FSOURCEID" 
		    + "       GROUP BY P.FID" 
		    + "    ) ET LEFT JOIN T_QING_PUB_EMAIL_SEND_LOG EL ON ET.FID = EL.FPUBLISHID" 
		    + "      GROUP BY EL.FCONFIGID" 
		    + "  ) OET LEFT JOIN T_QING_PUB_EMAIL_CONF EC ON OET.FCONFIGID = EC.FID " 
		    + "WHERE EC.FID IS NOT NULL"
		    + " UNION ALL" 
		    + "  SELECT LC.FID, TO_CHAR(LC.FNAME) FNAME, TO_CHAR(LC.FNAMERULE) AS FLAPPNAMERULE, NULL FEMAILNAMERULE, 'lappTimedPush' AS FPATH, '2' AS FTYPE, " 
		    + " LC.FUSERID AS FCREATORID, LC.FCREATETIME AS CREATETIME, LC.FSOURCETYPE AS SOURCETYPE, " 
		    + " QING_VISIT, QING_EXPORT, QING_PRINT, QING_PUBLISH, QING_PUSH, QING_TOTAL " 
		    + " FROM " 
		    + "  ( SELECT LR.FCONFIGID, SUM(QING_VISIT) AS QING_VISIT, SUM(QING_EXPORT) AS QING_EXPORT, SUM(QING_PRINT) AS QING_PRINT, " 
		    + "    SUM(QING_PUBLISH) AS QING_PUBLISH, SUM(QING_PUSH) AS QING_PUSH, SUM(QING_TOTAL) AS QING_TOTAL " 
		    + "    FROM " 
		    + "     ( SELECT P.FID, COUNT(CASE WHEN FOPERATIONTYPE = '0' THEN 1 ELSE NULL END) AS QING_VISIT, " 
		    + "       COUNT(CASE WHEN FOPERATIONTYPE = '2' THEN 1 ELSE NULL END) AS QING_EXPORT, " 
		    + "       COUNT(CASE WHEN FOPERATIONTYPE = '3' THEN 1 ELSE NULL END) AS QING_PRINT, " 
		    + "       COUNT(CASE WHEN FOPERATIONTYPE = '4' THEN 1 ELSE NULL END) AS QING_PUBLISH, " 
		    + "       COUNT(CASE WHEN FOPERATIONTYPE = '5' THEN 1 ELSE NULL END) AS QING_PUSH, " 
		    + "       COUNT(CASE WHEN FOPERATIONTYPE != '1' THEN 1 ELSE NULL END) AS QING_TOTAL " 
		    + "        FROM " 
		    + "        ( SELECT R.FSOURCEID, R.FOPERATIONTYPE " 
		    + "          FROM T_QING_OPERATION_RECORD R " 
		    + "          WHERE #L (R.FOPERATIONTIME BETWEEN ? AND ?) AND R.FOPERATIONTYPE != '1' " 
		    + "          AND R.FAPPTYPE = '0' AND R.FSOURCETYPE = '0'" 
		    + "         ) R INNER JOIN " 
		    + "        ( SELECT P.FID, P.FNAME, P.FPATH, P.FTYPE, P.FCREATORID, P.FCREATETIME " 
		    + "          FROM T_QING_PUBLISH P " 
		    + "          WHERE #2 P.FTYPE = '2' AND P.FPATH != 'lightapp'" 
		    + "        ) P ON P.FID = R.FSOURCEID" 
		    + "       GROUP BY P.FID" 
		    + "    ) LT LEFT JOIN T_QING_PUSH_RECORD LR ON LT.FID = LR.FPUBLISHID" 
		    + "      GROUP BY LR.FCONFIGID" 
		    + "  ) OLT LEFT JOIN T_QING_PUSH_CONFIG_INFO LC ON OLT.FCONFIGID = LC.FID WHERE LC.FID IS NOT NULL " 
		    + ") QOR order by %s %s ";
		return QUERY_NUMBEROFOPERATIONS_BY_AGGPUBLISH;
	}
}
