/*
 * Stores and reads email push configurations, their send logs, per-config operation permissions
 * and per-user push-record storage settings, and lists scheduled email executions, all through the
 * injected SQL executor. Name rules and schedules are written as XML byte arrays by nameRule2Bytes
 * and schedule2Bytes and read back by bytes2NameRule and bytes2Schedule. The cross-user admin
 * listings instead scan the raw XML text for a few attributes. The QingContext supplies the
 * current user id, which scopes inserts, the user's own listing and deletion. Every query passes
 * an anonymous ResultHandler that walks the ResultSet and builds value objects; single-row lookups
 * differ in whether a miss gives null or an empty object.
 */
package com.dornemex.bos.qing.publish.target.email.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.manage.model.PushDetailVO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.model.PushRecordConfig;
import com.dornemex.bos.qing.publish.model.PushRecordSavingStrategy;
import com.dornemex.bos.qing.publish.target.email.model.EmailConfig;
import com.dornemex.bos.qing.publish.target.email.model.EmailNameRule;
import com.dornemex.bos.qing.publish.target.email.model.EmailNameRule.NameRuleType;
import com.dornemex.bos.qing.publish.target.email.model.EmailSendLog;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.Schedule;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.ThemeDetailUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 邮件配置DAO
 */
public class EmailConfigDao {
	
	// QING上下文
	private QingContext qingContext;
	
	// 数据库执行器
    private IDBExcuter dbExcuter;
	
	/**
	 * 构造函数
	 * @param qingContext QING上下文
	 * @param dbExcuter 数据库执行器
	 */
	public EmailConfigDao(QingContext qingContext, IDBExcuter dbExcuter) {
		// The context is kept rather than a fixed user id, so each call reads getUserId() when it
		// runs; insert, loadEmailConfigs and deleteEmailConfigById depend on it.
		this.qingContext = qingContext;
		// Every statement in this class, including key generation, goes through this executor.
		this.dbExcuter = dbExcuter;
	}

	/**
	 * 生成数据主键,对应数据库表为T_QING_PUB_EMAIL_CONF
	 * @return 主键
	 */
	public String createEmailConfPKId() {
		// Keys come from the executor's generator, chosen by table name.
		// insertUserSetPermissionInfo also calls this method for its permission-row ids, so those
		// rows draw keys from the same generator name as email configurations.
		return dbExcuter.genStringId("T_QING_PUB_EMAIL_CONF");
	}

	/**
	 * 生成数据主键,对应数据库表为T_QING_PUSH_RECORD_STORAGE_SET
	 * @return 主键
	 */
	public String createEmailPushRecordPKId() {
		// Generates a key under the storage-setting table name. saveEmailPushRecordConfig inserts
		// whatever id the passed config already carries and does not call this itself.
		return dbExcuter.genStringId("T_QING_PUSH_RECORD_STORAGE_SET");
	}

    /**
     * 新增邮件推送配置信息
     * @param emailConfig 邮件推送配置信息VO
     * @throws AbstractQingIntegratedException 获取QING相关的数据库连接失败
     * @throws SQLException SQL操作异常
     * @throws IOException 配置项顺序化异常
     */
    public void insert(EmailConfig emailConfig) throws AbstractQingIntegratedException, SQLException, IOException {
        // The base statement has fourteen columns and no FCONTENT. When content is present it is
        // replaced below by a fifteen-column version, so a null content leaves FCONTENT out of the
        // insert instead of binding null.
        String sql = "INSERT INTO T_QING_PUB_EMAIL_CONF(FID, FUSERID, FTAGID, FSCHEMASOURCETYPE, FPUBLISHSOURCETYPE, "
        		+ "FNAMERULE, FSCHEDULE, FSCHEDULESWITCH, FISANONYMOUSVIEW, FSENDERID, FRECEIVERS, FCREATETIME, FUPDATETIME, FWARNINGRULENAME) "
        		+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // 将配置项序列化为byte[]
        byte[] nameRuleBytes = nameRule2Bytes(emailConfig.getNameRule());
        // Both serializers return null for a null model, which binds a null BLOB. The readers skip
        // null columns, so after a round trip the field stays unset.
        byte[] scheduleBytes = schedule2Bytes(emailConfig.getSchedule());
        // 取得创建及最后更新时间
        Date date = new Date();
        // 执行SQL
        List<Object> params1 = new ArrayList<Object>(15);
        // Parameters are added in exactly the column order of the SQL text. The content bytes,
        // when present, must land between FRECEIVERS and FCREATETIME, which is why the two dates
        // and the warning name are appended only after the content check.
        params1.add(emailConfig.getId());
        params1.add(qingContext.getUserId());
        params1.add(emailConfig.getTagId());
        // The primitive type code is boxed for binding; the readers get it back with getInt.
        params1.add(Integer.valueOf(emailConfig.getSchemaSourceType()));
        // The enum is stored by constant name, and the readers turn it back with
        // PublishSourceEnum.valueOf. A stored text that no longer names a constant would make
        // valueOf throw when the row is loaded.
        params1.add(emailConfig.getPublishSourceType().name());
        params1.add(nameRuleBytes);
        params1.add(scheduleBytes);
        params1.add(emailConfig.getScheduleSwitch());
        params1.add(emailConfig.isAnonymousView());
        params1.add(emailConfig.getSenderId());
        params1.add(emailConfig.getReceivers());
        String emailContent = emailConfig.getContent();
        // Content is stored as UTF-8 bytes. The readers decode it with the same charset and turn a
        // NULL column into an empty string.
        if (emailContent != null) {
        	params1.add(emailContent.getBytes("UTF-8"));
        	sql = "INSERT INTO T_QING_PUB_EMAIL_CONF(FID, FUSERID, FTAGID, FSCHEMASOURCETYPE, FPUBLISHSOURCETYPE, "
            		+ "FNAMERULE, FSCHEDULE, FSCHEDULESWITCH, FISANONYMOUSVIEW, FSENDERID, FRECEIVERS, FCONTENT, FCREATETIME, FUPDATETIME, FWARNINGRULENAME) "
            		+ "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }
        // The same Date instance fills both FCREATETIME and FUPDATETIME, so a new row starts with
        // equal create and update times.
        params1.add(date);
        params1.add(date);
        params1.add(emailConfig.getWarningRuleName());
        // toArray gives 14 or 15 values, matching whichever statement sql holds at this point.
        dbExcuter.execute(sql,  params1.toArray());
    }

    /**
     * 根据邮件推送配置信息标识,载入邮件推送配置信息VO
     * @param id 邮件推送配置信息标识
     * @return 邮件推送配置信息VO
     * @throws SQLException SQL操作异常
     * @throws AbstractQingIntegratedException 获取QING相关的数据库连接失败
     */
    public EmailConfig getEmailConfigById(String id) throws AbstractQingIntegratedException, SQLException {
        // Unlike the list loaders, this select includes FUSERID and FSERIALNUM, and it is not
        // filtered by the current user, so any config id can be loaded.
        String sql = "SELECT FID, FTAGID, FSCHEMASOURCETYPE, FPUBLISHSOURCETYPE, FUSERID, FNAMERULE, FSCHEDULE, FSCHEDULESWITCH, FISANONYMOUSVIEW, FSENDERID, FRECEIVERS, FSERIALNUM, FCONTENT, FWARNINGRULENAME, FWARNINGRULESTATUS FROM T_QING_PUB_EMAIL_CONF WHERE FID=?";
        return dbExcuter.query(sql, 
        		new Object[]{id}, 
        		new ResultHandler<EmailConfig>() {
            @Override
            public EmailConfig handle(ResultSet rs) throws SQLException {
                // Only the first row is read; when no row matches, the handler returns null rather
                // than an empty object.
                if (rs.next()) {
                    EmailConfig emailConfig = new EmailConfig();
                    // 标识
                    emailConfig.setId(rs.getString("FID"));
                    // 业务标签
                    emailConfig.setTagId(rs.getString("FTAGID"));
                    // 模型来源类型
                    emailConfig.setSchemaSourceType(rs.getInt("FSCHEMASOURCETYPE"));
                    // 公布来源类型
                    String publishSourceType = rs.getString("FPUBLISHSOURCETYPE");
                    // A NULL source type makes valueOf throw a NullPointerException and an unknown
                    // name an IllegalArgumentException. Neither is caught in this handler.
                    emailConfig.setPublishSourceType(PublishSourceEnum.valueOf(publishSourceType));
                    // 发件人标识
                    emailConfig.setSenderId(rs.getString("FSENDERID"));
                    // 收件人
                    emailConfig.setReceivers(rs.getString("FRECEIVERS"));
                    // 命名规则
                    byte[] nameRuleBytes = rs.getBytes("FNAMERULE");
                    // A NULL name-rule column leaves the rule unset. An empty byte array still
                    // yields a default EmailNameRule from bytes2NameRule.
                    if (null != nameRuleBytes) {
                        emailConfig.setNameRule(bytes2NameRule(nameRuleBytes));
                    }
                    // 调度
                    byte[] scheduleBytes = rs.getBytes("FSCHEDULE");
                    if (null != scheduleBytes) {
                        // The bytes go unchanged to bytes2Schedule, which delegates to
                        // ThemeDetailUtil.
                        emailConfig.setSchedule(bytes2Schedule(scheduleBytes));
                    }
                    // 调度开关
                    emailConfig.setScheduleSwitch(rs.getBoolean("FSCHEDULESWITCH"));
                    // 匿名查看
                    emailConfig.setAnonymousView(rs.getBoolean("FISANONYMOUSVIEW"));
                    // 用户标识
                    emailConfig.setUserId(rs.getString("FUSERID"));
                    // 定时邮件发送流水号 (NULL until the first serial-named send, so it stays null)
                    long serialNum = rs.getLong("FSERIALNUM");
                    // insert does not write FSERIALNUM and update sets it back to NULL; only
                    // updateSerialNum stores a value.
                    emailConfig.setSerialNum(rs.wasNull() ? null : serialNum);
                    // 邮件内容
                    byte[] contentBytes = rs.getBytes("FCONTENT");
                    String content = null;
                    try {
                    	// A NULL content column becomes the empty string, so this loader never
                    	// hands out null content. This also means a config loaded here can be
                    	// passed to update, which calls getBytes on the content.
                    	content = contentBytes == null ? "" : new String(contentBytes, "UTF-8");
                    } catch(UnsupportedEncodingException e) {
                    	// UTF-8 is a charset every Java platform must support. The catch exists
                    	// only for the checked exception, and it is rethrown as SQLException
                    	// because that is all handle may throw.
                    	throw new SQLException(e);
                    }
                    emailConfig.setContent(content);
                    emailConfig.setWarningRuleName(rs.getString("FWARNINGRULENAME"));
                    // Under JDBC, getBoolean returns false for a NULL column, so a missing warning
                    // status reads as off.
                    emailConfig.setWarningRuleStatus(rs.getBoolean("FWARNINGRULESTATUS"));
                    return emailConfig;
                }
                // A miss yields null here, unlike loadEmailLogById and findById, which return
                // empty objects.
                return null;
            }
        });
    }

    /**
     * 读取用户所有邮件推送配置信息
     * @return 邮件推送配置信息VO的集合
     * @throws AbstractQingIntegratedException 获取QING相关的数据库连接失败
     * @throws SQLException SQL操作异常
     */
    public List<EmailConfig> loadEmailConfigs() throws AbstractQingIntegratedException, SQLException {
    	// Only the current user's configs are listed, newest first. FCREATETIME is selected so
    	// each config gets both epoch millis and a formatted string.
    	String sql = "SELECT FID, FTAGID, FSCHEMASOURCETYPE, FPUBLISHSOURCETYPE, FNAMERULE, FSCHEDULE, FSCHEDULESWITCH, FISANONYMOUSVIEW, FSENDERID, FRECEIVERS, FCONTENT, FWARNINGRULENAME, FWARNINGRULESTATUS, FCREATETIME FROM T_QING_PUB_EMAIL_CONF WHERE FUSERID=? ORDER BY FCREATETIME DESC";
    	List<Object> queryValue = new ArrayList<Object>(1);
    	queryValue.add(qingContext.getUserId());
        return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<EmailConfig>>() {
            @Override
            public List<EmailConfig> handle(ResultSet rs) throws SQLException {
                // 邮件推送配置信息VO集合
                List<EmailConfig> list = new ArrayList<EmailConfig>(10);
                // Each row is fully decoded, including name rule, schedule, content and warning
                // fields, as in getEmailConfigById, but without FUSERID or FSERIALNUM.
                while (rs.next()) {
                    // 邮件推送配置信息VO
                    EmailConfig emailConfig = new EmailConfig();
                    // 标识
                    emailConfig.setId(rs.getString("FID"));
                    // 业务标签
                    emailConfig.setTagId(rs.getString("FTAGID"));
                    // 模型来源类型
                    emailConfig.setSchemaSourceType(rs.getInt("FSCHEMASOURCETYPE"));
                    // 公布来源类型
                    String publishSourceType = rs.getString("FPUBLISHSOURCETYPE");
                    emailConfig.setPublishSourceType(PublishSourceEnum.valueOf(publishSourceType));
                    // 发件人标识
                    emailConfig.setSenderId(rs.getString("FSENDERID"));
                    // 收件人
                    emailConfig.setReceivers(rs.getString("FRECEIVERS"));
                    // 命名规则
                    byte[] nameRuleBytes = rs.getBytes("FNAMERULE");
                    if (null != nameRuleBytes) {
                        emailConfig.setNameRule(bytes2NameRule(nameRuleBytes));
                    }
                    // 调度
                    byte[] scheduleBytes = rs.getBytes("FSCHEDULE");
                    if (null != scheduleBytes) {
                        emailConfig.setSchedule(bytes2Schedule(scheduleBytes));
                    }
                    // 调度开关
                    emailConfig.setScheduleSwitch(rs.getBoolean("FSCHEDULESWITCH"));
                    // 匿名查看
                    emailConfig.setAnonymousView(rs.getBoolean("FISANONYMOUSVIEW"));
                    // 邮件内容
                    byte[] contentBytes = rs.getBytes("FCONTENT");
                    String content = null;
                    try {
                    	content = contentBytes == null ? "" : new String(contentBytes, "UTF-8");
                    } catch(UnsupportedEncodingException e) {
                    	throw new SQLException(e);
                    }
                    emailConfig.setContent(content);
                    emailConfig.setWarningRuleName(rs.getString("FWARNINGRULENAME"));
                    emailConfig.setWarningRuleStatus(rs.getBoolean("FWARNINGRULESTATUS"));
                    // 创建时间
                    emailConfig.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
                    // The timestamp is fetched a second time for formatting. IntegratedHelper here
                    // is the imported utility class, not the strategy instance used in the
                    // schedule-execution queries.
                    emailConfig.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
                    // 增加邮件推送配置信息VO到集合
                    list.add(emailConfig);
                }
                // An empty result gives an empty list, never null.
                return list;
            }
        });
    }
    
