/*
 * Counts each user's theme subjects (FTYPE '0'), dsb themes (FTYPE '1'), publishes and scheduled
 * push configurations, and lists each kind in paged detail rows. Every public query builds a SQL
 * string with TOP paging and an ORDER BY clause vetted by checkOrderBy. It runs the statement
 * through the shared IDBExcuter, maps rows in a ResultHandler, and then attaches a
 * "name(username)" label from IntegratedHelper. Publish paths come from publish target domains
 * cached per type. Light-app publish paths are then replaced by a remote lookup whose user id and
 * type come from light-app configuration loaded lazily and kept in instance fields.
 */
package com.dornemex.bos.qing.manage.resourcestatistics.dao;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.model.runtime.compare.sqlcondition.InSqlConditionBuilder;
import com.dornemex.bos.qing.manage.resourcestatistics.model.ResourceColumnEnum;
import com.dornemex.bos.qing.manage.resourcestatistics.model.ResourceDetailModel;
import com.dornemex.bos.qing.manage.resourcestatistics.model.StatisticsVO;
import com.dornemex.bos.qing.publish.target.AbstractPublishTargetDomain;
import com.dornemex.bos.qing.publish.target.PublishTargetDomainFactory;
import com.dornemex.bos.qing.publish.target.email.model.EmailNameRule;
import com.dornemex.bos.qing.publish.target.lapp.LappSyncDomain;
import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfigVO;
import com.dornemex.bos.qing.publish.target.lapp.strategy.ILappStrategy;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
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
 * An instance keeps lazily built helpers (sync domain, publish target domains, light-app
 * configuration) in fields, so later calls on the same instance reuse them.
 */
public class StatisticsDao {

    /**
     * Runs every statement here and is also handed to the publish target domains, LappSyncDomain
     * and the light-app strategy.
     */
    private IDBExcuter dbExcuter;

    /**
     * Passed on to LappSyncDomain, the publish target domain factory and the light-app strategy;
     * the queries themselves do not read it.
     */
    private QingContext qingContext;

	//是否预置报表
    private boolean bPreset = false;

    /**
     * Built on first use by getLappSyncDomain; only its synced datacenter UUID is read, as a
     * parameter of the remote light-app request.
     */
    private LappSyncDomain lappSyncDomain;

    /**
     * Overwritten with a fresh registry lookup on every getLappStrategyImpl call.
     */
    private ILappStrategy lappStrategy;

    /**
     * Only forwarded to the light-app strategy when light-app configuration is loaded.
     */
    private IScheduleEngine scheduleEngine;

    /**
     * Forwarded to LappSyncDomain and to the light-app strategy; no transaction is opened in this
     * class.
     */
    private ITransactionManagement tx;

    /**
     * First loaded light-app configuration with a non-blank light-app user id. It stays null while
     * none qualifies, so each later lookup asks the strategy again.
     */
    private PublishLappConfigVO initPublishLappConfigVO;

    /**
     * Reassigned on every configuration load; when it carries a light-app user id, its user id and
     * type take precedence over initPublishLappConfigVO.
     */
    private LappContext lappContext;

    /**
     * Created on first getPublishTargetDomain call and keyed by the numeric publish FTYPE, so each
     * type's domain is built once and reused.
     */
    private Map<Integer, AbstractPublishTargetDomain> publishTargetDomainMap;

    /**
     * Publish FTYPE that marks a light-app row. Such rows get their name trimmed and their path
     * replaced by fixLightappPath.
     */
    private String LIGHT_APP_TYPE = "2";

    /**
     * Only stores collaborators; no database or remote call happens until a query method runs.
     */
    public StatisticsDao(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext, IScheduleEngine scheduleEngine) {
        this.tx = tx;
        this.scheduleEngine = scheduleEngine;
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
    }

    /**
     * Created on first call and kept for the life of this instance.
     */
    private LappSyncDomain getLappSyncDomain() {
        if (lappSyncDomain == null) {
            lappSyncDomain = new LappSyncDomain(qingContext, tx, dbExcuter);
        }
        return lappSyncDomain;
    }

    /**
     * 校验排序字段和排序方向，防止拼接到SQL中造成注入
     */
    private static void checkOrderBy(String field, String order) throws SQLException {
        // The field must start with a letter or underscore and then hold only letters, digits,
        // underscores and dots. For example, "T.FNAME" passes, while "FNAME desc" or "FNAME;x" are
        // rejected before they reach the SQL text.
        if (field != null && !field.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new SQLException("Invalid order field");
        }
        // A null or blank direction is accepted and leaves ORDER BY with just the field. Any other
        // value must be ASC or DESC in any letter case, with surrounding spaces ignored.
        if (order != null && !order.trim().isEmpty()
                && !"ASC".equalsIgnoreCase(order.trim()) && !"DESC".equalsIgnoreCase(order.trim())) {
            throw new SQLException("Invalid order direction");
        }
    }

