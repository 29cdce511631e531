/*
 * Supplies the publishing module's part of a resource-management view: it builds SQL text for
 * file-usage and schedule-execution queries, decodes the slash-joined info strings those queries
 * return into FileResourceVO fields, and loads files and schedule records through DAOs. The SQL
 * builders fill lists the caller passes in, adding each statement together with its positional
 * parameters in the same order as its placeholders, so the caller can run them pairwise. The DAOs
 * are created on first use and all share the injected executor and context. Thumbnail schedule
 * records come through a static, replaceable factory rather than a DAO field.
 */
package com.dornemex.bos.qing.publish.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.publishmenu.IPublishMenuStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.target.email.dao.EmailConfigDao;
import com.dornemex.bos.qing.publish.target.lapp.dao.LappDao;
import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.resource.domain.IResInfoManagerDomain;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;
import com.dornemex.bos.qing.resource.model.QueryResourceVo;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.util.DateUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Publishing implementation of IResInfoManagerDomain; one instance is bound to the context,
 * executor and transaction given to its constructor.
 */
public class PublishResInfoManagerDomain implements IResInfoManagerDomain {
    
    private IDBExcuter dbExcuter;
    
    private QingContext qingContext;
    
    private ITransactionManagement tx;
    
    /**
     * The three DAO fields stay null until their getter first runs, so code in this class should
     * reach them through the getters.
     */
    private EmailConfigDao emailConfigDao;
    
    private LappDao lappDao;
    
    private PublishInfoDao publishInfoDao;
    