    /**
     * Builds a map from config id to a map of permission type to its no-operation value, using one
     * query for the whole list. The placeholder count comes from InSqlConditionBuilder sized to
     * the list, and params holds the ids in the same list order. Configs without permission rows
     * are absent from the result. If one config has two rows of the same type, the row read later
     * replaces the earlier value.
     */
    public Map<String,Map<String,Integer>> loadCancelPermissionInfo(final List<EmailConfig> emailConfigList)throws AbstractQingIntegratedException,SQLException{
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(emailConfigList.size());
		StringBuilder sql = new StringBuilder("select ftype, fnooperauthvalue, fpublishid from t_qing_pub_oper_permissions where ");
		sql.append(inSqlConditionBuilder.build("fpublishid"));
		Object[] params = new Object[emailConfigList.size()];
		for (int i = 0; i < emailConfigList.size(); i++) {
			params[i] = emailConfigList.get(i).getId();
		}
		@SuppressWarnings("unchecked")
		Map<String,Map<String,Integer>> forbidArray = dbExcuter.query(
				sql.toString(), 
				params,
				new ResultHandler<Map<String,Map<String,Integer>>>() {
					@Override
					public Map<String,Map<String,Integer>> handle(ResultSet rs)throws SQLException {
						// Capacity is sized to the config count, since the IN condition allows at
						// most one outer entry per listed config.
						Map<String,Map<String,Integer>> noPermissionInfoMap = new HashMap<String, Map<String, Integer>>(emailConfigList.size());
						while (rs.next()) {
							String fpublishid = rs.getString("fpublishid");
							String ftype = rs.getString("ftype");
							// getInt yields 0 for a NULL value, so such a row is stored as 0
							// rather than skipped.
							Integer fnooperauthvalue = rs.getInt("fnooperauthvalue");
							// Grouping step. For example, rows (c1,'A',3), (c1,'B',5) and
							// (c2,'A',1) give {c1={A=3,B=5}, c2={A=1}}.
							if(noPermissionInfoMap.containsKey(fpublishid)){
								Map<String,Integer> noOperValueMap = noPermissionInfoMap.get(fpublishid);
								noOperValueMap.put(ftype, fnooperauthvalue);
							} else {
								// Capacity 3 is only a sizing hint; a config with more types still
								// fits.
								Map<String,Integer> noOperValueMap = new HashMap<String, Integer>(3);
								noOperValueMap.put(ftype, fnooperauthvalue);
								noPermissionInfoMap.put(fpublishid, noOperValueMap);
							}
						}
						return noPermissionInfoMap;
					}
				});
		return forbidArray;
	}
    
    
    /**
     * 根据邮件推送配置信息标识,删除邮件推送配置信息
     * @param id 邮件推送配置信息标识
     * @throws AbstractQingIntegratedException 获取QING相关的数据库连接失败
     * @throws SQLException SQL操作异常
     */
    public void deleteEmailConfigById(String id) throws AbstractQingIntegratedException, SQLException {
        // The FUSERID condition means a config owned by another user is left untouched, with no
        // error. Send logs and permission rows stay; deleteSendEmailsLogByConfigId and
        // deleteUserSetPermissionInfo remove those.
        String sql = "DELETE FROM T_QING_PUB_EMAIL_CONF WHERE FID=? AND FUSERID=?";
        dbExcuter.execute(sql,new Object[]{id, qingContext.getUserId()});
    }

