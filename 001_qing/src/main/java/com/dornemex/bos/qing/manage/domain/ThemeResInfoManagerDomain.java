/*
 * Supplies theme-specific SQL fragments and bind values to a shared resource-management flow
 * through the IResInfoManagerDomain contract, and reads theme files and theme-extraction schedule
 * runs through a lazily created theme DAO. Each build method appends one SQL string to the
 * caller's sqlList and pushes the values for its ? placeholders, in placeholder order, onto a
 * parallel list, so the caller must execute each SQL with those values in step. Every query is
 * limited to the current user's id from the QingContext and left-joins the theme and theme-group
 * tables to build a slash-joined path of theme id, theme name and group name. handleConcatInfo
 * reads concatenated info in that same id, name, group order.
 */
package com.dornemex.bos.qing.manage.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.resource.domain.IResInfoManagerDomain;
import com.dornemex.bos.qing.resource.exception.ResourceManagementException;
import com.dornemex.bos.qing.resource.model.QueryResourceVo;
import com.dornemex.bos.qing.schedule.model.ScheduleExecuteVO;
import com.dornemex.bos.qing.util.DateUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ThemeResInfoManagerDomain implements IResInfoManagerDomain {

    private IDBExcuter dbExcuter;
    private QingContext qingContext;
    /**
     * Stays null until getThemeDao first needs it.
     */
    private IThemeDao iThemeDao;

    /**
     * 构造方法
     * 
     * @param qingContext
     * @param dbExcuter
     */
    public ThemeResInfoManagerDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx){
        this.dbExcuter = dbExcuter;
        this.qingContext = qingContext;
    }

    /**
     * 获取ThemeDao实例
     * @return
     */
    private IThemeDao getThemeDao(){
        // Builds the DAO on first call with the executor passed to the constructor and reuses it
        // for every later query.
        if(iThemeDao == null){
            iThemeDao = new ThemeDaoImpl(dbExcuter);
        }
        return iThemeDao;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dornemex.bos.qing.resource.domain.IResInfoManagerDomain#buildFileUsageQuerySQL(java.lang.String, java.util.List,
     * java.util.List)
     */
    @Override
    public void buildFileUsageQuerySQL(String searchText, List<String> sqlList, List<String> searchTextList){
        // 主题资源文本搜索SQL
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE, ");
        // FROMPATH is themeId/themeName/groupName; ISNULL turns a side with no LEFT JOIN match
        // into an empty segment, so a file whose theme row is gone yields "//".
        sqlBuilder.append(" TO_CHAR((ISNULL(T.FID,'') || '/' || ISNULL(T.FNAME,'') || '/' || ISNULL(TG.FNAME,''))) AS FROMPATH ");
        sqlBuilder.append(" FROM (SELECT FR.FFROMID, FR.FUSERID, FR.FDISPLAYNAME, FR.FFROMTYPE, FR.FCREATEDATE, FR.FFILESIZE FROM T_QING_FILE_RESOURCE FR WHERE FR.FUSERID = ");
        // The user filter sits inside the inner subquery, so only this user's file rows are
        // joined.
        sqlBuilder.append(" '").append(qingContext.getUserId()).append("' ");
        // This tail closes the inner subquery, so any filter on FR must be appended to sqlBuilder
        // before the tail is.
        StringBuilder sqlBuilderOfEnd = new StringBuilder(); // 每个SQL的后部分重复出现，这里分割出来
        sqlBuilderOfEnd.append(" AND (FR.FFROMTYPE='THEME' OR FR.FFROMTYPE='THEMESCHEDULE' OR FR.FFROMTYPE='THEMESOURCECONVERT')) FR ");
        sqlBuilderOfEnd.append(" LEFT JOIN T_QING_THEME T ON FR.FFROMID=T.FID ");
        sqlBuilderOfEnd.append(" LEFT JOIN T_QING_THEME_GROUP TG ON T.FTHEMEGROUPID=TG.FID ");
        // The LIKE filter goes inside the subquery, ahead of the tail, and its one bind value goes
        // to searchTextList; for example searchText "sales" adds "%SALES%". Blank or null text
        // adds neither placeholder nor value.
        if (StringUtils.isNotBlank(searchText)) {
            sqlBuilder.append(" AND (UPPER(FR.FDISPLAYNAME) LIKE ?)");
            searchTextList.add("%" + searchText.toUpperCase() + "%");
            sqlBuilder.append(sqlBuilderOfEnd);
        } else {
            sqlBuilder.append(sqlBuilderOfEnd);
        }
        // One SQL is added per call, so the caller's list grows by exactly one entry here.
        sqlList.add(sqlBuilder.toString());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dornemex.bos.qing.resource.domain.IResInfoManagerDomain#buildScheduleRecordQuerySQL(java.util.List, java.util.List)
     */
    @Override
    public void buildScheduleRecordQuerySQL(List<String> sqlList, List<Date> dateList){
        // 主题资源作业关联的SQL，只查询抽取主题数据的作业
        String sql = " SELECT  SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, "
                + " TO_CHAR('THEME' || '/' || (ISNULL(T.FID,'') || '/' || ISNULL(T.FNAME,'') || '/' || ISNULL(TG.FNAME,''))) AS SCHEDULEOPERATION "
                + " FROM  (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE "
                + " WHERE SE.FUSERID=  '" + qingContext.getUserId()+ "' "
                +" AND SE.FMETHODNAME='extractThemeData' AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE "
                + " LEFT JOIN T_QING_THEME T ON SE.FSOURCEID=T.FID "
                + " LEFT JOIN T_QING_THEME_GROUP TG ON T.FTHEMEGROUPID=TG.FID ";

        // The two ? placeholders bind to FEXECUTETIME's lower and upper bounds, in that order.
        sqlList.add(sql);
        // Both bounds come from one Date, so they always describe the same day.
        Date date = new Date();
        dateList.add(DateUtils.getTimeMin(date));// 当天最早时间
        dateList.add(DateUtils.getTimeMax(date));// 当天最晚时间
    }

    /*
     * (non-Javadoc)
     * @see com.dornemex.bos.qing.resource.domain.IResInfoManagerDomain#processAllScheduleExecuteListQuerySQL(java.util.List,
     * java.util.List, java.lang.String, java.lang.Integer, java.lang.Integer, java.lang.Long, java.lang.Long)
     */
    @Override
    public void processAllScheduleExecuteListQuerySQL(List<String> sqlList, List<Object> paramList, String searchText,
            Integer currentStatus, Integer currentScheduleType, Long startDateTimeStamp, Long endDateTimeStamp) {
        // 主题资源作业关联的SQL，只查询抽取主题数据的作业
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME, ");
        sqlBuilder.append(" TO_CHAR('THEME' || '/' || (ISNULL(T.FID,'') || '/' || ISNULL(T.FNAME,'') || '/' || ISNULL(TG.FNAME,''))) AS SCHEDULEOPERATION FROM ");
        sqlBuilder.append(" (SELECT SE.FID, SE.FUSERID, SE.FSCHEDULENAME, SE.FSOURCEID, SE.FSOURCENAME, SE.FEXECUTESTATE, SE.FEXECUTETIME, SE.FENDTIME, SE.FMETHODNAME FROM T_QING_SCHEDULE_EXECUTE SE WHERE SE.FUSERID= ");
        // Only runs whose method name is extractThemeData are kept, so the other schedule kinds
        // never appear in this query.
        sqlBuilder.append(" '").append(qingContext.getUserId()).append("' ").append(" AND SE.FMETHODNAME='extractThemeData' ");
        StringBuilder sqlBuilderOfEnd = new StringBuilder(); // 每个SQL的后部分重复出现，这里分割出来
        // The tail starts with the two time placeholders and closes the subquery, so the status
        // and search conditions added below land inside it and their placeholders come before the
        // time ones.
        sqlBuilderOfEnd.append(" AND SE.FEXECUTETIME>=? AND SE.FEXECUTETIME<=?) SE ");
        sqlBuilderOfEnd.append(" LEFT JOIN T_QING_THEME T ON SE.FSOURCEID=T.FID ");
        sqlBuilderOfEnd.append(" LEFT JOIN T_QING_THEME_GROUP TG ON T.FTHEMEGROUPID=TG.FID ");

        // 根据执行状态查询作业记录
        if (QueryResourceVo.QueryStatus.EXECUTESTATE_SUCCESS.isStatus(currentStatus)) {
            // 成功
            sqlBuilder.append(" AND SE.FEXECUTESTATE = 1 ");
        } else if (QueryResourceVo.QueryStatus.EXECUTESTATE_DEFEAT.isStatus(currentStatus)) {
            // 失败
            sqlBuilder.append(" AND SE.FEXECUTESTATE NOT IN (0, 1, 5, 6) ");
        } else if (QueryResourceVo.QueryStatus.EXECUTESTATE_PROGRESS.isStatus(currentStatus)) {
            // 执行中
            sqlBuilder.append(" AND SE.FEXECUTESTATE = 0 ");
        } else if (QueryResourceVo.QueryStatus.EXECUTESTATE_UNMATCHED.isStatus(currentStatus)) {
            // 资源不匹配
            sqlBuilder.append(" AND SE.FEXECUTESTATE = 5 ");
        } else if (QueryResourceVo.QueryStatus.EXECUTESTATE_PART_ERROR.isStatus(currentStatus)) {
            // 部分出错
            sqlBuilder.append(" AND SE.FEXECUTESTATE = 6 ");
        } 

        if (StringUtils.isNotBlank(searchText)) {
            // Schedule name and source name are concatenated before matching, so text can match
            // across the join; "Daily" plus "Sales" gives "DAILYSALES", which "%YSA%" matches.
            sqlBuilder.append(" AND (UPPER(SE.FSCHEDULENAME || SE.FSOURCENAME) LIKE ").append("?)");
        }

        sqlBuilder.append(sqlBuilderOfEnd);

        // 作业类型为空、全部或抽取数据时才加入查询
        if (currentScheduleType == null || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_ALL.isType(currentScheduleType)
                || QueryResourceVo.QueryScheduleType.SCHEDULETYPE_ETD.isType(currentScheduleType)) {
            sqlList.add(sqlBuilder.toString());
            // Values must mirror the placeholder order: the search text first, using the same
            // blank test as above, then start, then end.
            if (StringUtils.isNotBlank(searchText)) {
                paramList.add("%" + searchText.toUpperCase() + "%");
            }
            // Both timestamps must be non-null here, since unboxing a null Long for new Date
            // throws NullPointerException.
            paramList.add(new Date(startDateTimeStamp));// 查询时间轴起始点
            paramList.add(new Date(endDateTimeStamp));// 查询时间轴结束点
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dornemex.bos.qing.resource.domain.IResInfoManagerDomain#handleConcatInfo(com.dornemex.bos.qing.filesystem.manager .
     * fileresource.model.FileResourceVO)
     */
    @Override
    public void handleConcatInfo(FileResourceVO fileResourceVO){
        String concatInfo = fileResourceVO.getConcatInfo();
        // 拼接信息依次为主题ID、主题名称、主题分组名称
        int themeIdIndex = 0;
        int themeNameIndex = 1;
        int themeGroupNameIndex = 2;
        String[] infos = StringUtils.splitConcatInfos(concatInfo);
        // A non-blank theme id marks the source as existing, and only then is the path set as
        // group/name; for example ["t1", "Sales", "Finance"] gives "Finance/Sales".
        if (StringUtils.isNotBlank(infos[themeIdIndex])) {
            fileResourceVO.setSourceExist(true);
            fileResourceVO.setFromPathName(infos[themeGroupNameIndex] + "/" + infos[themeNameIndex]);
        }
        // The name is set even when the id is blank, so it needs splitConcatInfos to return at
        // least three elements.
        fileResourceVO.setFromName(infos[themeNameIndex]);
    }

    /**
     * 查询所有轻分析主题资源信息
     * @return
     * @throws AbstractQingIntegratedException
     * @throws ResourceManagementException
     */
    public List<FileResourceVO> findResourceFileListByUserId() throws AbstractQingIntegratedException, ResourceManagementException{
        try {
            // Only SQLException is wrapped in ResourceManagementException; other exceptions pass
            // through unchanged.
            return getThemeDao().findResourceFileListByUserId(qingContext.getUserId());
        } catch (SQLException e) {
            throw new ResourceManagementException(e);
        }
    }

    /**
     * 查询所有轻分析主题作业关联记录
     * @return
     * @throws AbstractQingIntegratedException
     * @throws ResourceManagementException
     */
    public List<ScheduleExecuteVO> findScheduleExecuteListByUserId(Date dateMin, Date dateMax) throws AbstractQingIntegratedException, ResourceManagementException {
        try {
            // dateMin and dateMax are passed to the DAO as given, with no check on their order.
            return getThemeDao().findScheduleExecuteListByUserId(qingContext.getUserId(), dateMin, dateMax);
        } catch (SQLException e) {
            throw new ResourceManagementException(e);
        }
    }

}