    /**
     * Only stores the collaborators; no DAO is built here, which keeps construction free of
     * database work.
     */
    public PublishResInfoManagerDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.dbExcuter = dbExcuter;
        this.qingContext = qingContext;
        this.tx = tx;
    }
    
    /**
     * Protected, unlike the other DAO getters, so a subclass can override it to supply a different
     * EmailConfigDao.
     */
    protected EmailConfigDao getEmailConfigDao() {
        if (emailConfigDao == null) {
            emailConfigDao = new EmailConfigDao(qingContext, dbExcuter);
        }
        return emailConfigDao;
    }
    
    private LappDao getLappDao() {
        if (lappDao == null) {
            lappDao = new LappDao(dbExcuter);
        }
        return lappDao;
    }
    
    private PublishInfoDao getPublishInfoDao() {
        if (publishInfoDao == null) {
            publishInfoDao = new PublishInfoDao(dbExcuter);
        }
        return publishInfoDao;
    }
    
    @Override
    public void buildFileUsageQuerySQL(String searchText, List<String> sqlList, List<String> searchTextList) {
        
        // The publish query is kept as a head and a tail so that the optional LIKE filter lands
        // inside the subquery's WHERE clause before the tail closes it.
        StringBuilder sqlBuilderOfPublish = new StringBuilder();
        sqlBuilderOfPublish.append("SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE, ");
        // FROMPATH packs nine fields joined by '/', with NULLs turned into empty strings so every
        // position stays fixed; the order (id, name, path, type, group name, four center names)
        // must match the indexes used in processPublishedFileResourceInfo.
        sqlBuilderOfPublish.append(" TO_CHAR((ISNULL(P.FID,'') || '/' || ISNULL(P.FNAME,'') || '/' || ISNULL(P.FPATH,'') || '/' || ISNULL(P.FTYPE,'') || '/'  ");
        sqlBuilderOfPublish.append(" || ISNULL(PG.FNAME,'') || '/' || ISNULL(C1.FNAME,'') || '/' || ISNULL(C2.FNAME,'') || '/' || ISNULL(C3.FNAME,'') || '/' || ISNULL(C4.FNAME,''))) AS FROMPATH ");
        sqlBuilderOfPublish.append(" FROM (SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE FROM T_QING_FILE_RESOURCE FR WHERE FR.FUSERID = ");
        // The user id is written into the SQL as a literal, so searchTextList only ever receives
        // LIKE patterns, never the user id.
        sqlBuilderOfPublish.append(" '").append(qingContext.getUserId()).append("' ");
        StringBuilder sqlBuilderOfPublishEnd = new StringBuilder();
        // The tail restricts the subquery to PUBLISHED and CARDTHUMBNAIL rows, then left-joins the
        // publish row, its group, and up to four center levels through the center relation, so
        // rows whose publish record is gone still appear with blank fields.
        sqlBuilderOfPublishEnd.append(" AND (FR.FFROMTYPE='PUBLISHED' OR FR.FFROMTYPE='CARDTHUMBNAIL')) FR ");
        sqlBuilderOfPublishEnd.append(" LEFT JOIN T_QING_PUBLISH P ON FR.FFROMID=P.FID ");
        sqlBuilderOfPublishEnd.append(" LEFT JOIN T_QING_PUBLISH_GROUP PG ON P.FPATH=PG.FID ");
        sqlBuilderOfPublishEnd.append(" LEFT JOIN T_QING_CENTER_RELATION CR ON CR.FID=P.FPATH ");
        sqlBuilderOfPublishEnd.append(" LEFT JOIN T_QING_CENTER C1 ON CR.FCENTERID = C1.FID ");
        sqlBuilderOfPublishEnd.append(" LEFT JOIN T_QING_CENTER C2 ON CR.FCENTERID1 = C2.FID ");
        sqlBuilderOfPublishEnd.append(" LEFT JOIN T_QING_CENTER C3 ON CR.FCENTERID2 = C3.FID ");
        sqlBuilderOfPublishEnd.append(" LEFT JOIN T_QING_CENTER C4 ON CR.FCENTERID3 = C4.FID ");
        
        StringBuilder sqlBuilderOfTimingPush = new StringBuilder();
        sqlBuilderOfTimingPush.append("SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE, ");
        // Seven '/'-joined fields whose order must match the indexes in
        // processTimingPushFileResourceInfo; PCI and PEC are both joined on P.FPATH, so a row
        // carries a push config id or an email config id depending on which table holds that path.
        sqlBuilderOfTimingPush.append(" TO_CHAR((ISNULL(P.FID,'') || '/' || ISNULL(P.FNAME,'') || '/' || ISNULL(P.FPATH,'') || '/' || ISNULL(P.FTYPE,'') || '/' || ISNULL(PCI.FID,'') || '/' || ISNULL(PCI.FPUSHTARGET,'') || '/' || ISNULL(PEC.FID,''))) AS FROMPATH ");
        sqlBuilderOfTimingPush.append(" FROM (SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE FROM T_QING_FILE_RESOURCE FR WHERE FR.FUSERID = ");
        sqlBuilderOfTimingPush.append(" '").append(qingContext.getUserId()).append("' ");
        StringBuilder sqlBuilderOfTimingPushEnd = new StringBuilder();
        sqlBuilderOfTimingPushEnd.append(" AND FR.FFROMTYPE='TIMINGPUSH') FR ");
        sqlBuilderOfTimingPushEnd.append(" LEFT JOIN T_QING_PUBLISH P ON FR.FFROMID=P.FID ");
        sqlBuilderOfTimingPushEnd.append(" LEFT JOIN T_QING_PUSH_CONFIG_INFO PCI ON P.FPATH=PCI.FID ");
        sqlBuilderOfTimingPushEnd.append(" LEFT JOIN T_QING_PUB_EMAIL_CONF PEC ON P.FPATH=PEC.FID ");
        
        // Each statement gets its own placeholder, so a non-blank search adds two equal patterns
        // to searchTextList, one per statement, and a blank one adds none; for example "sales"
        // adds "%SALES%" twice, and upper-casing both sides makes the match case-insensitive.
        if(StringUtils.isNotBlank(searchText)) {
            sqlBuilderOfPublish.append(" AND (UPPER(FR.FDISPLAYNAME) LIKE ?)");
            searchTextList.add("%" + searchText.toUpperCase() + "%");
            sqlBuilderOfPublish.append(sqlBuilderOfPublishEnd);
            
            sqlBuilderOfTimingPush.append(" AND (UPPER(FR.FDISPLAYNAME) LIKE ?)");
            searchTextList.add("%" + searchText.toUpperCase() + "%");
            sqlBuilderOfTimingPush.append(sqlBuilderOfTimingPushEnd);
        }else {
            sqlBuilderOfPublish.append(sqlBuilderOfPublishEnd);
            sqlBuilderOfTimingPush.append(sqlBuilderOfTimingPushEnd);
        }
        
        // Statement order is fixed: the publish query first, the timing-push query second,
        // matching the order of the search patterns.
        sqlList.add(sqlBuilderOfPublish.toString());
        sqlList.add(sqlBuilderOfTimingPush.toString());
    }
    
    @Override
    public void buildScheduleRecordQuerySQL(List<String> sqlList, List<Date> dateList) {
        
        // The window is the whole current day, from DateUtils.getTimeMin to getTimeMax of now;
        // each of the three statements has two date placeholders, so dateList receives six dates
        // as min/max pairs in statement order.
        Date date = new Date();
        Date dateMin = DateUtils.getTimeMin(date);
        Date dateMax = DateUtils.getTimeMax(date);
        // The leading literal of SCHEDULEOPERATION ('LAPPTHUMBNAIL', 'EMAIL' or 'PUSH') tells the
        // reader of each row which statement produced it.
        String sqlLappThumbnailList =
                "SELECT  SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, " +
                " TO_CHAR(('LAPPTHUMBNAIL' || '/' || ISNULL(P.FID,'') || '/' || ISNULL(P.FNAME,'') || '/' || ISNULL(P.FPATH,'') || '/' || ISNULL(P.FTYPE,'') || '/' || ISNULL(PG.FNAME,''))) AS SCHEDULEOPERATION " +
                " FROM " +
                "     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE " +
                "     WHERE SE.FUSERID= '" + qingContext.getUserId() +
                "'  AND SE.FMETHODNAME='updateLappThumbnail' AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE " +
                " LEFT JOIN T_QING_PUBLISH P ON SE.FSOURCEID=P.FID " +
                " LEFT JOIN T_QING_PUBLISH_GROUP PG ON P.FPATH=PG.FID ";
        sqlList.add(sqlLappThumbnailList);
        dateList.add(dateMin);
        dateList.add(dateMax);
        
        String sqlEmailPublish =
                "SELECT  SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, " +
                " TO_CHAR(('EMAIL' || '/' || ISNULL(PEC.FID,''))) AS SCHEDULEOPERATION " +
                " FROM " +
                "     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE " +
                "     WHERE SE.FUSERID= '" + qingContext.getUserId() +
                "'  AND SE.FMETHODNAME='emailPublishExecute' AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE " +
                " LEFT JOIN T_QING_PUB_EMAIL_CONF PEC ON SE.FSOURCEID=PEC.FID ";
        sqlList.add(sqlEmailPublish);
        dateList.add(dateMin);
        dateList.add(dateMax);
        
        String sqlPush =
                "SELECT  SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, " +
                " TO_CHAR(('PUSH' || '/' || ISNULL(PCI.FID,'') || '/' || ISNULL(PCI.FPUSHTARGET,''))) AS SCHEDULEOPERATION " +
                " FROM " +
                "     (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE " +
                "     WHERE SE.FUSERID= '" + qingContext.getUserId() +
                "'  AND SE.FMETHODNAME='pushExecute' AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE " +
                " LEFT JOIN T_QING_PUSH_CONFIG_INFO PCI ON SE.FSOURCEID=PCI.FID ";
        sqlList.add(sqlPush);
        dateList.add(dateMin);
        dateList.add(dateMax);
    }
    
    @Override
    public void processAllScheduleExecuteListQuerySQL(List<String> sqlList, List<Object> paramList, String searchText,
            Integer currentStatus, Integer currentScheduleType, Long startDateTimeStamp, Long endDateTimeStamp) {
        
        // Same three statements as buildScheduleRecordQuerySQL, but with filters; each head stays
        // open so state and search conditions land in the subquery before the End part adds the
        // date bounds and joins.
        StringBuilder sqlBuilderOfLappThumbnailList = new StringBuilder();
        sqlBuilderOfLappThumbnailList.append("SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, ");
        sqlBuilderOfLappThumbnailList.append(" TO_CHAR(('LAPPTHUMBNAIL' || '/' || ISNULL(P.FID,'') || '/' || ISNULL(P.FNAME,'') || '/' || ISNULL(P.FPATH,'') || '/' || ISNULL(P.FTYPE,'') || '/' || ISNULL(PG.FNAME,''))) AS SCHEDULEOPERATION ");
        sqlBuilderOfLappThumbnailList.append(" FROM (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE WHERE SE.FUSERID= ");
        sqlBuilderOfLappThumbnailList.append(" '").append(qingContext.getUserId()).append("' ").append(" AND SE.FMETHODNAME='updateLappThumbnail' ");
        StringBuilder sqlBuilderOfLappThumbnailListEnd = new StringBuilder();
        sqlBuilderOfLappThumbnailListEnd.append(" AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE ");
        sqlBuilderOfLappThumbnailListEnd.append(" LEFT JOIN T_QING_PUBLISH P ON SE.FSOURCEID=P.FID ");
        sqlBuilderOfLappThumbnailListEnd.append(" LEFT JOIN T_QING_PUBLISH_GROUP PG ON P.FPATH=PG.FID ");
        
        StringBuilder sqlBuilderOfEmailPush = new StringBuilder();
        sqlBuilderOfEmailPush.append("SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, ");
        sqlBuilderOfEmailPush.append(" TO_CHAR(('EMAIL' || '/' || ISNULL(PEC.FID,''))) AS SCHEDULEOPERATION ");
        sqlBuilderOfEmailPush.append(" FROM (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE WHERE SE.FUSERID= ");
        sqlBuilderOfEmailPush.append(" '").append(qingContext.getUserId()).append("' ").append(" AND SE.FMETHODNAME='emailPublishExecute' ");
        StringBuilder sqlBuilderOfEmailPushEnd = new StringBuilder();
        sqlBuilderOfEmailPushEnd.append(" AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE ");
        sqlBuilderOfEmailPushEnd.append(" LEFT JOIN T_QING_PUB_EMAIL_CONF PEC ON SE.FSOURCEID=PEC.FID ");
        
        StringBuilder sqlBuilderOfLappPush = new StringBuilder();
        sqlBuilderOfLappPush.append("SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, ");
        sqlBuilderOfLappPush.append(" TO_CHAR(('PUSH' || '/' || ISNULL(PCI.FID,'') || '/' || ISNULL(PCI.FPUSHTARGET,''))) AS SCHEDULEOPERATION ");
        sqlBuilderOfLappPush.append(" FROM (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE WHERE SE.FUSERID= ");
        sqlBuilderOfLappPush.append(" '").append(qingContext.getUserId()).append("' ").append(" AND SE.FMETHODNAME='pushExecute' ");
        StringBuilder sqlBuilderOfLappPushEnd = new StringBuilder();
        sqlBuilderOfLappPushEnd.append(" AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE ");
        sqlBuilderOfLappPushEnd.append(" LEFT JOIN T_QING_PUSH_CONFIG_INFO PCI ON SE.FSOURCEID=PCI.FID ");
        //根据推送类型，拼接sql
        if(QueryResourceVo.QueryScheduleType.SCHEDULETYPE_PCH.isType(currentScheduleType)) {
            // The push-target filter is an outer WHERE on the joined PCI row and is added only to
            // the push statement; when the type is none of these three, all targets are kept.
            sqlBuilderOfLappPushEnd.append(" WHERE PCI.FPUSHTARGET='0' ");
        }else if(QueryResourceVo.QueryScheduleType.SCHEDULETYPE_PEWC.isType(currentScheduleType)) {
            sqlBuilderOfLappPushEnd.append(" WHERE PCI.FPUSHTARGET='1' ");
        }else if(QueryResourceVo.QueryScheduleType.SCHEDULETYPE_PDD.isType(currentScheduleType)) {
            sqlBuilderOfLappPushEnd.append(" WHERE PCI.FPUSHTARGET='3' ");
        }
        
        //根据执行状态，拼接sql
        if(QueryResourceVo.QueryStatus.EXECUTESTATE_SUCCESS.isStatus(currentStatus)) {
            sqlBuilderOfLappThumbnailList.append(" AND SE.FEXECUTESTATE = 1 ");
            sqlBuilderOfEmailPush.append(" AND SE.FEXECUTESTATE = 1 ");
            sqlBuilderOfLappPush.append(" AND SE.FEXECUTESTATE = 1 ");
        } else if (QueryResourceVo.QueryStatus.EXECUTESTATE_DEFEAT.isStatus(currentStatus)) {
            //除执行中、成功、不匹配、部分失败以外的状态都视为失败
            sqlBuilderOfLappThumbnailList.append(" AND SE.FEXECUTESTATE NOT IN (0, 1, 5, 6) ");
            sqlBuilderOfEmailPush.append(" AND SE.FEXECUTESTATE NOT IN (0, 1, 5, 6) ");
            sqlBuilderOfLappPush.append(" AND SE.FEXECUTESTATE NOT IN (0, 1, 5, 6) ");
        } else if (QueryResourceVo.QueryStatus.EXECUTESTATE_PROGRESS.isStatus(currentStatus)) {
            sqlBuilderOfLappThumbnailList.append(" AND SE.FEXECUTESTATE = 0 ");
            sqlBuilderOfEmailPush.append(" AND SE.FEXECUTESTATE = 0 ");
            sqlBuilderOfLappPush.append(" AND SE.FEXECUTESTATE = 0 ");
        } else if (QueryResourceVo.QueryStatus.EXECUTESTATE_UNMATCHED.isStatus(currentStatus)) {
            sqlBuilderOfLappThumbnailList.append(" AND SE.FEXECUTESTATE = 5 ");
            sqlBuilderOfEmailPush.append(" AND SE.FEXECUTESTATE = 5 ");
            sqlBuilderOfLappPush.append(" AND SE.FEXECUTESTATE = 5 ");
        } else if (QueryResourceVo.QueryStatus.EXECUTESTATE_PART_ERROR.isStatus(currentStatus)) {
            sqlBuilderOfLappThumbnailList.append(" AND SE.FEXECUTESTATE = 6 ");
            sqlBuilderOfEmailPush.append(" AND SE.FEXECUTESTATE = 6 ");
            sqlBuilderOfLappPush.append(" AND SE.FEXECUTESTATE = 6 ");
        }
        
        //根据搜索结果，拼接sql
        if(StringUtils.isNotBlank(searchText)) {
            sqlBuilderOfLappThumbnailList.append(" AND (UPPER(SE.FSCHEDULENAME || SE.FSOURCENAME) LIKE ").append("?)");
            sqlBuilderOfEmailPush.append(" AND (UPPER(SE.FSCHEDULENAME || SE.FSOURCENAME) LIKE ").append("?)");
            sqlBuilderOfLappPush.append(" AND (UPPER(SE.FSCHEDULENAME || SE.FSOURCENAME) LIKE ").append("?)");
        }
        //拼接时间范围条件
        sqlBuilderOfLappThumbnailList.append(sqlBuilderOfLappThumbnailListEnd);
        sqlBuilderOfEmailPush.append(sqlBuilderOfEmailPushEnd);
        sqlBuilderOfLappPush.append(sqlBuilderOfLappPushEnd);
        // The timestamps are epoch milliseconds; both must be non-null because they are unboxed
        // here.
        Date dateMin = new Date(startDateTimeStamp);
        Date dateMax = new Date(endDateTimeStamp);
        
        //根据类型，确定哪些类型的计划任务应该被查询
        if (currentScheduleType == null || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_ALL.isType(currentScheduleType)
                || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_LT.isType(currentScheduleType)) {
            sqlListAdd(sqlList, paramList, searchText, sqlBuilderOfLappThumbnailList, dateMin, dateMax);
        }
        
        if (currentScheduleType == null || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_ALL.isType(currentScheduleType)
                || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_PE.isType(currentScheduleType)) {
            sqlListAdd(sqlList, paramList, searchText, sqlBuilderOfEmailPush, dateMin, dateMax);
        }
        
        if (currentScheduleType == null || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_ALL.isType(currentScheduleType)
                || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_PCH.isType(currentScheduleType)
                || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_PEWC.isType(currentScheduleType)
                || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_PDD.isType(currentScheduleType)) {
            sqlListAdd(sqlList, paramList, searchText, sqlBuilderOfLappPush, dateMin, dateMax);
        }
    }
    
    /**
     * Adds one statement and its parameters in placeholder order: the optional LIKE pattern, then
     * dateMin and dateMax; the blank-text check must agree with the one that decided whether the
     * builder received a LIKE placeholder.
     */
    private void sqlListAdd(List<String> sqlList, List<Object> paramList, String searchText, StringBuilder sqlBuilderList,
            Date dateMin, Date dateMax) {
        sqlList.add(sqlBuilderList.toString());
        if (StringUtils.isNotBlank(searchText)) {
            paramList.add("%" + searchText.toUpperCase() + "%");
        }
        paramList.add(dateMin);
        paramList.add(dateMax);
    }
    
    @Override
    public void handleConcatInfo(FileResourceVO fileResourceVO) {
        String type = fileResourceVO.getFromType();
        if (ResourceFromType.PUBLISHED.name().equals(type) || ResourceFromType.CARDTHUMBNAIL.name().equals(type)) {
            processPublishedFileResourceInfo(fileResourceVO);
        } else if (ResourceFromType.TIMINGPUSH.name().equals(type)) {
            processTimingPushFileResourceInfo(fileResourceVO);
        }
    }
    
    private void processPublishedFileResourceInfo(FileResourceVO resourceFile) {
        
        String concatInfo = resourceFile.getConcatInfo();
        int publishIdIndex = 0, publishNameIndex = 1, publishPathIndex = 2, publishTypeIndex = 3,
                publishGroupNameIndex = 4, centerName1Index = 5, centerName2Index = 6,
                centerName3Index = 7, centerName4Index = 8;
        
        // The index constants above must match the FROMPATH column order built in
        // buildFileUsageQuerySQL.
        String[] infos = StringUtils.splitConcatInfos(concatInfo);
        resourceFile.setFromPath(infos[publishPathIndex]);
        resourceFile.setFromName(infos[publishNameIndex]);
        resourceFile.setFromTargetType(infos[publishTypeIndex]);
        // The source counts as existing only when the left join found a publish row, which shows
        // up as a non-blank publish id.
        resourceFile.setSourceExist(StringUtils.isNotBlank(infos[publishIdIndex]));
        
        // For type "1" the path name is the chain of center names down to the deepest non-blank
        // level; for example centers "A", "B" and two blanks give "A/B". A blank publish path
        // yields an empty name, and types other than "1" and "5" leave the path name unset.
        if ("1".equals(infos[publishTypeIndex])) {
            //普通文件夹
            StringBuilder pathFullName = new StringBuilder();
            if (StringUtils.isNotBlank(infos[publishPathIndex])) {
                //遍历定位到父级名字
                if (StringUtils.isNotBlank(infos[centerName4Index])) {
                    pathFullName.append(infos[centerName1Index]).append("/").append(infos[centerName2Index]).append("/")
                        .append(infos[centerName3Index]).append("/").append(infos[centerName4Index]);
                } else if (StringUtils.isNotBlank(infos[centerName3Index])) {
                    pathFullName.append(infos[centerName1Index]).append("/").append(infos[centerName2Index]).append("/")
                        .append(infos[centerName3Index]);
                } else if (StringUtils.isNotBlank(infos[centerName2Index])) {
                    pathFullName.append(infos[centerName1Index]).append("/").append(infos[centerName2Index]);
                } else if (StringUtils.isNotBlank(infos[centerName1Index])) {
                    pathFullName.append(infos[centerName1Index]);
                }
            }
            resourceFile.setFromPathName(pathFullName.toString());
        } else if ("5".equals(infos[publishTypeIndex])) {
            //分组逻辑
            resourceFile.setFromPathName(infos[publishGroupNameIndex]);
        }
    }
    
    private void processTimingPushFileResourceInfo(FileResourceVO resourceFile) {
        String concatInfo = resourceFile.getConcatInfo();
        // "-1" is the target type this method assigns to email-published rows, keeping them apart
        // from the push target codes.
        String PUSH_TARGET_TYPE_EMAIL = "-1";
        final int publishIdIndex = 0, publishNameIndex = 1, publishPathIndex = 2, publishTypeIndex = 3, configIdIndex = 4,
                pushTargetIndex = 5, emailIdIndex = 6;
        
        String[] infos = StringUtils.splitConcatInfos(concatInfo);
        resourceFile.setFromPath(infos[publishPathIndex]);
        resourceFile.setFromName(infos[publishNameIndex]);
        resourceFile.setFromTargetType(infos[publishTypeIndex]);
        // Type "2" rows are pushes: the push target from the config replaces the target type, and
        // the source exists only when both the publish row and the push config were found.
        if ("2".equals(resourceFile.getFromTargetType())) {
            //推送
            String pushType = infos[pushTargetIndex];
            resourceFile.setFromTargetType(pushType);
            resourceFile.setSourceExist(StringUtils.isNotBlank(infos[publishIdIndex])
                    && StringUtils.isNotBlank(infos[configIdIndex]));
        } else {
            //邮件发布
            resourceFile.setFromTargetType(PUSH_TARGET_TYPE_EMAIL);
            // Any other type is treated as email publishing, which needs both the publish row and
            // the email config to count as existing.
            resourceFile.setSourceExist(StringUtils.isNotBlank(infos[publishIdIndex])
                    && StringUtils.isNotBlank(infos[emailIdIndex]));
        }
    }
    
    @Override
    public List<FileResourceVO> findResourceFileListByUserId() throws ResourceManagementException {
        // Loads published and card-thumbnail files first, lets a registered menu strategy fill
        // their menu paths, fixes push thumbnails, then appends timing-push files; a null list
        // from either query is skipped, and any exception is wrapped in
        // ResourceManagementException.
        try {
            List<FileResourceVO> publishedAndCardThumbnail =
                    getPublishInfoDao().findResourceFilePublishedAndCardThumbnail(qingContext.getUserId());
            if (publishedAndCardThumbnail != null) {
                IPublishMenuStrategy publishMenuStrategy =
                        CustomStrategyRegistrar.getStrategy(IPublishMenuStrategy.class);
                if (null != publishMenuStrategy) {
                    publishMenuStrategy.buildMenuPath(publishedAndCardThumbnail, null, qingContext, tx, dbExcuter);
                }
                //lapp推送单独修改缩略图，缩略图用的是推送任务id
                buildLappPushCustomThumbnailPath(publishedAndCardThumbnail);
            }
            List<FileResourceVO> timingPush = getPublishInfoDao().findResourceFileTimingPush(qingContext.getUserId());
            
            List<FileResourceVO> list = new ArrayList<FileResourceVO>();
            if (publishedAndCardThumbnail != null) {
                list.addAll(publishedAndCardThumbnail);
            }
            if (timingPush != null) {
                list.addAll(timingPush);
            }
            return list;
        } catch (Exception e) {
            throw new ResourceManagementException(e);
        }
    }
    
    /**
     * Card thumbnails whose fromId is not a publish id per PublishUtil.isPublish are taken as
     * push-config ids; ids are gathered first so the configs load in a single call, and returns
     * come early when there is nothing to look up or nothing was found.
     */
    private void buildLappPushCustomThumbnailPath(List<FileResourceVO> list)
            throws AbstractQingIntegratedException, SQLException {
        //所有缩略图是推送的
        List<String> configIds = new ArrayList<String>();
        for (FileResourceVO fileResourceVO : list) {
            if (ResourceFromType.CARDTHUMBNAIL.toPersistance().equals(fileResourceVO.getFromType())
                    && !PublishUtil.isPublish(fileResourceVO.getFromId())) {
                configIds.add(fileResourceVO.getFromId());
            }
        }
        if (configIds.isEmpty()) {
            return;
        }
        Map<String, LappSchedulePushConfigModel> pushConfigMap = getLappDao().loadPushConfigByIds(qingContext.getUserId(), configIds);
        if (pushConfigMap.isEmpty()) {
            return;
        }
        // Only entries whose fromId is a key of the loaded map are rewritten, pointing their path
        // at the push config and marking the source as existing; the rest keep their values.
        for (FileResourceVO fileResourceVO : list) {
            LappSchedulePushConfigModel pushConfigModel = pushConfigMap.get(fileResourceVO.getFromId());
            if (pushConfigModel != null) {
                fileResourceVO.setFromTargetType(String.valueOf(pushConfigModel.getPushTargetType()));
                fileResourceVO.setFromPath(pushConfigModel.getId());
                fileResourceVO.setSourceExist(true);
            }
        }
    }
    
    @Override
    public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(Date dateMin, Date dateMax) throws AbstractQingIntegratedException, ResourceManagementException {
        // Thumbnail records come from the factory's current implementation while email and push
        // records use this instance's DAOs; only SQLException is wrapped, so
        // AbstractQingIntegratedException reaches the caller as is.
        try {
            IGetLappScheduleInfo lappScheduleInfoGetter = LappScheduleInfoGetterFactory.getImpl();
            List<ScheduleExecuteVO> updateLappThumbnailList = lappScheduleInfoGetter.getThumbnailScheduleInfo(dbExcuter, qingContext.getUserId(), dateMin, dateMax);
            List<ScheduleExecuteVO> emailPublishExecuteList = getEmailConfigDao().findScheduleExecuteListByUserId(qingContext.getUserId(), dateMin, dateMax);
            List<ScheduleExecuteVO> pushExecuteList = getLappDao().findScheduleExecuteListByUserId(qingContext.getUserId(), dateMin, dateMax);
            
            List<ScheduleExecuteVO> list = new ArrayList<ScheduleExecuteVO>();
            if (updateLappThumbnailList != null) {
                list.addAll(updateLappThumbnailList);
            }
            if (emailPublishExecuteList != null) {
                list.addAll(emailPublishExecuteList);
            }
            if (pushExecuteList != null) {
                list.addAll(pushExecuteList);
            }
            return list;
        } catch (SQLException e) {
            throw new ResourceManagementException(e);
        }
    }
    
    /**
     * 获取计划任务的实现，可进行自定义处理
     */
    public static class LappScheduleInfoGetterFactory {
        
        /**
         * Static, so one implementation serves every instance; a registImpl call replaces it for
         * all later calls in this class loader.
         */
        private static IGetLappScheduleInfo _impl = new LappScheduleInfoGetter();
        
        public static IGetLappScheduleInfo getImpl() {
            return _impl;
        }
        
        public static void registImpl(IGetLappScheduleInfo impl) {
            _impl = impl;
        }
    }
    
    static class LappScheduleInfoGetter implements IGetLappScheduleInfo {
        @Override
        public List<ScheduleExecuteVO> getThumbnailScheduleInfo(IDBExcuter dbExecuter, String userId, Date dateMin, Date dateMax)
                throws AbstractQingIntegratedException, SQLException {
            // Builds a fresh PublishInfoDao on each call from the executor passed in, rather than
            // using a domain instance's cached DAO.
            return new PublishInfoDao(dbExecuter).findScheduleExecuteListByUserId(userId, dateMin, dateMax);
        }
    }
    
    /**
     * 需要自定义获取计划任务时，通过registImpl方法进行注册。
     */
    public interface IGetLappScheduleInfo {
        /**
         * Returns the thumbnail-update schedule records of the user in the given range; a null
         * result is allowed, since findScheduleExecuteListByUserId skips null lists.
         */
        List<ScheduleExecuteVO> getThumbnailScheduleInfo(IDBExcuter dbExecuter, String userId, Date dateMin, Date dateMax)
                throws AbstractQingIntegratedException, SQLException;
    }
}