    /**
     * 转换命名规则为字节数组
     * @return 命名规则对应的字节数组
     * @throws IOException
     */
    private byte[] nameRule2Bytes(EmailNameRule nameRule) throws IOException {
        // A null rule maps to null, so the column is stored as NULL, which the readers treat as no
        // rule.
        if (nameRule == null) {
            return null;
        }
        // The rule writes itself under a NameRule root. loadAllEmailConfigInfosByFilter and
        // loadEmailConfigInfos later search this saved text directly for name=" and type=".
        IXmlElement xml = XmlUtil.createNode("NameRule");
        nameRule.toXml(xml);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // XmlUtil.save writes the whole tree into the in-memory stream, and its bytes become the
        // stored BLOB.
        XmlUtil.save(xml, outputStream);
        byte[] bytes = outputStream.toByteArray();
        return bytes;
    }

    /**
     * 转换调度为字节数组
     * @param schedule 调度
     * @return 调度对应的字节数组
     * @throws IOException
     */
    private byte[] schedule2Bytes(Schedule schedule) throws IOException {
    	// A null schedule maps to a NULL column, which the readers skip.
    	if (schedule == null) {
    		return null;
        }
    	// The root element is Schedule. The admin listing methods search this saved text for
    	// period=" instead of parsing it.
    	IXmlElement xml = XmlUtil.createNode("Schedule");
    	schedule.toXml(xml);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        XmlUtil.save(xml, outputStream);
        byte[] scheduleModelBytes = outputStream.toByteArray();
        return scheduleModelBytes;
    }

    /**
     * 转换字节数组为调度
     * @param scheduleBytes 调度对应的字节数组
     * @return 调度
     */
    private Schedule bytes2Schedule(byte[] scheduleBytes) throws SQLException {
    		// Delegates unchanged to ThemeDetailUtil.bytes2Schedule.
    		return ThemeDetailUtil.bytes2Schedule(scheduleBytes);
    }
    
    /**
     * 转换字节数组为命名规则
     * @param nameRuleBytes 命名规则对应的字节数组
     * @return 命名规则
     */
    private EmailNameRule bytes2NameRule(byte[] nameRuleBytes) throws SQLException {
    		// The bytes are copied into an output stream and read back from its array. The copy
    		// equals the input, and size() supplies the length test below.
    		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        EmailNameRule nameRule = new EmailNameRule();
        try {
        		outputStream.write(nameRuleBytes);
        		// An empty array skips parsing and returns a freshly constructed rule. The result
        		// is therefore never null; it is either parsed or default.
        		if(outputStream.size() > 0) {
        			IXmlElement NameRuleElement = XmlUtil.loadRootElement(new ByteArrayInputStream(outputStream.toByteArray()));
        			nameRule.fromXml(NameRuleElement);
        		}
            return nameRule;
        } catch(IOException e) {
            throw new SQLException(e);
        } catch(XmlParsingException e) {
        		throw new SQLException(e);
        }
    }
    
    
    /**
     * 根据配置id查询推送信息
     *
     * @throws SQLException 
     * @throws AbstractQingIntegratedException 
     */
    public List<EmailSendLog> loadPublishInfos(String configId) throws SQLException, AbstractQingIntegratedException {
 	   // Lists every send log of one config, newest first, without paging;
 	   // selectPublishInfoByMonthLimit instead limits by a time window and a count.
 	   StringBuilder sqlSelect = new StringBuilder();
 	   sqlSelect
 	   .append("SELECT FID, FCONFIGID, FPUBLISHID, FNAME, FSTATUS, FCREATETIME ");
 	   sqlSelect.append("FROM T_QING_PUB_EMAIL_SEND_LOG WHERE FCONFIGID=? ORDER BY FCREATETIME DESC");
 	   
 	   Object[] params = new Object[1];
 	   params[0] = configId;
 	   
 	  List<EmailSendLog> listVO = dbExcuter.query(
			  sqlSelect.toString(),
			  params,
			  new ResultHandler<List<EmailSendLog>>() {
				  @Override
				  public List<EmailSendLog> handle(ResultSet rs)throws SQLException {
					  List<EmailSendLog> listVO = new ArrayList<EmailSendLog>(10);
					  while (rs.next()) {
						  EmailSendLog vo = new EmailSendLog();
						  vo.setId(rs.getString("FID"));
						  vo.setConfigId(rs.getString("FCONFIGID"));
						  vo.setPublishId(rs.getString("FPUBLISHID"));
						  vo.setName(rs.getString("FNAME"));
						  vo.setSendEmailsStatus(rs.getInt("FSTATUS"));
						  // insertSendEmailsLog always sets FCREATETIME, which this unguarded
						  // getTime relies on.
						  vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
						  vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
						  listVO.add(vo);
					  }
					  // A config without logs gives an empty list.
					  return listVO;
				  }
			  });
 	  return listVO;
    }
    