    /**
     * 按照 用户id 查询用户的各项资源
     */
    public List<StatisticsVO> queryResourcesByUserId(List<String> userIds, Integer offset, Integer pageSize, String field, String order) throws AbstractQingIntegratedException, SQLException {

        // With no ids given, this preset user id is bound to "FUSERID != ?" so that the preset
        // user is left out of the listing.
        String presetUserId = IntegratedHelper.getPresetUserId();
        String sql;

        // An empty id list means every user who owns at least one theme, publish, push config or
        // email config row.
        if (userIds.size() == 0) {
            if (bPreset) {
                // Binding a blank string makes "FUSERID != ?" exclude only blank ids, so the
                // preset user stays in the list.
                presetUserId = " ";
                // FUI holds the distinct owners across four tables. QT counts theme types '0' and
                // '1' per user, QP counts publishes, and FFS adds push-config and email-config
                // counts via UNION ALL. ISNULL turns a missing join into 0; for example, 3
                // subjects, 1 dsb, no publishes and 2 push configs give TOTAL 6. In QP's filter,
                // AND binds before OR, so type '2' rows with path 'lightapp' count whatever their
                // FSOURCE.
                sql = "SELECT    TOP %s,%s \tFUI.FUSERID , \tISNULL(QT.FSUBJECT, 0) AS SUBJECTNUM  , \tISNULL(QT.FDSB, 0) AS DSBNUM  , \tISNULL(QP.FPUBLISH, 0) AS PUBLISHNUM  , \tISNULL(FFS.FSUM, 0) AS PUSHCONFIGNUM  ,    (ISNULL(QT.FSUBJECT, 0) + ISNULL(QT.FDSB, 0) + ISNULL(QP.FPUBLISH, 0) + ISNULL(FFS.FSUM, 0)) as TOTAL FROM (SELECT FUSERID FROM (SELECT FUSERID FROM T_QING_THEME  UNION SELECT FCREATORID FROM T_QING_PUBLISH  UNION SELECT FUSERID FROM T_QING_PUSH_CONFIG_INFO  UNION SELECT FUSERID FROM T_QING_PUB_EMAIL_CONF ) FAUI WHERE #1 ) FUI LEFT JOIN (SELECT \tFUSERID , \tCOUNT(CASE WHEN FTYPE='0' THEN 1 ELSE NULL END) AS FSUBJECT , \tCOUNT(CASE WHEN FTYPE='1' THEN 1 ELSE NULL END) AS FDSB FROM T_QING_THEME \tGROUP BY FUSERID) QT ON QT.FUSERID = FUI.FUSERID  LEFT JOIN \t (SELECT FCREATORID AS FUSERID , \tCOUNT(FID) AS FPUBLISH FROM \tT_QING_PUBLISH  WHERE FSOURCE != 'extreport'    AND FTYPE != '6' AND FTYPE != '2' OR (FTYPE = '2' AND FPATH = 'lightapp')\tGROUP BY FCREATORID) QP ON \tQP.FUSERID  = FUI.FUSERID LEFT JOIN  (SELECT FUSERID ,    SUM(SUM1) AS FSUM FROM (SELECT FUSERID , \tCOUNT(FID) AS SUM1 FROM T_QING_PUSH_CONFIG_INFO \tGROUP BY FUSERID UNION ALL SELECT FUSERID ,    COUNT(FID) AS SUM1 FROM \tT_QING_PUB_EMAIL_CONF    GROUP BY FUSERID) FPC    GROUP BY FUSERID) FFS ON    FFS.FUSERID = FUI.FUSERID ORDER BY %s %s ";
                // In preset mode the literal blank-id test is dropped; blank ids are still
                // excluded because the bound parameter is a single space.
                sql = sql.replace("#1", " FUSERID IS NOT NULL AND FUSERID != ? ");
            } else {
                sql = "SELECT    TOP %s,%s \tFUI.FUSERID , \tISNULL(QT.FSUBJECT, 0) AS SUBJECTNUM  , \tISNULL(QT.FDSB, 0) AS DSBNUM  , \tISNULL(QP.FPUBLISH, 0) AS PUBLISHNUM  , \tISNULL(FFS.FSUM, 0) AS PUSHCONFIGNUM  ,    (ISNULL(QT.FSUBJECT, 0) + ISNULL(QT.FDSB, 0) + ISNULL(QP.FPUBLISH, 0) + ISNULL(FFS.FSUM, 0)) as TOTAL FROM (SELECT FUSERID FROM (SELECT FUSERID FROM T_QING_THEME  UNION SELECT FCREATORID FROM T_QING_PUBLISH  UNION SELECT FUSERID FROM T_QING_PUSH_CONFIG_INFO  UNION SELECT FUSERID FROM T_QING_PUB_EMAIL_CONF ) FAUI WHERE #1 ) FUI LEFT JOIN (SELECT \tFUSERID , \tCOUNT(CASE WHEN FTYPE='0' THEN 1 ELSE NULL END) AS FSUBJECT , \tCOUNT(CASE WHEN FTYPE='1' THEN 1 ELSE NULL END) AS FDSB FROM T_QING_THEME \tGROUP BY FUSERID) QT ON QT.FUSERID = FUI.FUSERID  LEFT JOIN \t (SELECT FCREATORID AS FUSERID , \tCOUNT(FID) AS FPUBLISH FROM \tT_QING_PUBLISH  WHERE FSOURCE != 'extreport'    AND FTYPE != '6' AND FTYPE != '2' OR (FTYPE = '2' AND FPATH = 'lightapp')\tGROUP BY FCREATORID) QP ON \tQP.FUSERID  = FUI.FUSERID LEFT JOIN  (SELECT FUSERID ,    SUM(SUM1) AS FSUM FROM (SELECT FUSERID , \tCOUNT(FID) AS SUM1 FROM T_QING_PUSH_CONFIG_INFO \tGROUP BY FUSERID UNION ALL SELECT FUSERID ,    COUNT(FID) AS SUM1 FROM \tT_QING_PUB_EMAIL_CONF    GROUP BY FUSERID) FPC    GROUP BY FUSERID) FFS ON    FFS.FUSERID = FUI.FUSERID ORDER BY %s %s ";
                // Outside preset mode, both blank ids and the preset user are excluded.
                sql = sql.replace("#1", " FUSERID != ' ' AND FUSERID IS NOT NULL AND FUSERID != ? ");
            }

        } else {
            // The ids are bound positionally from userIds.toArray(), so the condition built for
            // userIds.size() must take exactly that many parameters and no preset id.
            InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(userIds.size());
            sql = "SELECT    TOP %s,%s \tFUI.FUSERID , \tISNULL(QT.FSUBJECT, 0) AS SUBJECTNUM  , \tISNULL(QT.FDSB, 0) AS DSBNUM  , \tISNULL(QP.FPUBLISH, 0) AS PUBLISHNUM  , \tISNULL(FFS.FSUM, 0) AS PUSHCONFIGNUM  ,    (ISNULL(QT.FSUBJECT, 0) + ISNULL(QT.FDSB, 0) + ISNULL(QP.FPUBLISH, 0) + ISNULL(FFS.FSUM, 0)) as TOTAL FROM (SELECT FUSERID FROM (SELECT FUSERID FROM T_QING_THEME  UNION SELECT FCREATORID FROM T_QING_PUBLISH  UNION SELECT FUSERID FROM T_QING_PUSH_CONFIG_INFO  UNION SELECT FUSERID FROM T_QING_PUB_EMAIL_CONF ) FAUI WHERE #1 ) FUI LEFT JOIN (SELECT \tFUSERID , \tCOUNT(CASE WHEN FTYPE='0' THEN 1 ELSE NULL END) AS FSUBJECT , \tCOUNT(CASE WHEN FTYPE='1' THEN 1 ELSE NULL END) AS FDSB FROM T_QING_THEME \tGROUP BY FUSERID) QT ON QT.FUSERID = FUI.FUSERID  LEFT JOIN \t (SELECT FCREATORID AS FUSERID , \tCOUNT(FID) AS FPUBLISH FROM \tT_QING_PUBLISH  WHERE FSOURCE != 'extreport'    AND FTYPE != '6' AND FTYPE != '2' OR (FTYPE = '2' AND FPATH = 'lightapp')\tGROUP BY FCREATORID) QP ON \tQP.FUSERID  = FUI.FUSERID LEFT JOIN  (SELECT FUSERID ,    SUM(SUM1) AS FSUM FROM (SELECT FUSERID , \tCOUNT(FID) AS SUM1 FROM T_QING_PUSH_CONFIG_INFO \tGROUP BY FUSERID UNION ALL SELECT FUSERID ,    COUNT(FID) AS SUM1 FROM \tT_QING_PUB_EMAIL_CONF    GROUP BY FUSERID) FPC    GROUP BY FUSERID) FFS ON    FFS.FUSERID = FUI.FUSERID ORDER BY %s %s ";
            sql = sql.replace("#1", inSqlConditionBuilder.build("FUSERID"));
        }

        // Validation must come before String.format, since field and order are pasted into the SQL
        // text rather than bound.
        checkOrderBy(field, order);
        // Arguments fill the placeholders in order, so the page size comes before the offset. For
        // example, pageSize 20, offset 40, field TOTAL and order DESC give "TOP 20,40" and "ORDER
        // BY TOTAL DESC".
        sql = String.format(sql, pageSize, offset, field, order);

        // The parameter array must match the branch chosen above: the id list for the IN-style
        // condition, or the single preset id for "FUSERID != ?".
        List<StatisticsVO> statisticsVOS = dbExcuter.query(sql, userIds.size() > 0 ? userIds.toArray() : new Object[]{presetUserId}, new ResultHandler<List<StatisticsVO>>() {
            public List<StatisticsVO> handle(ResultSet rs) throws SQLException {

                List<StatisticsVO> statisticsVOS = new ArrayList<>(10);
                while (rs.next()) {
                    StatisticsVO statisticsVO = new StatisticsVO();
                    // All counts are read as ints; ISNULL in the SQL keeps them from being null
                    // for users missing from a joined table.
                    statisticsVO.setUserId(rs.getString("FUSERID"));
                    statisticsVO.setSubjectNum(rs.getInt("SUBJECTNUM"));
                    statisticsVO.setDsbNum(rs.getInt("DSBNUM"));
                    statisticsVO.setPublishNum(rs.getInt("PUBLISHNUM"));
                    statisticsVO.setPushConfigNum(rs.getInt("PUSHCONFIGNUM"));
                    statisticsVO.setTotal(rs.getInt("TOTAL"));
                    statisticsVOS.add(statisticsVO);
                }

                return statisticsVOS;
            }
        });

		/*填充用户名和真实姓名*/

        List<Long> userList = new ArrayList<>(10);

        for (StatisticsVO statisticsVO : statisticsVOS) {
            // User ids are parsed as Long, so a non-numeric FUSERID stops the whole call with
            // NumberFormatException.
            userList.add(Long.valueOf(statisticsVO.getUserId()));
        }

        // The returned map is keyed by the user id as a string, matching the string ids held in
        // the view objects.
        Map<String, Map<String, Object>> userAndNameMap = IntegratedHelper.getUserAndName(userList);

        for (int i = 0; i < statisticsVOS.size(); i++) {
            String userId = statisticsVOS.get(i).getUserId();
            Map<String, Object> userAndName = userAndNameMap.get(userId);
            if (userAndName != null) {
                // Users with no entry in the map keep a null label. Otherwise the label is, for
                // example, "Ann(ann01)" for name Ann and username ann01.
                statisticsVOS.get(i).setUserAndName(userAndName.get("name") + "(" + userAndName.get("username") + ")");
            }
        }
        return statisticsVOS;
    }