    /**
     * 获取推送记录数量
     * @param configId 配置id
     */
	public Integer loadPublishInfoCount(String configId) throws AbstractQingIntegratedException, SQLException {
		// The count is aliased as sum, read as text and then parsed. COUNT returns one row, so the
		// 0 fallback is reached only if no row comes back.
		String sql = "select count(*) sum from t_qing_pub_email_send_log where fconfigid = ?";
		final Object[] param = new Object[1];
		param[0] = configId;
		return dbExcuter.query(
				sql, 
				param,
				new ResultHandler<Integer>() {
					@Override
					public Integer handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							return Integer.parseInt(rs.getString("sum"));
						}
						return 0;
					}
		});
	}
	
	/**
	 * 批量获取配置的推送主题更新至邮件的青数据所在硬盘存量
	 * @param configId 配置id
	 */
	public Map<String, Long> loadQingFileSizeByConfigId(String configId) throws AbstractQingIntegratedException, SQLException {
		// Files are joined to this config's send logs through the publish id, so only files of
		// publishes recorded in those logs are counted. The map key is the publish id (ffromid).
		String sql = "SELECT fr.ffromid, fr.ffilesize FROM t_qing_file_resource fr"
					+ " JOIN T_QING_PUB_EMAIL_SEND_LOG pesl ON pesl.FPUBLISHID = fr.ffromid WHERE pesl.FCONFIGID = ?";
		final Object[] params = new Object[1];
		params[0] = configId;
		return dbExcuter.query(
				sql, 
				params,
				new ResultHandler<Map<String, Long>>() {
					@Override
					public Map<String, Long> handle(ResultSet rs) throws SQLException {
						Map<String, Long> qingFileSizeMap = new HashMap<String, Long>(64);
						while (rs.next()) {
							String fFromid = rs.getString("ffromid");
							String fFilesize = rs.getString("ffilesize");
							// A NULL size counts as 0; a non-numeric text makes parseLong throw
							// NumberFormatException.
							long fileSize = Long.parseLong(fFilesize==null?"0":fFilesize);
							// Sizes are summed per publish id. For example, rows (p1,'100'),
							// (p1,'250') and (p2,null) give {p1=350, p2=0}.
							if(qingFileSizeMap.containsKey(fFromid)) {
								Long fFileSize = qingFileSizeMap.get(fFromid);
								qingFileSizeMap.put(fFromid, fileSize + fFileSize);
							} else {
								qingFileSizeMap.put(fFromid, fileSize);
							}
						}
						return qingFileSizeMap;
					}
		});
	}
    
	/**
	 * 批量获取指定推送记录的推送主题更新至邮件的青数据所在硬盘存量
	 * @param emailSendLogList 推送记录集合
	 */
	public Map<String, Long> loadQingFileSizeByPublishId(final List<EmailSendLog> emailSendLogList) throws AbstractQingIntegratedException, SQLException {
		// Same summing as loadQingFileSizeByConfigId, but for the publish ids of a given list of
		// logs, using an IN condition with one placeholder per log.
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(emailSendLogList.size());
		StringBuilder sql = new StringBuilder("select ffromid, ffilesize from t_qing_file_resource where ");
		sql.append(inSqlConditionBuilder.build("ffromid"));
		Object[] params = new Object[emailSendLogList.size()];
		for (int i = 0; i < emailSendLogList.size(); i++) {
			// Ids are taken in list order to match the placeholders. A publish id that appears
			// twice in the list only repeats a value inside the IN set, so its files are still
			// summed once.
			params[i] = emailSendLogList.get(i).getPublishId();
		}
		@SuppressWarnings("unchecked")
		Map<String, Long> forbidArray = dbExcuter.query(
				sql.toString(), 
				params,
				new ResultHandler<Map<String, Long>>() {
					@Override
					public Map<String, Long> handle(ResultSet rs)throws SQLException {
						Map<String, Long> qingFileSizeMap = new HashMap<String, Long>(emailSendLogList.size());
						while (rs.next()) {
							String fFromid = rs.getString("ffromid");
							String fFilesize = rs.getString("ffilesize");
							long fileSize = Long.parseLong(fFilesize==null?"0":fFilesize);
							if(qingFileSizeMap.containsKey(fFromid)) {
								Long fFileSize = qingFileSizeMap.get(fFromid);
								qingFileSizeMap.put(fFromid, fileSize + fFileSize);
							} else {
								qingFileSizeMap.put(fFromid, fileSize);
							}
						}
						return qingFileSizeMap;
					}
				});
		return forbidArray;
	}
    /**
     * 更新邮件推送配置信息
     * @param emailConfig 邮件推送配置信息VO
     * @throws AbstractQingIntegratedException 获取QING相关的数据库连接失败
     * @throws SQLException SQL操作异常
     * @throws IOException 配置项顺序化异常
     */
	public void update(EmailConfig emailConfig) throws AbstractQingIntegratedException, IOException, SQLException {
        // Only the columns in the SET clause change. FTAGID, FUSERID, the source types,
        // FSCHEDULESWITCH and FCREATETIME keep their stored values; the switch has its own update
        // methods.
        byte[] nameRuleBytes = nameRule2Bytes(emailConfig.getNameRule());
        byte[] scheduleBytes = schedule2Bytes(emailConfig.getSchedule());
        final Object[] params = new Object[10];
        params[0] = nameRuleBytes;
        params[1] = scheduleBytes;
        params[2] = emailConfig.isAnonymousView();
        params[3] = emailConfig.getSenderId();
        params[4] = emailConfig.getReceivers();
        // Content is dereferenced without a null check, so a config passed here must carry
        // content. Configs loaded through this class always do, because NULL content is read as an
        // empty string.
        params[5] = emailConfig.getContent().getBytes("UTF-8");
        // Only FUPDATETIME gets the new time; FCREATETIME stays as inserted.
        params[6] = new Date();
        params[7] = emailConfig.getWarningRuleName();
        params[8] = emailConfig.getWarningRuleStatus();
        // The id comes last because it binds the WHERE FID placeholder after the nine SET
        // placeholders.
        params[9] = emailConfig.getId();
        // FSERIALNUM is cleared with a literal NULL rather than a parameter. Every update
        // therefore drops any stored serial number, and getEmailConfigById reports null until
        // updateSerialNum stores a new one. The WHERE clause matches FID alone, with no user
        // check.
        String sql = "UPDATE T_QING_PUB_EMAIL_CONF SET FNAMERULE=?, FSCHEDULE=?"
        		+ ", FISANONYMOUSVIEW=?, FSENDERID=?, FRECEIVERS=?, FSERIALNUM=NULL,"
        		+ " FCONTENT=?, FUPDATETIME=?, FWARNINGRULENAME=?, FWARNINGRULESTATUS=?"
        		+ " WHERE FID=?";
        dbExcuter.execute(sql, params);
    }
	
	/**
	 * 更新流水号
	 * 
	 * @param enailConfigId 邮件推送配置信息标识
	 * @param newSerialNum 新流水号
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void updateSerialNum(String enailConfigId, long newSerialNum)
			throws AbstractQingIntegratedException, SQLException {
		// The value is stored exactly as given; nothing is incremented in SQL, so the caller works
		// out newSerialNum.
		Object[] params = new Object[2];
		params[0] = newSerialNum;
		params[1] = enailConfigId;

		String sql = "UPDATE T_QING_PUB_EMAIL_CONF SET FSERIALNUM=? WHERE FID=?";
		dbExcuter.execute(sql, params);
	}
	
	
	/**
	 * 新增一条记录
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public String insertSendEmailsLog(String configId, String publishId, String name, int sendEmailsStatus) throws AbstractQingIntegratedException, SQLException {
		// The log id is generated first so that it can be both inserted and returned to the
		// caller.
		String id = dbExcuter.genStringId("T_QING_PUB_EMAIL_SEND_LOG");
		final Object[] params = new Object[6];
		params[0] = id;
		params[1] = configId;
		params[2] = publishId;
		params[3] = name;
		params[4] = sendEmailsStatus;
		params[5] = new Date();
		// FERRORCODE is fixed at 0 in the SQL; no parameter sets it.
		String sql = "INSERT INTO T_QING_PUB_EMAIL_SEND_LOG(FID, FCONFIGID, FPUBLISHID, FNAME, FSTATUS, FCREATETIME, FERRORCODE)" +
						" VALUES(?, ?, ?, ?, ?, ?, 0)";
		dbExcuter.execute(sql, params);
		return id;
	}
	
	/**
	 * 根据id删除推送日志
	 * @param emailSendLogIdList 需要删除的推送记录的id列表集
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public void deleteSendEmailsLogById(List<String> emailSendLogIdList) throws AbstractQingIntegratedException, SQLException {
		// One placeholder per id, bound from the list in order. Only the listed log rows are
		// deleted; the file-resource rows the size queries read are not touched.
		InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(emailSendLogIdList.size());
		StringBuilder sql = new StringBuilder("DELETE FROM T_QING_PUB_EMAIL_SEND_LOG WHERE ");
		sql.append(inSqlConditionBuilder.build("FID"));
		dbExcuter.execute(sql.toString(), emailSendLogIdList.toArray());
	}
	
	/**
	 * 删除配置ID的推送日志
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public void deleteSendEmailsLogByConfigId(String configId) throws AbstractQingIntegratedException, SQLException {
		
		// Removes all logs of the config in one statement.
		String sql = "DELETE FROM T_QING_PUB_EMAIL_SEND_LOG WHERE FCONFIGID=?";
		dbExcuter.execute(sql, new Object[]{configId});
	}
	
	/**
	 * 根据记录ID获取推送记录
	 * @param id 推送信息记录id
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public EmailSendLog loadEmailLogById(String id) throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT FID, FCONFIGID, FPUBLISHID, FNAME, FSTATUS, FCREATETIME FROM T_QING_PUB_EMAIL_SEND_LOG WHERE FID=?";
		Object[] params = new Object[1];
		params[0] = id;
		
		return dbExcuter.query(
				sql, 
				params, 
				new ResultHandler<EmailSendLog>() {
					@Override
					public EmailSendLog handle(ResultSet rs) throws SQLException {
						// The object is created before the row check, so an unknown id returns an
						// empty EmailSendLog rather than null. Callers detect a miss from its
						// unset id.
						EmailSendLog vo = new EmailSendLog();
						if (rs.next()) {
							vo.setId(rs.getString("FID"));
							vo.setConfigId(rs.getString("FCONFIGID"));
							vo.setPublishId(rs.getString("FPUBLISHID"));
							vo.setName(rs.getString("FNAME"));
							vo.setSendEmailsStatus(rs.getInt("FSTATUS"));
							vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
							vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
						}
						return vo;
					}
				});
	}
	
	/**
	 * 更新调度开关
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public void updateScheduleSwitch(final String id, final boolean scheduleSwitch) throws AbstractQingIntegratedException, SQLException {
		// Changes only the switch and leaves the schedule and other settings as they are. There is
		// no user check.
		String sql = "UPDATE T_QING_PUB_EMAIL_CONF SET FSCHEDULESWITCH=? WHERE FID=?";
		dbExcuter.execute(sql, new Object[]{scheduleSwitch, id});
	}
	
	/**
	 * 更新调度开关和预警开关
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public void updateScheduleSwitchAndWarningStatus(final String id, final boolean scheduleSwitch, final boolean warningRuleStatus) throws AbstractQingIntegratedException, SQLException {
		// Both flags change in one statement, so this call cannot leave one updated and the other
		// not.
		String sql = "UPDATE T_QING_PUB_EMAIL_CONF SET FSCHEDULESWITCH=?, FWARNINGRULESTATUS=? WHERE FID=?";
		dbExcuter.execute(sql, new Object[]{scheduleSwitch, warningRuleStatus, id});
	}
	
	/**
	 * 更新预警开关
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	public void updateWarningStatus(final String id, final boolean warningRuleStatus) throws AbstractQingIntegratedException, SQLException {
		// Only the warning flag changes; the schedule switch keeps its value.
		String sql = "UPDATE T_QING_PUB_EMAIL_CONF SET FWARNINGRULESTATUS=? WHERE FID=?";
		dbExcuter.execute(sql, new Object[]{warningRuleStatus, id});
	}

	/**
     * 根据业务标签和用户标识,读取用户所有邮件推送配置信息
     * @param bizTagId 业务标签标识
     * @param userId 用户标识
     * @return 邮件推送配置信息VO的集合
     * @throws AbstractQingIntegratedException 获取QING相关的数据库连接失败
     * @throws SQLException SQL操作异常
     */
	public List<EmailConfig> loadEmailConfigsByBizId(final String bizTagId, final String userId) throws AbstractQingIntegratedException, SQLException {
		// Unlike loadEmailConfigs, the user is passed in rather than taken from the context, and
		// rows are ordered oldest first. Neither the warning fields nor the create time are read.
		String sql = "SELECT FID, FTAGID, FSCHEMASOURCETYPE, FPUBLISHSOURCETYPE, FNAMERULE, FSCHEDULE, FSCHEDULESWITCH, FISANONYMOUSVIEW, FSENDERID, FRECEIVERS, FCONTENT FROM T_QING_PUB_EMAIL_CONF WHERE FTAGID=? AND FUSERID=? ORDER BY FCREATETIME";
        List<Object> queryValue = new ArrayList<Object>(2);
        queryValue.add(bizTagId);
        queryValue.add(userId);
        return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<EmailConfig>>() {
            @Override
            public List<EmailConfig> handle(ResultSet rs) throws SQLException {
                // 邮件推送配置信息VO集合
                List<EmailConfig> list = new ArrayList<EmailConfig>(10);
                while (rs.next()) {
                    // 邮件推送配置信息VO
                    EmailConfig emailConfig = new EmailConfig();
                    // 标识
                    emailConfig.setId(rs.getString("FID"));
                    // 业务标签
                    emailConfig.setTagId(rs.getString("FTAGID"));
                    // 模型来源类型
                    emailConfig.setSchemaSourceType(rs.getInt("FSCHEMASOURCETYPE"));
                    // 公布来源类型
                    String publishSourceType = rs.getString("FPUBLISHSOURCETYPE");
                    emailConfig.setPublishSourceType(PublishSourceEnum.valueOf(publishSourceType));
                    // 发件人标识
                    emailConfig.setSenderId(rs.getString("FSENDERID"));
                    // 收件人
                    emailConfig.setReceivers(rs.getString("FRECEIVERS"));
                    // 命名规则
                    byte[] nameRuleBytes = rs.getBytes("FNAMERULE");
                    if (null != nameRuleBytes) {
                        emailConfig.setNameRule(bytes2NameRule(nameRuleBytes));
                    }
                    // 调度
                    byte[] scheduleBytes = rs.getBytes("FSCHEDULE");
                    if (null != scheduleBytes) {
                        emailConfig.setSchedule(bytes2Schedule(scheduleBytes));
                    }
                    // 调度开关
                    emailConfig.setScheduleSwitch(rs.getBoolean("FSCHEDULESWITCH"));
                    // 匿名查看
                    emailConfig.setAnonymousView(rs.getBoolean("FISANONYMOUSVIEW"));
                    // 邮件内容
                    byte[] contentBytes = rs.getBytes("FCONTENT");
                    String content = null;
                    try {
                    	content = contentBytes == null ? "" : new String(contentBytes, "UTF-8");
                    } catch(UnsupportedEncodingException e) {
                    	throw new SQLException(e);
                    }
                    emailConfig.setContent(content);
                    // 增加邮件推送配置信息VO到集合
                    list.add(emailConfig);
                }
                // An empty list, not null, is returned when the tag and user match nothing.
                return list;
            }
        });
	}
	
	/**
	 * 查询用户在指定时间之内的调度执行的VO集合
	 * @param userId 用户id
	 * @param dateMin date用于时间过滤的起始时间
	 * @param dateMax date用于时间过滤的结束时间
	 */
	public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(String userId, Date dateMin, Date dateMax) throws AbstractQingIntegratedException, SQLException {
		// The value -1 is the target type written for email pushes; getEmailPushByThemeID uses the
		// same -1 as the PushDetailVO target.
		final String PUSH_TARGET_TYPE_EMAIL = "-1";
		// The inner select limits executions to one user, the emailPublishExecute method and an
		// inclusive time range. The LEFT JOIN keeps executions whose config row no longer exists,
		// with PUBEMAILFID then NULL.
		String sql = "SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, "
				+ "SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, "
				+ " PEC.FID AS PUBEMAILFID "
				+ " FROM "
				+ "     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE"
				+ "     WHERE SE.FUSERID=? AND SE.FMETHODNAME='emailPublishExecute' AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE "
				+ " LEFT JOIN T_QING_PUB_EMAIL_CONF PEC ON SE.FSOURCEID=PEC.FID ";
		Object[] params = {userId, dateMin, dateMax};
		return dbExcuter.query(sql, params, new ResultHandler<List<ScheduleExecuteVO>>() {
			@Override
			public List<ScheduleExecuteVO> handle(ResultSet rs) throws SQLException {
				// This local variable shadows the imported IntegratedHelper class. The
				// formatDateTime calls below therefore go to the registered strategy, not to the
				// static utility the other loaders use.
				IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
				List<ScheduleExecuteVO> voList = new ArrayList<ScheduleExecuteVO>(10);
				while (rs.next()) {
					ScheduleExecuteVO scheduleExecute = new ScheduleExecuteVO();
					scheduleExecute.setId(rs.getString("FID"));
					scheduleExecute.setScheduleName(rs.getString("FSCHEDULENAME"));
					scheduleExecute.setSourceId(rs.getString("FSOURCEID"));
					scheduleExecute.setSourceName(rs.getString("FSOURCENAME"));
					
					// 调度工作名
					String methodName =  rs.getString("FMETHODNAME");
					
					// 调度工作执行源是否还存在
					if(StringUtils.isNotBlank(rs.getString("PUBEMAILFID")))	{
						scheduleExecute.setSourceExist(true);
						scheduleExecute.setSourceTargetType(PUSH_TARGET_TYPE_EMAIL);
					}
					
					scheduleExecute.setMethodName(methodName);
					scheduleExecute.setExecuteState(rs.getInt("FEXECUTESTATE"));
					
					// FEXECUTETIME is read without a null check, so every execution row needs one.
					// FENDTIME is guarded below because a running execution may not have one yet.
					long fexecutetime = rs.getTimestamp("FEXECUTETIME").getTime();
					scheduleExecute.setExecuteTime(fexecutetime);
					String executeTimeFormat = IntegratedHelper.formatDateTime(new Date(fexecutetime));
					scheduleExecute.setExecuteTimeFormat(executeTimeFormat);
					// 结束时间可能为空
					if (rs.getTimestamp("FENDTIME") != null) {
						long fendtime = rs.getTimestamp("FENDTIME").getTime();
						scheduleExecute.setEndTime(fendtime);
						String endTimeFormat = IntegratedHelper.formatDateTime(new Date(fendtime));
						scheduleExecute.setEndTimeFormat(endTimeFormat);
					}
					voList.add(scheduleExecute);
				}
				// Rows come back in database order; this query has no ORDER BY.
				return voList;
			}
		});
	}
	
	/**
	 * 通过ID查询调度执行的VO
	 * @param id 调度执行id
	 */
	public ScheduleExecuteVO findById(String id) throws AbstractQingIntegratedException, SQLException {
		// Same email target code as in findScheduleExecuteListByUserId.
		final String PUSH_TARGET_TYPE_EMAIL = "-1";
		String sql = "SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, "
				+ "SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, "
				+ " PEC.FID AS PUBEMAILFID "
				+ " FROM "
				+ "     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE"
				+ "     WHERE SE.FID=? AND SE.FMETHODNAME='emailPublishExecute' ) SE "
				+ " LEFT JOIN T_QING_PUB_EMAIL_CONF PEC ON SE.FSOURCEID=PEC.FID ";
		Object[] params = {id};
		return dbExcuter.query(sql, params, new ResultHandler<ScheduleExecuteVO>() {
			@Override
			public ScheduleExecuteVO handle(ResultSet rs) throws SQLException {
				IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
				// As in loadEmailLogById, a missing execution returns an empty VO rather than
				// null.
				ScheduleExecuteVO scheduleExecute = new ScheduleExecuteVO();
				if (rs.next()) {
					scheduleExecute.setId(rs.getString("FID"));
					scheduleExecute.setScheduleName(rs.getString("FSCHEDULENAME"));
					scheduleExecute.setSourceId(rs.getString("FSOURCEID"));
					
					// 调度工作名
					String methodName =  rs.getString("FMETHODNAME");
					// Unlike the list query, the target type is set whether or not the config
					// still exists. sourceExist, the source name and PUBEMAILFID are not read.
					scheduleExecute.setSourceTargetType(PUSH_TARGET_TYPE_EMAIL);
					scheduleExecute.setMethodName(methodName);
					scheduleExecute.setExecuteState(rs.getInt("FEXECUTESTATE"));
					
					long fexecutetime = rs.getTimestamp("FEXECUTETIME").getTime();
					scheduleExecute.setExecuteTime(fexecutetime);
					String executeTimeFormat = IntegratedHelper.formatDateTime(new Date(fexecutetime));
					scheduleExecute.setExecuteTimeFormat(executeTimeFormat);
					// 结束时间可能为空
					if (rs.getTimestamp("FENDTIME") != null) {
						long fendtime = rs.getTimestamp("FENDTIME").getTime();
						scheduleExecute.setEndTime(fendtime);
						String endTimeFormat = IntegratedHelper.formatDateTime(new Date(fendtime));
						scheduleExecute.setEndTimeFormat(endTimeFormat);
					}
				}
				return scheduleExecute;
			}
		});
	}
	
	/**
	 * 获取推送记录存储配置
	 * @param userId 用户id
	 * @param pushTargetType 存储配置目标类型
	 */
	public PushRecordConfig loadPushRecordConfigInfo(String userId, int pushTargetType) throws AbstractQingIntegratedException, SQLException {
		// Looks up the one setting for a user and target type. If several rows match, only the
		// first one read is used.
		String sql = "select fid, fuserid, fpushtargettype, fstrategy, fvalue from t_qing_push_record_config"
		+ " where fpushtargettype = ? and fuserid = ? ";
		Object[] params = new Object[2];
		// Only the first character of the decimal text of pushTargetType is bound; 3 gives '3' and
		// 12 gives '1'. Save, update and delete encode the type the same way, so they all key the
		// same rows. Email's -1 is stored as '-', so the type is taken from the argument, not
		// parsed back from the row.
		params[0] = String.valueOf(pushTargetType).charAt(0);
		params[1] = userId;
		return dbExcuter.query(
				sql, 
				params, 
				new ResultHandler<PushRecordConfig>() {
					@Override
					public PushRecordConfig handle(ResultSet rs) throws SQLException {
						// An empty object is created, but a miss returns null instead of it.
						PushRecordConfig emailPushRecordConfig = new PushRecordConfig();
						if (rs.next()) {
							emailPushRecordConfig.setId(rs.getString("fid"));
							emailPushRecordConfig.setUserId(rs.getString("fuserid"));
							emailPushRecordConfig.setPushTargetType(pushTargetType);
							// fstrategy holds the text of a numeric index, which
							// getStrategyByIndex maps to a strategy that is kept on the VO by
							// name. Save and update convert that name back through
							// getStrategyByName.
							int fStrategy = Integer.parseInt(rs.getString("fstrategy"));
							emailPushRecordConfig.setStrategy(PushRecordSavingStrategy.getStrategyByIndex(fStrategy).name());
							emailPushRecordConfig.setValue(rs.getString("fvalue"));
							return emailPushRecordConfig;
						}
						return null;
					}
				});
	}
	/**
	 * 邮件推送存储配置保存
	 * @param emailPushRecordConfig 邮件推送存储配置VO
	 */
	public void saveEmailPushRecordConfig(PushRecordConfig emailPushRecordConfig) throws AbstractQingIntegratedException, SQLException {
		// The key and user come from the VO. The target type is reduced to its first character as
		// in loadPushRecordConfigInfo, and the strategy is bound as whatever getStrategyByName
		// returns.
		String sql = "insert into t_qing_push_record_config (fid, fuserid, fpushtargettype, fstrategy, fvalue)"
				+ " values (?, ?, ?, ?, ?)";
		Object[] params = new Object[5];
		params[0] = emailPushRecordConfig.getId();
		params[1] = emailPushRecordConfig.getUserId();
		params[2] = String.valueOf(emailPushRecordConfig.getPushTargetType()).charAt(0);
		params[3] = PushRecordSavingStrategy.getStrategyByName(emailPushRecordConfig.getStrategy());
		params[4] = emailPushRecordConfig.getValue();
		dbExcuter.execute(sql,  params);
	}
	/**
	 * 邮件推送存储配置更新
	 * @param emailPushRecordConfig 邮件推送存储配置VO
	 */
	public void updateEmailPushRecordConfig(PushRecordConfig emailPushRecordConfig) throws AbstractQingIntegratedException, SQLException {
		// Rows are matched by user and encoded target type, not by fid, so this changes the same
		// setting that loadPushRecordConfigInfo finds for that pair.
		String sql = "update t_qing_push_record_config set fstrategy = ?, fvalue = ? "
				+ "where fuserid = ? and fpushtargettype = ?";
		Object[] params = new Object[4];
		params[0] = PushRecordSavingStrategy.getStrategyByName(emailPushRecordConfig.getStrategy());
		params[1] = emailPushRecordConfig.getValue();
		params[2] = emailPushRecordConfig.getUserId();
		params[3] = String.valueOf(emailPushRecordConfig.getPushTargetType()).charAt(0);
		dbExcuter.execute(sql,  params);
	}
	/**
	 * 邮件推送存储配置删除
	 * @param emailPushRecordConfig 邮件推送存储配置VO
	 */
	public void deleteEmailPushRecordConfig(PushRecordConfig emailPushRecordConfig) throws AbstractQingIntegratedException, SQLException {
		// Deletes by user and encoded target type, so every row stored for that pair goes,
		// whatever its fid.
		String sql = "delete from t_qing_push_record_config where fuserid = ? and fpushtargettype = ?";
		Object[] params = new Object[2];
		params[0] = emailPushRecordConfig.getUserId();
		params[1] = String.valueOf(emailPushRecordConfig.getPushTargetType()).charAt(0);
		dbExcuter.execute(sql,  params);
	}
	/**
	 * 增加用户设置的权限信息
	 * @param emailConfig 配置信息
	 */
	public void insertUserSetPermissionInfo(EmailConfig emailConfig) throws AbstractQingIntegratedException, SQLException {
		// Writes one permission row per map entry, all tied to the config id. Ids come from
		// createEmailConfPKId, and the whole set goes in one batch.
		Map<String,Integer> noOperValueMap = emailConfig.getNoOperValueMap();
		String sql = "insert into t_qing_pub_oper_permissions (fid, fpublishid, ftype, fnooperauthvalue) values (?, ?, ?, ?)";
		List<Object[]> paramsList = new ArrayList<Object[]>(noOperValueMap.size());
		for(Iterator<Entry<String, Integer>> iterator = noOperValueMap.entrySet().iterator(); iterator.hasNext();){
			Entry<String, Integer> entry = iterator.next();
			Object[] params = new Object[4];
			params[0] = createEmailConfPKId();
			params[1] = emailConfig.getId();
			params[2] = entry.getKey();
			params[3] = entry.getValue();
			paramsList.add(params);
		}
		// Nothing here removes existing rows. To replace permissions, deleteUserSetPermissionInfo
		// runs first; otherwise old and new rows coexist, and loadCancelPermissionInfo keeps
		// whichever it reads last per type.
		dbExcuter.executeBatch(sql, paramsList);
	}
	/**
	 * 删除用户设置的权限信息
	 * @param emailConfig 配置信息
	 */
	public void deleteUserSetPermissionInfo(EmailConfig emailConfig) throws AbstractQingIntegratedException, SQLException {
		// Removes every permission row of the config, whatever its type.
		String sql = "delete from t_qing_pub_oper_permissions where fpublishid = ?";
		Object[] param = new Object[1];
		param[0] = emailConfig.getId();
		dbExcuter.execute(sql, param);
	}
	/**
	 * 获取邮件推送业务标签
	 * @param biztag 业务标签
	 */
	public String loadEmailPushTagIdByBizTag(String biztag) throws AbstractQingIntegratedException, SQLException {
		// The argument is matched against FID. The result is that config's FTAGID, or null when no
		// row matches.
		String sql = "select ftagid from t_qing_pub_email_conf where fid = ?";
		Object[] param = new Object[1];
		param[0] = biztag;
		return dbExcuter.query(
				sql, 
				param, 
				new ResultHandler<String>() {
					@Override
					public String handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							return rs.getString("ftagid");
						}
						return null;
					}
				});
	}
	/**
	 * 获取配置在指定时间之前创建的推送记录
	 * @param configId 配置id
	 * @param date 创建时间
	 */
	public List<EmailSendLog> loadPushRecordNotInSpecifiedTime(String configId, Date date) throws AbstractQingIntegratedException, SQLException {
		// Returns logs created strictly before the date, newest first. FSTATUS is not selected, so
		// the status is derived below.
		String sql = "SELECT FID, FPUBLISHID, FCONFIGID, FNAME FROM T_QING_PUB_EMAIL_SEND_LOG WHERE FCONFIGID = ? and fcreatetime < ?"
				+ " ORDER BY FCREATETIME DESC";
		Object[] params = new Object[2];
		params[0] = configId;
		params[1] = date;
		return dbExcuter.query(
				sql, 
				params,
				new ResultHandler<List<EmailSendLog>>() {
					@Override
					public List<EmailSendLog> handle(ResultSet rs) throws SQLException {
						List<EmailSendLog> emailSendLogList = new ArrayList<EmailSendLog>(20);
						while (rs.next()) {
							EmailSendLog emailSendLog = new EmailSendLog();
							String fid = rs.getString("FID");
							String fPublishid = rs.getString("FPUBLISHID");
							String fConfigid = rs.getString("FCONFIGID");
							String fName = rs.getString("FNAME");
							emailSendLog.setId(fid);
							emailSendLog.setName(fName);
							emailSendLog.setPublishId(fPublishid);
							emailSendLog.setConfigId(fConfigid);
							// Status is 0 for an empty publish id and 1 otherwise. isEmpty needs a
							// non-null FPUBLISHID, so this relies on the column holding at least
							// an empty string.
							emailSendLog.setSendEmailsStatus(fPublishid.isEmpty() ? 0 : 1);
							emailSendLogList.add(emailSendLog);
						}
						return emailSendLogList;
					}
				});
	}
	/**
	 * 根据配置id查询所有超过计算日志时长的推送记录
	 * @param configId 配置id
	 * @param subTime 计算日志时长的推送记录据今跨度
	 */
	public List<EmailSendLog> loadPublishInfoByMonthLimit(String configId, Date subTime) throws AbstractQingIntegratedException, SQLException {
		// Same result shape as loadPushRecordNotInSpecifiedTime, but ordered oldest first, so a
		// caller walking the list meets the oldest logs first.
		String sql = "SELECT FID, FCONFIGID, FPUBLISHID, FNAME, FSTATUS, FCREATETIME FROM T_QING_PUB_EMAIL_SEND_LOG"
				+ " WHERE FCONFIGID = ? and fcreatetime < ? ORDER BY FCREATETIME ASC";
		Object[] params = new Object[2];
		params[0] = configId;
		params[1] = subTime;
		return dbExcuter.query(
				sql, 
				params,
				new ResultHandler<List<EmailSendLog>>() {
					@Override
					public List<EmailSendLog> handle(ResultSet rs) throws SQLException {
						List<EmailSendLog> emailSendLogList = new ArrayList<EmailSendLog>(20);
						while (rs.next()) {
							EmailSendLog emailSendLog = new EmailSendLog();
							String fid = rs.getString("FID");
							String fPublishid = rs.getString("FPUBLISHID");
							String fConfigid = rs.getString("FCONFIGID");
							String fName = rs.getString("FNAME");
							emailSendLog.setId(fid);
							emailSendLog.setName(fName);
							emailSendLog.setPublishId(fPublishid);
							emailSendLog.setConfigId(fConfigid);
							// Status again comes from whether the publish id is empty, with the
							// same non-null requirement as in loadPushRecordNotInSpecifiedTime.
							emailSendLog.setSendEmailsStatus(fPublishid.isEmpty() ? 0 : 1);
							emailSendLogList.add(emailSendLog);
						}
						return emailSendLogList;
					}
				});
	}
	
	/**
	 * 根据配置id，筛选出在计算时间跨度内最多setValue条推送日志
	 * @param configId 推送配置id
	 * @param subTime 时间区间,第一个元素为结束时间,第二个元素为起始时间
	 * @param setValue 按创建时间倒序后最多返回的条数
	 */
	public List<EmailSendLog> selectPublishInfoByMonthLimit(String configId, List<Date> subTime, final int setValue) throws AbstractQingIntegratedException, SQLException {
		// BETWEEN is inclusive at both ends. The start is bound from subTime.get(1) and the end
		// from subTime.get(0); a list with fewer than two dates throws before any query runs.
		String sql = "SELECT FID, FCONFIGID, FPUBLISHID, FNAME, FSTATUS, FCREATETIME FROM T_QING_PUB_EMAIL_SEND_LOG"
				+ " WHERE FCONFIGID = ? and fcreatetime between ? and ? ORDER BY FCREATETIME desc";
		Object[] params = new Object[3];
		params[0] = configId;
		params[1] = subTime.get(1);
		params[2] = subTime.get(0);
		return dbExcuter.query(
				sql, 
				params,
				new ResultHandler<List<EmailSendLog>>() {
					@Override
					public List<EmailSendLog> handle(ResultSet rs) throws SQLException {
						// A local copy counts down the free slots, leaving the final setValue
						// unchanged. Every row is still read and mapped, but only the first
						// setValue rows, which are the newest, are kept. For example, setValue 2
						// with rows at 10:00, 09:00 and 08:00 keeps 10:00 and 09:00; 0 or a
						// negative value keeps none.
						int value = setValue;
						List<EmailSendLog> listVO = new ArrayList<EmailSendLog>(10);
						while (rs.next()) {
							EmailSendLog vo = new EmailSendLog();
							vo.setId(rs.getString("FID"));
							vo.setConfigId(rs.getString("FCONFIGID"));
							vo.setPublishId(rs.getString("FPUBLISHID"));
							vo.setName(rs.getString("FNAME"));
							vo.setSendEmailsStatus(rs.getInt("FSTATUS"));
							vo.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
							vo.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
							if (value > 0) {
								listVO.add(vo);
								value--;
							}
						}
						return listVO;
					}
				});
	}

	/**
     * 根据配置id,读取用户邮件推送配置信息
     * @param configId 配置id
     * @param userId 用户标识
     * @return 邮件推送配置信息VO的集合
     * @throws AbstractQingIntegratedException 获取QING相关的数据库连接失败
     * @throws SQLException SQL操作异常
     */
	public List<EmailConfig> loadEmailConfigsByConfigId(String configId, String userId) throws AbstractQingIntegratedException, SQLException {
		// FID is matched together with FUSERID, so another user's config gives an empty list. The
		// list holds at most the rows sharing that id.
		String sql = "SELECT FID, FTAGID, FSCHEMASOURCETYPE, FPUBLISHSOURCETYPE, FNAMERULE, FSCHEDULE, FSCHEDULESWITCH, "
					+ "FISANONYMOUSVIEW, FSENDERID, FRECEIVERS, FCONTENT FROM T_QING_PUB_EMAIL_CONF WHERE FID = ? and FUSERID=? ORDER BY FCREATETIME desc";
		// Capacity 1 is only a hint; the list grows to hold both values.
		List<Object> queryValue = new ArrayList<Object>(1);
		queryValue.add(configId);
		queryValue.add(userId);
		return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<EmailConfig>>() {
			@Override
			public List<EmailConfig> handle(ResultSet rs) throws SQLException {
				List<EmailConfig> list = new ArrayList<EmailConfig>(10);
				while (rs.next()) {
					// 邮件推送配置信息VO
					EmailConfig emailConfig = new EmailConfig();
					// 标识
					emailConfig.setId(rs.getString("FID"));
					// 业务标签
					emailConfig.setTagId(rs.getString("FTAGID"));
					// 模型来源类型
					emailConfig.setSchemaSourceType(rs.getInt("FSCHEMASOURCETYPE"));
					// 公布来源类型
					String publishSourceType = rs.getString("FPUBLISHSOURCETYPE");
					emailConfig.setPublishSourceType(PublishSourceEnum.valueOf(publishSourceType));
					// 发件人标识
					emailConfig.setSenderId(rs.getString("FSENDERID"));
					// 收件人
					emailConfig.setReceivers(rs.getString("FRECEIVERS"));
					// 命名规则
					byte[] nameRuleBytes = rs.getBytes("FNAMERULE");
					if (null != nameRuleBytes) {
						emailConfig.setNameRule(bytes2NameRule(nameRuleBytes));
					}
					// 调度
					byte[] scheduleBytes = rs.getBytes("FSCHEDULE");
					if (null != scheduleBytes) {
						emailConfig.setSchedule(bytes2Schedule(scheduleBytes));
					}
					// 调度开关
					emailConfig.setScheduleSwitch(rs.getBoolean("FSCHEDULESWITCH"));
					// 匿名查看
					emailConfig.setAnonymousView(rs.getBoolean("FISANONYMOUSVIEW"));
					// 邮件内容
					byte[] contentBytes = rs.getBytes("FCONTENT");
                    String content = null;
                    try {
                    	content = contentBytes == null ? "" : new String(contentBytes, "UTF-8");
                    } catch(UnsupportedEncodingException e) {
                    	throw new SQLException(e);
                    }
                    emailConfig.setContent(content);
					// 增加邮件推送配置信息VO到集合
					list.add(emailConfig);
				}
				return list;
			}
		});
	}
	
	/**
	 * 根据主题id获取我的推送邮件信息
	 * @param userId 用户id
	 * @param themeID 主题id
	 * @return List<PushDetailVO>
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<PushDetailVO> getEmailPushByThemeID(final String userId,final String themeID) throws AbstractQingIntegratedException, SQLException{
		// Matches the user's configs whose tag is either the theme itself or the id of a publish
		// that carries the theme's tag and was created by the same user. Only the name rule and
		// schedule are read.
		String sql = "SELECT FNAMERULE,FSCHEDULE FROM T_QING_PUB_EMAIL_CONF  WHERE FUSERID = ? AND (FTAGID = ? OR " +
				"FTAGID IN(SELECT PUB.FID FROM T_QING_PUBLISH PUB WHERE FTAGID = ? AND FCREATORID = ? ))";
		
		// The order follows the placeholders: outer user, theme, inner theme, inner creator.
		Object[] params = new Object[]{userId, themeID, themeID, userId};
		
		return dbExcuter.query(
				sql,
				params,
				new ResultHandler<List<PushDetailVO>>(){

					@Override
					public List<PushDetailVO> handle(ResultSet rs)
							throws SQLException {
						List<PushDetailVO> list = new ArrayList<PushDetailVO>(10);
						while(rs.next()){
							PushDetailVO vo = new PushDetailVO();
							
							byte[] nameRuleBytes = rs.getBytes("FNAMERULE");
							if (null != nameRuleBytes) {
								// Only the rule's name and date format reach the VO.
								EmailNameRule emailNameRule = bytes2NameRule(nameRuleBytes);
								vo.setName(emailNameRule.getName());
								vo.setNameRule(emailNameRule.getDateFormat());
							}
							
							byte[] scheduleBytes = rs.getBytes("FSCHEDULE");
							if (null != scheduleBytes) {
								Schedule schedule = bytes2Schedule(rs.getBytes("FSCHEDULE"));
								// The period is stored in its persisted form. getPeriod() is used
								// without a null check, so every stored schedule reached here must
								// have a period.
								vo.setPushSchedule(schedule.getPeriod().toPersistance());
							}
							
							// -1 marks the entry as an email push, the same code the
							// schedule-execution queries use for this target.
							vo.setTarget(-1);
							
							list.add(vo);
						}
						
						return list;
					}
				});
	}
	
	/**
	 * Admin listing across all users. SQUARE returns null without a query; otherwise #1 is
	 * replaced by fixFilterType. Rows are mapped by scanning the raw XML text rather than parsing
	 * it, and the search text is applied in Java after the query.
	 */
	public List<EmailConfig> loadAllEmailConfigInfosByFilter(final String searchText, String filterType) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT FID, FTAGID, FSCHEMASOURCETYPE, FPUBLISHSOURCETYPE, FNAMERULE, FSCHEDULE, FSCHEDULESWITCH, FUSERID, FCREATETIME FROM T_QING_PUB_EMAIL_CONF #1 ORDER BY FCREATETIME DESC ";
        if("SQUARE".equals(filterType)) {
        		// The result is null here, not an empty list, while getEmailConfigCount returns 0
        		// for the same filter.
        		return null;
        }
        sql = fixFilterType(sql, "#1", filterType);
        return dbExcuter.query(sql, new Object[0], new ResultHandler<List<EmailConfig>>() {
            @SuppressWarnings("unchecked")
			@Override
            public List<EmailConfig> handle(ResultSet rs) throws SQLException {
                List<EmailConfig> emailConfigs = new ArrayList<EmailConfig>(20);
                while(rs.next()){
                		EmailConfig emailConfig = new EmailConfig();
                		emailConfig.setId(rs.getString("FID"));
                		emailConfig.setTagId(rs.getString("FTAGID"));
                		emailConfig.setSchemaSourceType(rs.getInt("FSCHEMASOURCETYPE"));
                		emailConfig.setUserId(rs.getString("FUSERID"));
                		emailConfig.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
                		emailConfig.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
                		String publishSourceType = rs.getString("FPUBLISHSOURCETYPE");
                		emailConfig.setPublishSourceType(PublishSourceEnum.valueOf(publishSourceType));
                		emailConfig.setScheduleSwitch(rs.getBoolean("FSCHEDULESWITCH"));
                		byte[] nameRuleBytes = rs.getBytes("FNAMERULE");
                		String nameRule = null;
                		try {
                			// FNAMERULE is decoded without a null check, so every row must have a
                			// name rule for this loader to succeed.
                			nameRule = new String(nameRuleBytes, "UTF-8");
                		} catch(UnsupportedEncodingException e) {
                			throw new SQLException(e);
                		}
                		// The name is the text after the first name=" up to the next quote; 6 is
                		// the length of name=". For saved text containing name="Daily" type="x",
                		// this yields Daily, and the same step on type=" yields x.
                		int nameIndex = nameRule.indexOf("name=\"");
                		int nameEndIndex = nameRule.indexOf("\"", nameIndex+6);
                		String name = nameRule.substring(nameIndex+6, nameEndIndex);
                		int typeIndex = nameRule.indexOf("type=\"");
                		int typeEndIndex = nameRule.indexOf("\"", typeIndex+6);
                		String type = nameRule.substring(typeIndex+6, typeEndIndex);
                		EmailNameRule emailNameRule = new EmailNameRule();
                		emailNameRule.setName(name);
                		// The type text goes through NameRuleType.fromPersistance. The resulting
                		// rule carries only a name and a type, not the full parsed model.
                		emailNameRule.setType(NameRuleType.fromPersistance(type));
                		emailConfig.setNameRule(emailNameRule);
                		// With a null or empty search text every row passes. Otherwise only rows
                		// whose name contains the text, compared case-sensitively, are kept and
                		// have their schedule read.
                		if(!StringUtils.isNotEmpty(searchText) || name.contains(searchText)) {
                			byte[] scheduleBytes = rs.getBytes("FSCHEDULE");
                			String scheduleRule = null;
                			try {
                				// A NULL schedule becomes empty text, so the period search below
                				// finds nothing and no schedule is set.
                				scheduleRule = null != scheduleBytes ? new String(scheduleBytes, "UTF-8") : "";
                			} catch(UnsupportedEncodingException e) {
                				throw new SQLException(e);
                			}
                			// 8 is the length of period=". Only the period attribute is taken, so
                			// the Schedule built here holds nothing else.
                			int periodIndex = scheduleRule.indexOf("period=\"");
                			if(periodIndex > -1) {
                				int periodEndIndex = scheduleRule.indexOf("\"", periodIndex+8);
                				String period = scheduleRule.substring(periodIndex+8, periodEndIndex);
                				Schedule schedule;
                				try {
                					schedule = new Schedule();
                					schedule.setPeriod(Schedule.Period.fromPersistance(period));
                					emailConfig.setSchedule(schedule);
                				} catch(ScheduleModelParseException e) {
                					throw new SQLException(e);
                				}
                			}
                			emailConfigs.add(emailConfig);
                		}
                }
                // Rows filtered out by the search text are dropped, so the list can be shorter
                // than the row count.
                return emailConfigs;
            }
        });
	}

	/**
	 * Counts configs under the same filter as the listings, and SQUARE short-circuits to 0. The
	 * search text is not applied, so the count can exceed the size of a searched listing.
	 */
	public Integer getEmailConfigCount(String filterType) throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT COUNT(1) AS EMAILCONFIG_COUNT FROM T_QING_PUB_EMAIL_CONF #1";
        if("SQUARE".equals(filterType)) {
        		return 0;
        }
        sql = fixFilterType(sql, "#1", filterType);
		return dbExcuter.query(sql, new Object[0], new ResultHandler<Integer>(){
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                		return rs.getInt("EMAILCONFIG_COUNT");
                }
                return 0;
            }
        });
	}

	/**
	 * Pages through all users' configs under the filter, newest first. The name rule and period
	 * are mapped from raw XML text, as in the searched listing.
	 */
	public List<EmailConfig> loadEmailConfigInfos(String filterType, Integer offset, Integer pageSize) throws AbstractQingIntegratedException, SQLException {
        String sql = "SELECT TOP %s,%s EC.FID, EC.FTAGID, EC.FSCHEMASOURCETYPE, EC.FPUBLISHSOURCETYPE," 
        +"EC.FNAMERULE, EC.FSCHEDULE, EC.FSCHEDULESWITCH, EC.FUSERID, EC.FCREATETIME  FROM T_QING_PUB_EMAIL_CONF EC  #1 ORDER BY FCREATETIME DESC ";
        // String.format puts pageSize in the first %s and offset in the second; pageSize 12 and
        // offset 24 give SELECT TOP 12,24. Both values are written into the SQL text rather than
        // bound.
        sql = String.format(sql, pageSize, offset);
        // Formatting runs first, then the marker is replaced. The filter text inserted afterwards
        // contains no % sign, so the order does not change the result.
        sql = fixFilterType(sql, "#1", filterType);
        return dbExcuter.query(sql, new Object[0], new ResultHandler<List<EmailConfig>>() {
            @SuppressWarnings("unchecked")
			@Override
            public List<EmailConfig> handle(ResultSet rs) throws SQLException {
                List<EmailConfig> list = new ArrayList<EmailConfig>(12);
                while(rs.next()){
                		EmailConfig emailConfig = new EmailConfig();
                		emailConfig.setId(rs.getString("FID"));
                		emailConfig.setTagId(rs.getString("FTAGID"));
                		emailConfig.setSchemaSourceType(rs.getInt("FSCHEMASOURCETYPE"));
                		emailConfig.setUserId(rs.getString("FUSERID"));
                		emailConfig.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
                		emailConfig.setCreateFormatTime(IntegratedHelper.formatDateTime(rs.getTimestamp("FCREATETIME")));
                		String publishSourceType = rs.getString("FPUBLISHSOURCETYPE");
                		emailConfig.setPublishSourceType(PublishSourceEnum.valueOf(publishSourceType));
                		// FNAMERULE has no null check, so every row must have it set; a NULL
                		// FSCHEDULE gives no schedule. The name and period are scanned from the raw UTF-8 text
                		// in the same way as in loadAllEmailConfigInfosByFilter.
                		byte[] nameRuleBytes = rs.getBytes("FNAMERULE");
                		String nameRule = null;
                		try {
                			nameRule = new String(nameRuleBytes, "UTF-8");
                		} catch(UnsupportedEncodingException e) {
                			throw new SQLException(e);
                		}
                		int nameIndex = nameRule.indexOf("name=\"");
                		int nameEndIndex = nameRule.indexOf("\"", nameIndex+6);
                		String name = nameRule.substring(nameIndex+6, nameEndIndex);
                		int typeIndex = nameRule.indexOf("type=\"");
                		int typeEndIndex = nameRule.indexOf("\"", typeIndex+6);
                		String type = nameRule.substring(typeIndex+6, typeEndIndex);
                		EmailNameRule emailNameRule = new EmailNameRule();
                		emailNameRule.setName(name);
                		emailNameRule.setType(NameRuleType.fromPersistance(type));
                		emailConfig.setNameRule(emailNameRule);
                		byte[] scheduleBytes = rs.getBytes("FSCHEDULE");
            			String scheduleRule = null;
            			try {
            				scheduleRule = null != scheduleBytes ? new String(scheduleBytes, "UTF-8") : "";
            			} catch(UnsupportedEncodingException e) {
            				throw new SQLException(e);
            			}
            			int periodIndex = scheduleRule.indexOf("period=\"");
            			if(periodIndex > -1) {
            				int periodEndIndex = scheduleRule.indexOf("\"", periodIndex+8);
            				String period = scheduleRule.substring(periodIndex+8, periodEndIndex);
            				Schedule schedule;
            				try {
            					schedule = new Schedule();
            					schedule.setPeriod(Schedule.Period.fromPersistance(period));
            					emailConfig.setSchedule(schedule);
            				} catch(ScheduleModelParseException e) {
            					throw new SQLException(e);
            				}
            			}
            			// Unlike loadAllEmailConfigInfosByFilter, there is no search filter here,
            			// so every fetched row is added.
            			emailConfig.setScheduleSwitch(rs.getBoolean("FSCHEDULESWITCH"));
            			list.add(emailConfig);
                }
                return list;
            }
        });
	}

	/**
	 * Replaces the marker with a WHERE clause for ANALYSIS (subject or bill sources) or DASHBOARD,
	 * or with nothing for ALL. Any other value returns the SQL unchanged. insert stores the enum
	 * constant name, so these literals only match rows whose constant name is exactly subject,
	 * bill or dashboard.
	 */
	private String fixFilterType(String sql, String replaceChar, String filterType) {
		if("ANALYSIS".equals(filterType)) {
            sql = sql.replace(replaceChar, "WHERE FPUBLISHSOURCETYPE = 'subject' OR FPUBLISHSOURCETYPE = 'bill' ");
        } else if("DASHBOARD".equals(filterType)) {
            sql = sql.replace(replaceChar, "WHERE FPUBLISHSOURCETYPE = 'dashboard' ");
        } else if("ALL".equals(filterType)) {
        		sql = sql.replace(replaceChar, "");
        }
		return sql;
	}
}