    /**
     * 根据用户id和类型来查询 专题或者大数据报 的详细信息
     *
     * @param type   查询类型  subject=专题  dsb=大数据报   分别跟字段FTYPE=0、FTYPE=1一致
     */
    public List<ResourceDetailModel> querySubjectOrDSBDetail(String userId, String type, Integer offset, Integer pageSize, String field, String order) throws AbstractQingIntegratedException, SQLException {

        String sql = null;

        // Only the exact text "subject" selects FTYPE '0'; any other value, including typos, lists
        // dsb rows (FTYPE '1'), and a null type throws NullPointerException.
        if (type.equals("subject")) {
            sql = "SELECT TOP %s,%s T.FUSERID AS FUSERID ,G.FNAME AS FPATH,T.FNAME AS FNAME,T.FCREATEDATE AS FCREATETIME FROM (T_QING_THEME T LEFT JOIN T_QING_THEME_GROUP G ON T.FTHEMEGROUPID = G.FID) WHERE T.FTYPE = '0' AND T.FUSERID = ? ORDER BY %s %s";
        } else {
            sql = "SELECT TOP %s,%s T.FUSERID AS FUSERID ,G.FNAME AS FPATH,T.FNAME AS FNAME,T.FCREATEDATE AS FCREATETIME FROM (T_QING_THEME T LEFT JOIN T_QING_THEME_GROUP G ON T.FTHEMEGROUPID = G.FID) WHERE T.FTYPE = '1' AND T.FUSERID = ? ORDER BY %s %s";
        }

        checkOrderBy(field, order);
        sql = String.format(sql, pageSize, offset, field, order);
        List<ResourceDetailModel> models = dbExcuter.query(sql, new Object[]{userId}, new ResultHandler<List<ResourceDetailModel>>() {
            public List<ResourceDetailModel> handle(ResultSet rs) throws SQLException {
                List<ResourceDetailModel> res = new ArrayList<>(16);
                // This local variable shadows the imported IntegratedHelper class, so the
                // formatDateTime calls below go through the registered strategy.
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);

                while (rs.next()) {

                    ResourceDetailModel model = new ResourceDetailModel();
                    // A null FCREATETIME throws NullPointerException here and aborts the whole
                    // result mapping.
                    long createtime = rs.getTimestamp("FCREATETIME").getTime();
                    model.setCreateTime(createtime);
                    String createTimeFormat = IntegratedHelper.formatDateTime(new Date(createtime));
                    model.setCreateTimeFormat(createTimeFormat);
                    model.setName(rs.getString("FNAME"));
                    model.setPathName(rs.getString("FPATH"));
                    model.setUserId(rs.getString("FUSERID"));
                    // The enum name stored as type follows the requested type, not the row's
                    // FTYPE; the two agree because the SQL filters on it.
                    if (type.equals("subject")) {
                        model.setType(ResourceColumnEnum.subject.name());
                    } else {
                        model.setType(ResourceColumnEnum.dsb.name());
                    }
                    res.add(model);
                }

                return res;
            }
        });
        // Runs after the handler, once per query, so each distinct user is looked up in one batch.
        this.fillModelUserName(models);
        return models;
    }


    /**
     * 查询某个用户的所有发布记录
     */
    public List<ResourceDetailModel> queryPublishDetail(String userId, Integer offset, Integer pageSize, String field, String order) throws AbstractQingIntegratedException, SQLException {

        // The outer parentheses keep the OR inside the publish filter from escaping the FCREATORID
        // test, unlike the ungrouped filter used in the counting query.
        String sql = "SELECT TOP %s,%s FID, FCREATORID ,FNAME ,FCREATETIME ,FPATH ,FTYPE AS FTYPE FROM T_QING_PUBLISH T WHERE (FSOURCE != 'extreport' AND FTYPE != '6' AND FTYPE != '2'  OR (FTYPE = '2' AND FPATH = 'lightapp')) AND FCREATORID = ? ORDER BY %s %s";
        checkOrderBy(field, order);
        sql = String.format(sql, pageSize, offset, field, order);
        List<ResourceDetailModel> models = dbExcuter.query(sql, new Object[]{userId}, new ResultHandler<List<ResourceDetailModel>>() {
            public List<ResourceDetailModel> handle(ResultSet rs) throws SQLException {
                List<ResourceDetailModel> res = new ArrayList<>(16);
                // Light-app models are added both here and to res, as the same objects, so fixing
                // paths in this list also updates the returned rows.
                List<ResourceDetailModel> arrLightApp = new ArrayList<>(16);
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);

                while (rs.next()) {

                    ResourceDetailModel model = new ResourceDetailModel();
                    model.setFid(rs.getString("FID"));
                    model.setUserId(rs.getString("FCREATORID"));
                    long createtime = rs.getTimestamp("FCREATETIME").getTime();
                    model.setCreateTime(createtime);
                    String createTimeFormat = IntegratedHelper.formatDateTime(new Date(createtime));
                    model.setCreateTimeFormat(createTimeFormat);
                    String name = rs.getString("FNAME");

                    // Compares the FTYPE text with "2"; a null FTYPE would throw
                    // NullPointerException.
                    if (rs.getString("FTYPE").equals(LIGHT_APP_TYPE)) {
                        // Drops the last 36 characters of a light-app publish name. A name shorter
                        // than 36 characters throws StringIndexOutOfBoundsException.
                        model.setName(name.substring(0, (name.length() - 36)));
                        arrLightApp.add(model);
                    } else {
                        model.setName(name);
                    }

                    // 填充发布路径

                    String pathNames = fillPublishPathNames(rs.getString("FID"), rs.getString("FTYPE"), rs.getString("FPATH"));
                    // For light-app rows this path is provisional; fixLightappPath replaces it
                    // when the remote lookup returns a match.
                    model.setPathName(pathNames);

                    model.setType(ResourceColumnEnum.publish.name());
                    res.add(model);
                }
                // 处理移动轻应用的发布路径
                fixLightappPath(arrLightApp);

                // Light-app path names have already been replaced in place on the shared model
                // objects before the list is returned.
                return res;
            }
        });
        this.fillModelUserName(models);
        return models;
    }

    /**
     * 查询某个用户的所有定时推送的配置（移动端和邮件）
     */
    public List<ResourceDetailModel> queryPushDetail(String userId, Integer offset, Integer pageSize, String field, String order) throws AbstractQingIntegratedException, SQLException {

        // Push configs are tagged type '2' and carry FNAME; email configs are tagged type '6' and
        // carry only the FNAMERULE blob. Both branches filter by user, so the id is bound twice.
        String sql = "SELECT TOP %s,%s FUSERID,FCREATETIME,FNAME,FNAMERULE,FTYPE FROM ((SELECT FUSERID,FCREATETIME,FNAME AS FNAME,null AS FNAMERULE,'2' AS FTYPE FROM T_QING_PUSH_CONFIG_INFO WHERE FUSERID = ?)UNION ALL  (SELECT FUSERID,FCREATETIME,null AS FNAME ,FNAMERULE AS FNAMERULE,'6' AS FTYPE FROM T_QING_PUB_EMAIL_CONF WHERE FUSERID = ?)) F ORDER BY %s %s";
        checkOrderBy(field, order);
        sql = String.format(sql, pageSize, offset, field, order);
        // One user id is bound for each UNION branch, in the order the placeholders appear.
        List<ResourceDetailModel> models = dbExcuter.query(sql, new Object[]{userId, userId}, new ResultHandler<List<ResourceDetailModel>>() {
            public List<ResourceDetailModel> handle(ResultSet rs) throws SQLException {
                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);

                List<ResourceDetailModel> res = new ArrayList<>(16);

                while (rs.next()) {

                    ResourceDetailModel model = new ResourceDetailModel();
                    model.setUserId(rs.getString("FUSERID"));
                    long createtime = rs.getTimestamp("FCREATETIME").getTime();
                    model.setCreateTime(createtime);
                    String createTimeFormat = IntegratedHelper.formatDateTime(new Date(createtime));
                    model.setCreateTimeFormat(createTimeFormat);

                    // A blank FNAME marks an email configuration, whose display name must be
                    // decoded from the stored name rule.
                    if (StringUtils.isBlank(rs.getString("FNAME"))) {

                        EmailNameRule rule = bytes2NameRule(rs.getBytes("FNAMERULE"));
                        model.setName(rule.getName());
                    } else {
                        model.setName(rs.getString("FNAME"));
                    }
                    // With no path given, fillPublishPathNames returns the localized
                    // push-configuration label for type '6' or '2'.
                    String publishPathNames = fillPublishPathNames(null, rs.getString("FTYPE"), null);
                    model.setPathName(publishPathNames);

                    model.setType(ResourceColumnEnum.pushConfig.name());
                    res.add(model);
                }
                return res;
            }
        });
        this.fillModelUserName(models);
        return models;
    }

    /**
     * 查询某个用户的专题、大数据报、发布、定时推送
     */
    public List<ResourceDetailModel> queryALlTypeDetail(String userId, Integer offset, Integer pageSize, String field, String order) throws AbstractQingIntegratedException, SQLException {

        // The shared statement must hold the same TOP %s,%s and ORDER BY %s %s placeholders and
        // four user-id parameters. Its rows must expose FSOURCE, FID, FNAME, FPATH, FTYPE,
        // FNAMERULE, FUSERID and FCREATETIME.
        String sql = SqlConstant.QUERY_ALL_TYPE;
        checkOrderBy(field, order);
        sql = String.format(sql, pageSize, offset, field, order);
        // The same user id is bound four times, once per placeholder in the shared statement.
        List<ResourceDetailModel> models = dbExcuter.query(sql, new Object[]{userId, userId, userId, userId}, new ResultHandler<List<ResourceDetailModel>>() {
            public List<ResourceDetailModel> handle(ResultSet rs) throws SQLException {

                IIntegratedHelperStrategy IntegratedHelper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);

                List<ResourceDetailModel> res = new ArrayList<>(16);
                List<ResourceDetailModel> arrLightApp = new ArrayList<>(16);

                while (rs.next()) {
                    ResourceDetailModel model = new ResourceDetailModel();
                    long createtime = rs.getTimestamp("FCREATETIME").getTime();
                    model.setCreateTime(createtime);
                    String createTimeFormat = IntegratedHelper.formatDateTime(new Date(createtime));
                    model.setCreateTimeFormat(createTimeFormat);
                    model.setUserId(rs.getString("FUSERID"));
                    model.setFid(rs.getString("FID"));
                    // FSOURCE picks the mapping branch by enum name; a null source throws
                    // NullPointerException.
                    String source = rs.getString("FSOURCE");

                    if (source.equals(ResourceColumnEnum.subOrdsb.name())) {
                        model.setName(rs.getString("FNAME"));   //专题或大数据报的名字不用处理，直接从表中取
                        model.setPathName(rs.getString("FPATH"));   //专题或大数据报的路径名不用处理，直接从表中取
                        // Within theme rows, FTYPE '0' means subject and anything else is treated
                        // as dsb.
                        if (rs.getString("FTYPE").equals("0")) {
                            model.setType(ResourceColumnEnum.subject.name());
                        } else {
                            model.setType(ResourceColumnEnum.dsb.name());
                        }
                    } else if (source.equals(ResourceColumnEnum.publish.name())) {
                        model.setType(source);
                        String fname = rs.getString("FNAME");

                        // Light-app publishes are trimmed and queued for the remote path fix,
                        // exactly as in queryPublishDetail.
                        if (rs.getString("FTYPE").equals(LIGHT_APP_TYPE)) {
                            model.setName(fname.substring(0, (fname.length() - 36)));
                            arrLightApp.add(model);
                        } else {
                            model.setName(fname);
                        }
                        // 填充发布路径

                        String pathNames = fillPublishPathNames(rs.getString("FID"), rs.getString("FTYPE"), rs.getString("FPATH"));
                        model.setPathName(pathNames);

                    } else if (source.equals(ResourceColumnEnum.pushConfig.name())) {
                        // As in queryPushDetail, a blank FNAME means an email configuration whose
                        // name comes from the decoded rule blob.
                        if (StringUtils.isBlank(rs.getString("FNAME"))) {
                            EmailNameRule rule = bytes2NameRule(rs.getBytes("FNAMERULE"));

                            model.setName(rule.getName());
                        } else {
                            model.setName(rs.getString("FNAME"));
                        }
                        model.setType(source);
                        String publishPathNames = fillPublishPathNames(null, rs.getString("FTYPE"), null);
                        model.setPathName(publishPathNames);
                    }

                    // A row whose source matches none of the three names is still added, with only
                    // time, user id and FID set.
                    res.add(model);
                }
                // Runs once after all rows are read, so only one remote request is made per query.
                fixLightappPath(arrLightApp);
                return res;
            }
        });
        this.fillModelUserName(models);
        return models;

    }

    /**
     * 填充用户名和真实姓名
     */
    private void fillModelUserName(List<ResourceDetailModel> models) throws IntegratedRuntimeException {
        // The set removes duplicate users, so each id is sent once; a non-numeric id throws
        // NumberFormatException.
        Set<Long> userIds = new HashSet<>(models.size());
        for (ResourceDetailModel model : models) {
            userIds.add(Long.valueOf(model.getUserId()));
        }
        Map<String, Map<String, Object>> userAndName = IntegratedHelper.getUserAndName(new ArrayList<>(userIds));
        for (ResourceDetailModel model : models) {
            Map<String, Object> nameAndUserNameMap = userAndName.get(model.getUserId());
            if (nameAndUserNameMap != null) {
                // Models whose user is not returned by the lookup keep a null user name.
                model.setUserName(nameAndUserNameMap.get("name") + "(" + nameAndUserNameMap.get("username") + ")");
            }
        }
    }

    /**
     * 若不传入用户ID，查询拥有资源的用户总数
     * 若指定用户ID，按照ID查总数
     */
    public Integer getResourcesCountById(List<String> userIds) throws AbstractQingIntegratedException, SQLException {

        // Applies the same preset-user exclusion as queryResourcesByUserId, so the total matches
        // that listing.
        String presetUserId = IntegratedHelper.getPresetUserId();
        String sql;
        if (userIds.size() == 0) {
            if (bPreset) {
                // In preset mode a single space is bound, so only blank ids are excluded and the
                // preset user is counted.
                presetUserId = " ";
            }
            sql = "SELECT COUNT(1) RESOURCE_COUNT FROM (SELECT FUSERID FROM T_QING_THEME  UNION SELECT FCREATORID FROM T_QING_PUBLISH UNION SELECT FUSERID FROM T_QING_PUSH_CONFIG_INFO UNION SELECT FUSERID FROM T_QING_PUB_EMAIL_CONF) FAUI WHERE # ";
            // Unlike the listing query, this condition is the same in both modes; only the bound
            // value differs.
            sql = sql.replace("#", " FUSERID != ' ' AND FUSERID IS NOT NULL AND FUSERID != ? ");
        } else {
            InSqlConditionBuilder inSqlConditionBuilder = new InSqlConditionBuilder(userIds.size());

            sql = "SELECT COUNT(1) RESOURCE_COUNT FROM (SELECT FUSERID FROM T_QING_THEME  UNION SELECT FCREATORID FROM T_QING_PUBLISH UNION SELECT FUSERID FROM T_QING_PUSH_CONFIG_INFO UNION SELECT FUSERID FROM T_QING_PUB_EMAIL_CONF) FAUI WHERE # ";
            // The ids are bound from userIds.toArray(), so the condition must take one parameter
            // per id.
            sql = sql.replace("#", inSqlConditionBuilder.build("FUSERID"));

        }

        return dbExcuter.query(sql, userIds.size() > 0 ? userIds.toArray() : new Object[]{presetUserId}, new ResultHandler<Integer>() {
            public Integer handle(ResultSet rs) throws SQLException {
                // COUNT always yields one row; the 0 fallback only applies if the driver returns
                // none.
                if (rs.next()) {
                    return rs.getInt("RESOURCE_COUNT");
                }
                return 0;
            }
        });
    }

    /**
     * 获取发布路径名称；没有发布路径时按类型返回定时推送配置的名称
     */
    private String fillPublishPathNames(String publishId, String pubType, String pubPath) throws SQLException {
        // A non-blank path is resolved by the domain for its numeric type. A null or non-numeric
        // pubType throws NumberFormatException.
        if (StringUtils.isNotBlank(pubPath)) {
            AbstractPublishTargetDomain publishTargetDomain = getPublishTargetDomain(Integer.valueOf(pubType));
            if (publishTargetDomain != null) {
                try {
                    return publishTargetDomain.loadPathNameByPath(pubPath, publishId);
                } catch (AbstractQingIntegratedException e) {
                    // Wrapped because the ResultHandler callers can only throw SQLException.
                    throw new SQLException(e);
                }
            }
        } else {
            // Without a path, type 6 gives the email push label and type 2 the mobile push label.
            if (6 == Integer.parseInt(pubType)) {
                return Messages.getMLS("emailPushConfiguration", "邮件定时推送配置", Messages.ProjectName.QING_THEME);
            } else if (2 == Integer.parseInt(pubType)) {
                return Messages.getMLS("lappPushConfiguration", "移动端定时推送配置", Messages.ProjectName.QING_THEME);
            }
        }
        // Returned for unknown types, for a missing domain, and for a path-less type other than 2
        // or 6.
        return null;
    }

    public AbstractPublishTargetDomain getPublishTargetDomain(Integer type) {
        if (publishTargetDomainMap == null) {
            publishTargetDomainMap = new HashMap<>(8);
        }
        // Looked up before creating, so a domain is built once per type on this instance.
        AbstractPublishTargetDomain publishTargetDomain = publishTargetDomainMap.get(type);
        if (publishTargetDomain == null) {
            // Built with null for the other two collaborators; only the context, executor and type
            // are supplied here.
            publishTargetDomain = PublishTargetDomainFactory.createPublishTargetDomain(qingContext,
                    null,
                    dbExcuter,
                    null,
                    type);
            publishTargetDomainMap.put(type, publishTargetDomain);
        }
        return publishTargetDomain;
    }

    /**
     * blob类型处理转换得到定时推送配置的名字
     */
    private EmailNameRule bytes2NameRule(byte[] nameRuleBytes) throws SQLException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        EmailNameRule nameRule = new EmailNameRule();
        try {
            // Copies the blob into a stream; a null blob (SQL NULL) throws NullPointerException
            // from write.
            outputStream.write(nameRuleBytes);

            // An empty blob skips parsing and yields a default EmailNameRule, whose name may then
            // be null.
            if (outputStream.size() > 0) {
                IXmlElement NameRuleElement = XmlUtil.loadRootElement(new ByteArrayInputStream(outputStream.toByteArray()));
                nameRule.fromXml(NameRuleElement);
            }
            return nameRule;
        } catch (IOException e) {
            // Read and parse failures are both rethrown as SQLException so the row handler can
            // propagate them.
            throw new SQLException(e);
        } catch (XmlParsingException e) {
            throw new SQLException(e);
        }
    }

    /**
     * 填充移动轻应用的路径
     */
    private void fixLightappPath(List<ResourceDetailModel> arrLightAppModel) {
        // Returns early with no remote call when the page holds no light-app publishes.
        if (arrLightAppModel.size() == 0) {
            return;
        }
        List<String> publishIds = new ArrayList<>(arrLightAppModel.size());
        for (int i = 0; i < arrLightAppModel.size(); i++) {
            publishIds.add(arrLightAppModel.get(i).getFid());
        }

        String result = null;
        try {
            // The response is expected to be a JSON object whose "data" list holds maps with
            // "publishId" and "directoryName".
            result = getAnalysisByPublishIds(publishIds);
            Map<String, List> resultMap = (Map<String, List>) JsonUtil.decodeFromString(result, Map.class);
            // The "{}" returned when light-app credentials are missing decodes to an empty map,
            // which leaves all paths as they were.
            if (resultMap == null || resultMap.isEmpty()) {
                return;
            }

            List<Map<String, String>> data = resultMap.get("data");
            for (int i = 0; i < arrLightAppModel.size(); i++) {
                ResourceDetailModel operationRecordVo = arrLightAppModel.get(i);
                for (int j = 0; j < data.size(); j++) {
                    Map<String, String> analysisVo = data.get(j);
                    // Matches each model to the first entry with its publish id; this nested scan
                    // costs models times entries comparisons.
                    if (analysisVo.get("publishId").equals(operationRecordVo.getFid())) {
                        // For example, directoryName "Sales" gives the localized light-app label
                        // followed by "：Sales".
                        String publishPath = Messages.getMLS("lightapp", "移动轻应用", Messages.ProjectName.MSERVICE_QING) + "：" + analysisVo.get("directoryName");
                        operationRecordVo.setPathName(publishPath);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing "data" key or a null publishId, is logged and
            // swallowed, so the query still returns with the provisional paths.
            LogUtil.error("Access Light APP Failed", e);
        }
    }

    private String getAnalysisByPublishIds(List<String> fixPublishIds) throws AbstractQingException {
        // Called for its side effect: it fills lappContext and initPublishLappConfigVO, which are
        // read just below.
        getPublishLappConfigVO();
        String lappUserId = null;
        String lappUserType = null;
        // Context credentials win when present; otherwise the first configuration with a light-app
        // user id is used.
        if (lappContext != null && StringUtils.isNotEmpty(lappContext.getLappUserId())) {
            lappUserId = lappContext.getLappUserId();
            lappUserType = lappContext.getLappUserType();
        } else if (initPublishLappConfigVO != null) {
            lappUserId = initPublishLappConfigVO.getLappUserId();
            lappUserType = initPublishLappConfigVO.getLappUserType();
        }
        // Without both values no request is sent, and "{}" makes the caller skip the path fix.
        if (StringUtils.isEmpty(lappUserId) || StringUtils.isEmpty(lappUserType)) {
            return "{}";
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("lappUserId", lappUserId);
        paramMap.put("lappUserType", lappUserType);
        // The datacenter UUID comes from the lazily built LappSyncDomain.
        paramMap.put("datacenterUUID", getLappSyncDomain().getSyncedDatacenterUUID());
        Map<String, String> publishIdsParams = new HashMap<>();
        // The publish ids travel as one form field holding a JSON array, for example ["a1","b2"].
        publishIdsParams.put("publishIds", JsonUtil.encodeToString(fixPublishIds));
        // The raw response text is returned undecoded; fixLightappPath parses it.
        String p = LappHelper.postByForm(LappApiEnum.QING_LOAD_ANALYSIS_BY_ID_URL, null, publishIdsParams, paramMap);
        return p;
    }

    private PublishLappConfigVO getPublishLappConfigVO() {
        // Only loads while no usable configuration has been found, so later calls return the
        // cached one.
        if (this.initPublishLappConfigVO == null) {
            List<PublishLappConfigVO> publishLappConfigVOs = new ArrayList<>();
            // The strategy fills the passed list as an out-parameter and returns the context,
            // which replaces lappContext on every load.
            lappContext = getLappStrategyImpl().getLappConext(publishLappConfigVOs, qingContext, dbExcuter, tx, scheduleEngine);
            for (PublishLappConfigVO publishLappConfigVO : publishLappConfigVOs) {
                // Takes the first configuration with a non-blank light-app user id; the null test
                // on the field keeps the first match.
                if (StringUtils.isNotBlank(publishLappConfigVO.getLappUserId()) && this.initPublishLappConfigVO == null) {
                    this.initPublishLappConfigVO = publishLappConfigVO;
                    break;
                }
            }
        }
        return this.initPublishLappConfigVO;
    }

    private ILappStrategy getLappStrategyImpl() {
        // Looked up on every call rather than cached.
        lappStrategy = CustomStrategyRegistrar.getStrategy(ILappStrategy.class);
        if (lappStrategy == null) {
            // A missing strategy registration throws RuntimeException, which fixLightappPath
            // catches and logs.
            throw new RuntimeException("cannot found the implement of ILappStrategy.");
        }
        return lappStrategy;
    }
}
