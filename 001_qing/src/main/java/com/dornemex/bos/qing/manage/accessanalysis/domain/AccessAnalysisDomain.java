/*
 * Serves the access-analysis screens: paged queries over user operation counts and operation
 * records, and an Excel export of the same data. Each query counts the matching rows through
 * AccessAnalysisDao, lets PaginationUtil correct the requested page, and fetches one page only
 * when the corrected total is above zero. Selections by publish path are first turned into publish
 * ids, with email and light-app timed pushes resolved through their log tables. The export calls
 * getDataTotal, which stores the filters in the shared queryParams map, and then getObjectMaps in
 * batches that read those filters back, so the two must run in that order for the same exportData
 * value. For light-app publishes, the export also asks the light-app service for display names and
 * directory paths.
 */
package com.dornemex.bos.qing.manage.accessanalysis.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.manage.accessanalysis.dao.AccessAnalysisDao;
import com.dornemex.bos.qing.manage.accessanalysis.exception.ExportNoDataException;
import com.dornemex.bos.qing.manage.accessanalysis.model.AccessAnalysisPaginationVo;
import com.dornemex.bos.qing.manage.accessanalysis.model.DataAccessModel;
import com.dornemex.bos.qing.manage.accessanalysis.model.OperationRecordVo;
import com.dornemex.bos.qing.manage.accessanalysis.model.SelectIdType;
import com.dornemex.bos.qing.manage.accessanalysis.model.TotalRowModel;
import com.dornemex.bos.qing.manage.accessanalysis.model.UserAccessModel;
import com.dornemex.bos.qing.publish.target.lapp.LappSyncDomain;
import com.dornemex.bos.qing.publish.target.lapp.env.LappApiEnum;
import com.dornemex.bos.qing.publish.target.lapp.model.LappContext;
import com.dornemex.bos.qing.publish.target.lapp.model.PublishLappConfigVO;
import com.dornemex.bos.qing.publish.target.lapp.strategy.ILappStrategy;
import com.dornemex.bos.qing.publish.target.lapp.util.LappHelper;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.ExcelExportUtil;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * 类描述：访问分析
 * 
 */
public class AccessAnalysisDomain {

    /**
     * Context, transaction manager, executor and schedule engine come from the constructor and are
     * passed on to the DAO, the light-app sync domain and the light-app strategy.
     */
    private QingContext qingContext;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;
    private IScheduleEngine scheduleEngine;

    /**
     * Created on first use by getAccessAnalysisDao and then reused for every query made through
     * this instance.
     */
    private AccessAnalysisDao accessAnalysisDao;

    /**
     * Holds the filters of the current export; getDataTotal clears and fills it, and getObjectMaps
     * reads it back under the same case-specific keys.
     */
    private Map<String, Object> queryParams;

    /**
     * Built only when getAnalysisByPublishIds needs the synced datacenter UUID.
     */
    private LappSyncDomain lappSyncDomain;
    /**
     * Looked up again from CustomStrategyRegistrar on every getLappStrategyImpl call; the field
     * only keeps the latest result.
     */
    private ILappStrategy lappStrategy;
    /**
     * First light-app config that has a non-blank light-app user id; it stays null when none is
     * found, so the lookup is repeated on the next call.
     */
    private PublishLappConfigVO initPublishLappConfigVO;
    /**
     * Set as a side effect of the strategy call in getPublishLappConfigVO, and preferred over the
     * config when it carries a user id.
     */
    private LappContext lappContext;

    /**
     * Only stores the collaborators; the DAO, the sync domain and the light-app data are all
     * created lazily.
     */
    public AccessAnalysisDomain(IDBExcuter dbExcuter, ITransactionManagement tx,
            QingContext qingContext, IScheduleEngine scheduleEngine) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.qingContext = qingContext;
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * Lazily creates the sync domain with the same context, transaction manager and executor as
     * the rest of this object.
     */
    private LappSyncDomain getLappSyncDomain() {
        if (lappSyncDomain == null) {
            lappSyncDomain = new LappSyncDomain(this.qingContext, tx, dbExcuter);
        }
        return lappSyncDomain;
    }

    /**
     * Public so callers can reach the same lazily created DAO this domain uses.
     */
    public AccessAnalysisDao getAccessAnalysisDao() {
        if (accessAnalysisDao == null) {
            accessAnalysisDao = new AccessAnalysisDao(dbExcuter, qingContext);
        }
        return accessAnalysisDao;
    }

    /**
     * Lazily creates the map so getDataTotal can always call clear() on it.
     */
    private Map<String, Object> getQueryParams() {
        if (queryParams == null) {
            queryParams = new HashMap<String, Object>();
        }
        return queryParams;
    }

    /**
     * 
     * @functionDesc 查询所有用户操作分析
     * @param userIdList
     *            用户id列表
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param field
     *            排序字段
     * @param order
     *            排序 asc/desc
     * @param targetPage
     *            当前页码
     * @param pageSize
     *            一页大小
     */
    public AccessAnalysisPaginationVo getNumberOfOperationsByAggUser(List<String> userIdList, Date startTime,
            Date endTime, String field, String order, Integer targetPage, Integer pageSize) throws AbstractQingIntegratedException,
            SQLException {
        // Counting first lets PaginationUtil correct the requested page against the real total
        // before any row is fetched.
        Integer count = this.getAccessAnalysisDao().getNumberOfOperationsCountByAggUser(userIdList, startTime, endTime);
        // The corrected page number and page size, not the raw arguments, are used for both the
        // offset and the returned object.
        PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(count, targetPage, pageSize);
        List<UserAccessModel> userAccessModels = null;
        // With no rows, the page query is skipped and the data stays null rather than an empty
        // list.
        if (requestData.getTotalRow() > 0) {
            // The offset is zero-based while pages start at 1; for example, page 3 with size 20
            // gives (3 - 1) * 20 = 40, so rows 40 to 59 are fetched.
            Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
            userAccessModels = this.getAccessAnalysisDao().getNumberOfOperationsByAggUser(userIdList, startTime, endTime, field, order, offset, requestData.getPageSize());
        }

        AccessAnalysisPaginationVo accessAnalysisPaginationVo = new AccessAnalysisPaginationVo();
        accessAnalysisPaginationVo.setTotalRow(requestData.getTotalRow());
        accessAnalysisPaginationVo.setPageSize(requestData.getPageSize());
        accessAnalysisPaginationVo.setCurrentPage(requestData.getTargetPage());
        // The returned object echoes the corrected paging values, so the client can see which page
        // it actually got.
        accessAnalysisPaginationVo.setData(userAccessModels);
        return accessAnalysisPaginationVo;
    }

    /**
     * 
     * @functionDesc 查询单个用户所有操作分析汇总
     * @param userId
     *            用户id
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param field
     *            需要排序字段
     * @param order
     *            desc/asc
     * @param targetPage
     *            当前页码
     * @param pageSize
     *            一页大小
     * @return the DataAccessModel
     */
    public AccessAnalysisPaginationVo getNumberOfOperationsBySingleUserAggPublish(String userId,
            Date startTime, Date endTime, String field, String order, Integer targetPage, Integer pageSize) throws SQLException, AbstractQingIntegratedException {
        // Same count, correct and fetch pattern as the user aggregate, but grouped by publish for
        // one user.
        Integer count = this.getAccessAnalysisDao().getNumberOfOperationsCountBySingleUserAggPublish(userId, startTime, endTime);
        PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(count, targetPage, pageSize);
        List<DataAccessModel> dataAccessModels = null;
        if (requestData.getTotalRow() > 0) {
            Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
            dataAccessModels = this.getAccessAnalysisDao().getNumberOfOperationsBySingleUserAggPublish(userId, startTime, endTime, field, order,
                    offset, requestData.getPageSize());
            // Light-app publish names are trimmed here; unlike the export, the paged view makes no
            // remote call for names or paths.
            this.fixDataLappPublishName(dataAccessModels);
        }

        AccessAnalysisPaginationVo accessAnalysisPaginationVo = new AccessAnalysisPaginationVo();
        accessAnalysisPaginationVo.setTotalRow(requestData.getTotalRow());
        accessAnalysisPaginationVo.setPageSize(requestData.getPageSize());
        accessAnalysisPaginationVo.setCurrentPage(requestData.getTargetPage());
        accessAnalysisPaginationVo.setData(dataAccessModels);
        return accessAnalysisPaginationVo;
    }

    /**
     * 
     * @functionDesc 查询选定用户，选定操作记录
     * @param userId
     *            用户id
     * @param operationType
     *            操作类型
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param field
     *            排序字段
     * @param order
     *            desc\asc
     * @param targetPage
     *            当前页
     * @param pageSize
     *            当前页码大小
     */
    public AccessAnalysisPaginationVo getOperationRecordBySingleUserAndOperationType(String userId,
            String operationType, Date startTime, Date endTime, String field, String order, Integer targetPage,
            Integer pageSize) throws AbstractQingIntegratedException, SQLException {
        // Counts the records of one user and operation type before fetching the page.
        Integer count = this.getAccessAnalysisDao().getOperationRecordCountBySingleUserAndOperationType(userId, operationType, startTime, endTime);
        PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(count, targetPage, pageSize);
        List<OperationRecordVo> operationRecordVos = null;
        if (requestData.getTotalRow() > 0) {
            Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
            operationRecordVos = this.getAccessAnalysisDao().getOperationRecordBySingleUserAndOperationType(userId,
                    operationType, startTime, endTime, field, order, offset, requestData.getPageSize());

            // Only the trailing characters of light-app names are removed; the path name is left
            // as the DAO returned it.
            this.fixOperationLappPublishName(operationRecordVos);
        }

        AccessAnalysisPaginationVo accessAnalysisPaginationVo = new AccessAnalysisPaginationVo();
        accessAnalysisPaginationVo.setTotalRow(requestData.getTotalRow());
        accessAnalysisPaginationVo.setPageSize(requestData.getPageSize());
        accessAnalysisPaginationVo.setCurrentPage(requestData.getTargetPage());
        accessAnalysisPaginationVo.setData(operationRecordVos);
        return accessAnalysisPaginationVo;
    }

    /**
     * 
     * @functionDesc 数据集汇总 发布路径
     * @param selectedValues
     *            选中的发布路径，为null或为空时不按选择过滤
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param field
     *            排序字段
     * @param order
     *            排序 desc/asc
     * @param targetPage
     *            当前页码
     * @param pageSize
     *            当前页码大小
     */
    public AccessAnalysisPaginationVo getNumberOfOperationsByAggPublish(List<SelectIdType> selectedValues,
            Date startTime, Date endTime, String field, String order, Integer targetPage,
            Integer pageSize) throws AbstractQingIntegratedException, SQLException {

        // isSelect tells the DAO whether to filter by the given id lists at all; with no
        // selection, all lists stay null and isSelect stays false.
        boolean isSelect = false;
        List<String> publishIds = null;
        List<String> emailPublishIds = null;
        List<String> lappPublishIds = null;
        // The same split is repeated in getDataTotal case 3, so both need to change together.
        if (selectedValues != null && selectedValues.size() > 0) {
            isSelect = true;
            publishIds = new ArrayList<String>();
            List<String> emailConfigIds = new ArrayList<String>();
            List<String> lappConfigIds = new ArrayList<String>();
            for (SelectIdType selectIdType : selectedValues) {
                // Email and light-app timed pushes are selected by config id, which must be mapped
                // to publish ids; any other path type already carries a publish id.
                if ("emailTimedPush".equals(selectIdType.getPathType())) {
                    emailConfigIds.add(selectIdType.getId());
                } else if ("lappTimedPush".equals(selectIdType.getPathType())) {
                    lappConfigIds.add(selectIdType.getId());
                } else {
                    publishIds.add(selectIdType.getId());
                }
            }

            // Both lookups run even when one config list is empty, so each call receives a list
            // that may have no entries.
            emailPublishIds = this.getAccessAnalysisDao().getEmailTimedLogPublishId(emailConfigIds);
            lappPublishIds = this.getAccessAnalysisDao().getLappTimedLogPublishId(lappConfigIds);
        }

        // The count and the page query get the same three id lists and isSelect flag, so the total
        // matches the rows being paged.
        Integer count = this.getAccessAnalysisDao().getNumberOfOperationsCountByAggPublish(publishIds,
                emailPublishIds, lappPublishIds, isSelect, startTime, endTime);
        PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(count, targetPage, pageSize);
        List<DataAccessModel> dataAccessModels = null;
        if (requestData.getTotalRow() > 0) {
            Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
            dataAccessModels = this.getAccessAnalysisDao().getNumberOfOperationsByAggPublish(publishIds,
                    emailPublishIds, lappPublishIds, isSelect, startTime, endTime, field, order, offset, requestData.getPageSize());

            // Grouped rows for light-app publishes have the last 36 characters of their names
            // removed.
            this.fixDataLappPublishName(dataAccessModels);
        }

        AccessAnalysisPaginationVo accessAnalysisPaginationVo = new AccessAnalysisPaginationVo();
        accessAnalysisPaginationVo.setTotalRow(requestData.getTotalRow());
        accessAnalysisPaginationVo.setPageSize(requestData.getPageSize());
        accessAnalysisPaginationVo.setCurrentPage(requestData.getTargetPage());
        accessAnalysisPaginationVo.setData(dataAccessModels);
        return accessAnalysisPaginationVo;
    }

    /**
     * 
     * @functionDesc 数据集汇总 用户
     * @param id
     *            发布路径id
     * @param pubPath
     *            发布路径类型，emailTimedPush、lappTimedPush或其他
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param field
     *            排序字段
     * @param order
     *            排序 desc/asc
     * @param targetPage
     *            当前页码
     * @param pageSize
     *            当前页码大小
     */
    public AccessAnalysisPaginationVo getNumberOfOperationsBySinglePublishAggUser(String id, String pubPath,
            Date startTime, Date endTime, String field, String order, Integer targetPage, Integer pageSize) throws AbstractQingIntegratedException, SQLException {
        // Turns the path id into publish ids: timed pushes resolve through their logs, and any
        // other type uses the id itself.
        List<String> publishIds = this.getPublishIdByPathType(id, pubPath);
        // Starts at zero so that when no publish id is found, PaginationUtil sees an empty result
        // and no DAO query runs.
        Integer count = 0;
        // Skipping the count for an empty id list also keeps the page query from running, because
        // the corrected total stays zero.
        if (publishIds.size() > 0) {
            count = this.getAccessAnalysisDao().getNumberOfOperationsCountBySinglePublishAggUser(publishIds, startTime, endTime);
        }
        PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(count, targetPage, pageSize);
        List<UserAccessModel> userAccessModels = null;
        if (requestData.getTotalRow() > 0) {
            Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
            userAccessModels = this.getAccessAnalysisDao().getNumberOfOperationsBySinglePublishAggUser(publishIds, startTime,
                    endTime, field, order, offset, requestData.getPageSize());
        }

        AccessAnalysisPaginationVo accessAnalysisPaginationVo = new AccessAnalysisPaginationVo();
        accessAnalysisPaginationVo.setTotalRow(requestData.getTotalRow());
        accessAnalysisPaginationVo.setPageSize(requestData.getPageSize());
        accessAnalysisPaginationVo.setCurrentPage(requestData.getTargetPage());
        accessAnalysisPaginationVo.setData(userAccessModels);
        return accessAnalysisPaginationVo;
    }

    /**
     * 
     * @functionDesc 数据集汇总 操作
     * @param id
     *            发布路径id
     * @param pubPath
     *            发布路径类型，emailTimedPush、lappTimedPush或其他
     * @param operationType
     *            操作类型
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param field
     *            排序字段
     * @param order
     *            排序 desc/asc
     * @param targetPage
     *            当前页码
     * @param pageSize
     *            当前页码大小
     */
    public AccessAnalysisPaginationVo getOperationRecordBySinglePublishAndOperationType(String id,
            String pubPath, String operationType, Date startTime, Date endTime, String field, String order,
            Integer targetPage, Integer pageSize) throws AbstractQingIntegratedException, SQLException {
        // Resolves the path into publish ids, then counts and pages that path's records of the
        // given operation type.
        List<String> publishIds = this.getPublishIdByPathType(id, pubPath);
        Integer count = 0;
        if (publishIds.size() > 0) {
            count = this.getAccessAnalysisDao().getOperationRecordCountBySinglePublishAndOperationType(
                    publishIds, operationType, startTime, endTime);
        }
        PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(count, targetPage, pageSize);
        List<OperationRecordVo> operationRecordVos = null;
        if (requestData.getTotalRow() > 0) {
            Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
            operationRecordVos = this.getAccessAnalysisDao().getOperationRecordBySinglePublishAndOperationType(
                    publishIds, operationType, startTime, endTime, field, order, offset, requestData.getPageSize());
        }

        AccessAnalysisPaginationVo accessAnalysisPaginationVo = new AccessAnalysisPaginationVo();
        accessAnalysisPaginationVo.setTotalRow(requestData.getTotalRow());
        accessAnalysisPaginationVo.setPageSize(requestData.getPageSize());
        accessAnalysisPaginationVo.setCurrentPage(requestData.getTargetPage());
        accessAnalysisPaginationVo.setData(operationRecordVos);
        return accessAnalysisPaginationVo;
    }

    /**
     * 
     * @functionDesc 数据集汇总 操作记录
     * @param id
     *            发布路径id
     * @param pubPath
     *            发布路径类型，emailTimedPush、lappTimedPush或其他
     * @param userId
     *            用户id
     * @param operationType
     *            操作类型
     * @param startTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @param field
     *            排序字段
     * @param order
     *            排序 desc/asc
     * @param targetPage
     *            当前页码
     * @param pageSize
     *            当前页码大小
     */
    public AccessAnalysisPaginationVo getOperationRecordByUserAndPublish(String id,
            String pubPath, String userId, String operationType, Date startTime, Date endTime, String field,
            String order, Integer targetPage, Integer pageSize) throws AbstractQingIntegratedException, SQLException {
        // Same path resolution as the other single-publish queries, further filtered by one user
        // and one operation type.
        List<String> publishIds = this.getPublishIdByPathType(id, pubPath);
        Integer count = 0;
        if (publishIds.size() > 0) {
            count = this.getAccessAnalysisDao().getOperationRecordCountByUserAndPublish(publishIds, userId,
                    operationType, startTime, endTime);
        }
        PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(count, targetPage, pageSize);
        List<OperationRecordVo> operationRecordVos = null;
        if (requestData.getTotalRow() > 0) {
            Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
            operationRecordVos = this.getAccessAnalysisDao().getOperationRecordByUserAndPublish(publishIds, userId,
                    operationType, startTime, endTime, field, order, offset, requestData.getPageSize());
        }

        AccessAnalysisPaginationVo accessAnalysisPaginationVo = new AccessAnalysisPaginationVo();
        accessAnalysisPaginationVo.setTotalRow(requestData.getTotalRow());
        accessAnalysisPaginationVo.setPageSize(requestData.getPageSize());
        accessAnalysisPaginationVo.setCurrentPage(requestData.getTargetPage());
        accessAnalysisPaginationVo.setData(operationRecordVos);
        return accessAnalysisPaginationVo;
    }

    /**
     * Used by the three single-publish queries and by export cases 4 to 6, so path types are
     * mapped the same way everywhere.
     */
    private List<String> getPublishIdByPathType(String id, String pubPath)
            throws AbstractQingIntegratedException, SQLException {
        List<String> publishIds = null;
        List<String> configIds = new ArrayList<String>(1);
        configIds.add(id);
        // pubPath is compared with the literal on the left, so a null pubPath falls into the final
        // branch instead of throwing.
        if ("emailTimedPush".equals(pubPath)) {
            publishIds = this.getAccessAnalysisDao().getEmailTimedLogPublishId(configIds);
        } else if ("lappTimedPush".equals(pubPath)) {
            publishIds = this.getAccessAnalysisDao().getLappTimedLogPublishId(configIds);
        } else {
            // The one-element list holding the given id is returned directly; for example, id "p1"
            // with any other path type returns ["p1"].
            publishIds = configIds;
        }
        return publishIds;
    }

    /*******************************************************************************************************************
     * 导出excel表格
     * 
     */
    @SuppressWarnings("resource")
    public String exportExcel(Map<String, String> params) throws AbstractQingIntegratedException, SQLException, IOException, ExportNoDataException {
        // Column headers and the header-to-field mapping arrive as JSON strings in params and
        // decide which model fields become columns.
        List<String> tableHeads = JsonUtil.decodeFromStringToList(params.get("tableHeads"), String.class);
        Map<String, String> headAndFieldMapping = JsonUtil.decodeFromString(params.get("headAndFieldMapping"),
                Map.class);
        // The util is closed in the finally block whether the export finishes or fails.
        ExcelExportUtil excelExportUtil = new ExcelExportUtil(tableHeads, headAndFieldMapping);
        String fileName = null;
        Exception e = null;
        try {
            excelExportUtil.buildExcelFile();
            // Also fills queryParams, which every getObjectMaps call below depends on.
            Integer total = this.getDataTotal(params);
            // A null total, which cases 4 to 6 return when no publish id is found, is treated the
            // same as zero rows.
            if (total == null || total.intValue() <= 0) {
                throw new ExportNoDataException();
            }

            // 每张sheet 最多写30w数据，超过写到下一张sheet
            int sheetNum = total % 300000 == 0 ? total / 300000 : total / 300000 + 1;

            // 每次从db捞5w数据写入到excel 生成excel要写6次
            int writeNumPerSheet = 6;

            // 最后一张sheet写入excel的次数
            int writeNumLastSheet = total - (sheetNum - 1) * 300000;
            // writeNumLastSheet holds the number of rows on the last sheet, and this rounds it up
            // to 50,000-row batches; for a total of 650,000 there are 3 sheets, the last holds
            // 650,000 - 600,000 = 50,000 rows, so it needs 1 batch.
            int writeNumPerLastSheet = writeNumLastSheet % 50000 == 0 ? writeNumLastSheet / 50000
                    : writeNumLastSheet / 50000 + 1;

            // Full sheets get 6 batches, so 6 x 50,000 = 300,000 rows each; only the last sheet
            // uses the shorter count.
            for (int i = 0; i < sheetNum; i++) {
                Sheet sheet = excelExportUtil.buildExcelSheet();
                // With a total of 300,000 there is 1 sheet, it is the last one, and 300,000 /
                // 50,000 = 6 batches are still written.
                int writeNum = (i == sheetNum - 1 ? writeNumPerLastSheet : writeNumPerSheet);

                // A new total model is made for each sheet, so the total row on a sheet covers
                // only the batches written to that sheet; it is null for the types without a total
                // row.
                TotalRowModel totalRowModel = createTotalRowModel(params);
                for (int j = 0; j < writeNum; j++) {
                    // offset从0开始
                    int offset = i * 300000 + j * 50000;
                    int pageSize = 50000;
                    // The offset runs over the whole result, not the sheet; on the second sheet
                    // the third batch starts at 300,000 + 2 x 50,000 = 400,000.
                    List<Map<String, String>> objectMaps = getObjectMaps(params, offset, pageSize, totalRowModel);
                    // A null result, which getObjectMaps gives for an unknown exportData, ends
                    // this sheet's batches early.
                    if (objectMaps == null) {
                        break;
                    }
                    excelExportUtil.insertExportData(objectMaps, sheet);
                }
                // The total row is appended after the sheet's last batch, so it is the final row
                // of each sheet.
                insertTotalRow(params, excelExportUtil, sheet, totalRowModel);
            }
            // The file name comes from finish() only when every sheet was written without an
            // exception.
            fileName = excelExportUtil.finish();
        } catch (IOException ex) {
            e = ex;
            throw ex;
        } catch (RuntimeException ex) {
            e = ex;
            // Runtime failures are wrapped in IOException, so callers only handle the declared
            // checked types; the cause is kept.
            throw new IOException(ex);
        } finally {
            // The exception caught above, or null on success, is passed to close so the util can
            // tell the two outcomes apart.
            excelExportUtil.close(e);
        }
        return fileName;
    }
    
    /**
     * exportData is parsed again here; a missing or non-numeric value makes Integer.parseInt
     * throw.
     */
    private void insertTotalRow(Map<String, String> params, ExcelExportUtil excelExportUtil, Sheet sheet, TotalRowModel totalRowModel) {
        int exportDataType = Integer.parseInt(params.get("exportData"));
        // 只有用户汇总(0)和发布路径汇总(3)需要合计行
        if (!(exportDataType == 0 || exportDataType == 3)) {
            return;
        }
        // Null when createTotalRowModel made no model, which also covers types 0 and 3 called with
        // a null model.
        if (totalRowModel == null) {
            return;
        }
        Map<String, String> objectMap = totalRowModel.objectToMap();
        // The localized total label goes into the name column of that export type: userName for
        // type 0, pubName for type 3.
        String totalMls = Messages.getMLS("total", "合计", Messages.ProjectName.QING_THEME);
        if (exportDataType == 0) {
            objectMap.put("userName", totalMls);
        } else {
            objectMap.put("pubName", totalMls);
        }
        List<Map<String, String>> objectMaps = new ArrayList<Map<String,String>>(1);
        objectMaps.add(objectMap);
        excelExportUtil.insertExportData(objectMaps, sheet);
    }

    /**
     * Returns a model only for exportData 0 and 3, the two types that insertTotalRow writes.
     */
    private TotalRowModel createTotalRowModel(Map<String, String> params) {
        int exportDataType = Integer.parseInt(params.get("exportData"));
        if (exportDataType == 0 || exportDataType == 3) {
            return new TotalRowModel();
        }
        return null;
    }

    /**
     * Public entry to getDataTotal; it fills queryParams just as the export does, so
     * testGetObjectMaps should run after it.
     */
    public Integer testGetDataTotal(Map<String, String> params) throws AbstractQingIntegratedException, SQLException {
        return this.getDataTotal(params);
    }

    /*
     * 获取数据总数
     */
    private Integer getDataTotal(Map<String, String> params) throws AbstractQingIntegratedException, SQLException {
        // startTime and endTime are epoch-millisecond strings converted with the request's
        // timeZone; a missing or non-numeric value makes Long.parseLong throw.
        Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(String.valueOf(params
                .get("startTime")))));
        Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(String.valueOf(params
                .get("endTime")))));
        Integer total = null;
        // Clearing first keeps filters from an earlier export on this instance out of the current
        // one.
        this.getQueryParams().clear();
        // Each case stores its filters under its own keys, which getObjectMaps reads for the same
        // exportData value.
        switch (Integer.parseInt(params.get("exportData"))) {
        case 0: {
            List<String> userIds = JsonUtil.decodeFromStringToList(params.get("userIds"), String.class);
            this.getQueryParams().put("userIds", userIds);
            total = this.getAccessAnalysisDao().getNumberOfOperationsCountByAggUser(userIds, startTime, endTime);
            break;
        }
        case 1: {
            String userId = params.get("userId");
            String operationType = params.get("operationType");
            this.getQueryParams().put("userId", userId);
            this.getQueryParams().put("operationType", operationType);
            total = this.getAccessAnalysisDao().getOperationRecordCountBySingleUserAndOperationType(userId,
                    operationType, startTime, endTime);
            break;
        }
        case 2: {
            String name_userId = params.get("userId");
            this.getQueryParams().put("name_userId", name_userId);
            total = this.getAccessAnalysisDao().getNumberOfOperationsCountBySingleUserAggPublish(name_userId,
                    startTime, endTime);
            break;
        }
        case 3: {
            boolean isSelect = false;
            List<SelectIdType> selectedValues = JsonUtil.decodeFromStringToList(params.get("selectedValue"),
                    SelectIdType.class);
            List<String> publishIds = null;
            List<String> emailPublishIds = null;
            List<String> lappPublishIds = null;
            // Same split of selected values into plain, email and light-app publish ids as
            // getNumberOfOperationsByAggPublish.
            if (selectedValues != null && selectedValues.size() > 0) {
                isSelect = true;
                publishIds = new ArrayList<String>();
                List<String> emailConfigIds = new ArrayList<String>();
                List<String> lappConfigIds = new ArrayList<String>();
                for (SelectIdType selectIdType : selectedValues) {
                    if ("emailTimedPush".equals(selectIdType.getPathType())) {
                        emailConfigIds.add(selectIdType.getId());
                    } else if ("lappTimedPush".equals(selectIdType.getPathType())) {
                        lappConfigIds.add(selectIdType.getId());
                    } else {
                        publishIds.add(selectIdType.getId());
                    }
                }

                emailPublishIds = this.getAccessAnalysisDao().getEmailTimedLogPublishId(emailConfigIds);
                lappPublishIds = this.getAccessAnalysisDao().getLappTimedLogPublishId(lappConfigIds);
            }
            // All four values are stored even when null, so getObjectMaps passes the same
            // arguments the count used.
            this.getQueryParams().put("isSelect", isSelect);
            this.getQueryParams().put("publishIds", publishIds);
            this.getQueryParams().put("emailPublishIds", emailPublishIds);
            this.getQueryParams().put("lappPublishIds", lappPublishIds);
            total = this.getAccessAnalysisDao().getNumberOfOperationsCountByAggPublish(publishIds,
                    emailPublishIds, lappPublishIds, isSelect, startTime, endTime);
            break;
        }
        case 4: {
            // Returning null here when no publish id is found skips the count, and exportExcel
            // then throws ExportNoDataException.
            List<String> pubType_publishIds = this.getPublishIdByPathType(params.get("id"), params.get("pubPath"));
            // Cases 5 and 6 make the same check on their own resolved ids.
            if (pubType_publishIds.size() <= 0) {
                return null;
            }
            String pub_operationType = params.get("operationType");
            this.getQueryParams().put("pubType_publishIds", pubType_publishIds);
            this.getQueryParams().put("pub_operationType", pub_operationType);
            total = this.getAccessAnalysisDao()
                    .getOperationRecordCountBySinglePublishAndOperationType(pubType_publishIds,
                            pub_operationType, startTime, endTime);
            break;
        }
        case 5: {
            List<String> pubName_publishIds = this.getPublishIdByPathType(params.get("id"), params.get("pubPath"));
            if (pubName_publishIds.size() <= 0) {
                return null;
            }
            this.getQueryParams().put("pubName_publishIds", pubName_publishIds);
            // Boolean.valueOf gives true only for "true", ignoring case; a missing flag is false
            // and hides that column group in the export.
            this.getQueryParams().put("showExport", Boolean.valueOf(params.get("showExport")));
            this.getQueryParams().put("showPrint", Boolean.valueOf(params.get("showPrint")));
            this.getQueryParams().put("showPublish", Boolean.valueOf(params.get("showPublish")));
            this.getQueryParams().put("showPush", Boolean.valueOf(params.get("showPush")));
            total = this.getAccessAnalysisDao().getNumberOfOperationsCountBySinglePublishAggUser(pubName_publishIds,
                    startTime, endTime);
            break;
        }
        case 6: {
            List<String> ope_publishIds = this.getPublishIdByPathType(params.get("id"), params.get("pubPath"));
            if (ope_publishIds.size() <= 0) {
                return null;
            }
            String ope_userId = params.get("userId");
            String ope_operationType = params.get("operationType");
            this.getQueryParams().put("ope_publishIds", ope_publishIds);
            this.getQueryParams().put("ope_userId", ope_userId);
            this.getQueryParams().put("ope_operationType", ope_operationType);
            total = this.getAccessAnalysisDao()
                    .getOperationRecordCountByUserAndPublish(ope_publishIds, ope_userId, ope_operationType,
                            startTime, endTime);
            break;
        }
        // An unknown exportData leaves total null, which exportExcel reports as no data.
        default:
            break;
        }
        return total;
    }

    /**
     * Passes a null total model, so nothing is summed; the queryParams must already be filled by
     * testGetDataTotal.
     */
    public List<Map<String, String>> testGetObjectMaps(Map<String, String> params, Integer offset, Integer pageSize)
            throws AbstractQingIntegratedException, SQLException {
        return this.getObjectMaps(params, offset, pageSize, null);
    }

    /*
     * 获取对应数据
     */
    private List<Map<String, String>> getObjectMaps(Map<String, String> params, Integer offset, Integer pageSize, TotalRowModel totalRowModel)
            throws AbstractQingIntegratedException, SQLException {
        List<Map<String, String>> objectMaps = null;
        Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(String.valueOf(params
                .get("startTime")))));
        Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(String.valueOf(params
                .get("endTime")))));
        String field = params.get("field");
        String order = params.get("order");
        // Time, field and order are parsed again from params on every batch, while the filters
        // come from queryParams as stored by getDataTotal.
        switch (Integer.parseInt(params.get("exportData"))) {
        case 0: {
            // The unchecked casts depend on getDataTotal having stored values of these exact types
            // under these keys.
            List<String> userIds = (List<String>) this.getQueryParams().get("userIds");
            List<UserAccessModel> userAccessModels = this.getAccessAnalysisDao().getNumberOfOperationsByAggUser(
                    userIds, startTime, endTime, field, order, offset, pageSize);
            // Each batch is added to the model before conversion, so the sheet's total keeps
            // growing across its batches.
            if (totalRowModel != null) {
                totalRowModel.addTotal(userAccessModels);
            }
            // The user aggregate export always shows all four column groups, unlike case 5, which
            // uses the stored flags.
            objectMaps = UserAccessModel.objectToMap(userAccessModels, true, true, true, true);
            break;
        }
        case 1: {
            String userId = (String) this.getQueryParams().get("userId");
            String operationType = (String) this.getQueryParams().get("operationType");
            List<OperationRecordVo> operationRecordVos = this.getAccessAnalysisDao()
                    .getOperationRecordBySingleUserAndOperationType(userId, operationType, startTime,
                            endTime, field, order, offset, pageSize);

            // Names are trimmed before the remote lookup, which can then overwrite pubName and set
            // the path for light-app rows.
            this.fixOperationLappPublishName(operationRecordVos);
            // Only the export makes this remote call; the paged queries trim names without it.
            this.fixOperationLappPublish(operationRecordVos);

            objectMaps = OperationRecordVo.objectToMap(operationRecordVos);
            break;
        }
        case 2: {
            String name_userId = (String) this.getQueryParams().get("name_userId");
            List<DataAccessModel> name_dataAccessModels = this.getAccessAnalysisDao()
                    .getNumberOfOperationsBySingleUserAggPublish(name_userId, startTime, endTime, field, order,
                            offset, pageSize);
            // The same trim, then remote lookup order as case 1, applied to grouped rows keyed by
            // their id.
            this.fixDataLappPublishName(name_dataAccessModels);

            this.fixDataLappPublish(name_dataAccessModels);

            objectMaps = DataAccessModel.objectToMap(name_dataAccessModels);
            break;
        }
        case 3: {
            Boolean isSelect = (Boolean) this.getQueryParams().get("isSelect");
            List<String> publishIds = (List<String>) this.getQueryParams().get("publishIds");
            List<String> emailPublishIds = (List<String>) this.getQueryParams().get("emailPublishIds");
            List<String> lappPublishIds = (List<String>) this.getQueryParams().get("lappPublishIds");
            List<DataAccessModel> dataAccessModels = this.getAccessAnalysisDao()
                    .getNumberOfOperationsByAggPublish(publishIds, emailPublishIds, lappPublishIds,
                            isSelect, startTime, endTime, field, order, offset, pageSize);
            this.fixDataLappPublishName(dataAccessModels);

            this.fixDataLappPublish(dataAccessModels);

            // The summing happens after the light-app fixes, so it sees the fixed rows.
            if (totalRowModel != null) {
                totalRowModel.addTotal(dataAccessModels);
            }
            objectMaps = DataAccessModel.objectToMap(dataAccessModels);
            break;
        }
        case 4: {
            List<String> pubType_publishIds = (List<String>) this.getQueryParams().get("pubType_publishIds");
            String pub_operationType = (String) this.getQueryParams().get("pub_operationType");
            List<OperationRecordVo> pub_operationRecordVos = this.getAccessAnalysisDao()
                    .getOperationRecordBySinglePublishAndOperationType(pubType_publishIds, pub_operationType,
                            startTime, endTime, field, order, offset, pageSize);
            objectMaps = OperationRecordVo.objectToMap(pub_operationRecordVos);
            break;
        }
        case 5: {
            List<String> pubName_publishIds = (List<String>) this.getQueryParams().get("pubName_publishIds");
            List<UserAccessModel> pubName_userAccessModels = this.getAccessAnalysisDao()
                    .getNumberOfOperationsBySinglePublishAggUser(pubName_publishIds, startTime, endTime,
                            field, order, offset, pageSize);
            // The column groups follow the show flags stored in case 5 of getDataTotal.
            objectMaps = UserAccessModel.objectToMap(pubName_userAccessModels,
                    (Boolean) this.getQueryParams().get("showExport"),
                    (Boolean) this.getQueryParams().get("showPrint"),
                    (Boolean) this.getQueryParams().get("showPublish"),
                    (Boolean) this.getQueryParams().get("showPush"));
            break;
        }
        case 6: {
            List<String> ope_publishIds = (List<String>) this.getQueryParams().get("ope_publishIds");
            String ope_userId = (String) this.getQueryParams().get("ope_userId");
            String ope_operationType = (String) this.getQueryParams().get("ope_operationType");
            List<OperationRecordVo> ope_operationRecordVos = this.getAccessAnalysisDao()
                    .getOperationRecordByUserAndPublish(ope_publishIds, ope_userId, ope_operationType,
                            startTime, endTime, field, order, offset, pageSize);
            objectMaps = OperationRecordVo.objectToMap(ope_operationRecordVos);
            break;
        }
        // Returns null for an unknown type; the batch loop in exportExcel stops on null.
        default:
            break;
        }
        return objectMaps;
    }

    /**
     * Throws when no strategy is registered; callers in the fix methods catch this and log it.
     */
    private ILappStrategy getLappStrategyImpl() {
        lappStrategy = CustomStrategyRegistrar.getStrategy(ILappStrategy.class);
        if (lappStrategy == null) {
            throw new RuntimeException("cannot found the implement of ILappStrategy.");
        }
        return lappStrategy;
    }

    /**
     * Caches only a successful result: when no config has a light-app user id, every call asks the
     * strategy again.
     */
    private PublishLappConfigVO getPublishLappConfigVO() {
        if (initPublishLappConfigVO == null) {
            List<PublishLappConfigVO> publishLappConfigVOs = new ArrayList<PublishLappConfigVO>();
            // An empty list is handed to the strategy, and the loop below reads whatever configs
            // it added; the returned context is stored in lappContext.
            lappContext = getLappStrategyImpl().getLappConext(
                    publishLappConfigVOs, qingContext, dbExcuter, tx, scheduleEngine);
            // The null check keeps the first matching config, so later configs with user ids are
            // ignored.
            for (PublishLappConfigVO publishLappConfigVO : publishLappConfigVOs) {
                if (StringUtils.isNotBlank(publishLappConfigVO.getLappUserId())
                        && initPublishLappConfigVO == null) {
                    initPublishLappConfigVO = publishLappConfigVO;
                }
            }
        }
        return initPublishLappConfigVO;
    }

    /**
     * Called for its side effect of loading lappContext and initPublishLappConfigVO, which are
     * read next.
     */
    private String getAnalysisByPublishIds(List<String> fixPublishIds) throws AbstractQingException {
        getPublishLappConfigVO();
        String lappUserId = null;
        String lappUserType = null;
        // A context user id wins; the cached config is the fallback, and its type is taken
        // together with its id.
        if (lappContext != null && StringUtils.isNotEmpty(lappContext.getLappUserId())) {
            lappUserId = lappContext.getLappUserId();
            lappUserType = lappContext.getLappUserType();
        } else if (initPublishLappConfigVO != null) {
            lappUserId = initPublishLappConfigVO.getLappUserId();
            lappUserType = initPublishLappConfigVO.getLappUserType();
        }

        // Both the user id and the user type must be non-empty before any request is sent.
        if (!(StringUtils.isEmpty(lappUserId) || StringUtils.isEmpty(lappUserType))) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("lappUserId", lappUserId);
            paramMap.put("lappUserType", lappUserType);
            paramMap.put("datacenterUUID", getLappSyncDomain().getSyncedDatacenterUUID());

            Map<String, String> publishIdsParams = new HashMap<String, String>();
            // The publish ids go to the light-app service as one JSON array in a form field, with
            // the user and datacenter values passed separately.
            publishIdsParams.put("publishIds", JsonUtil.encodeToString(fixPublishIds));
            // Returns the raw response body, which the fix methods decode as a JSON map.
            String result = LappHelper.postByForm(LappApiEnum.QING_LOAD_ANALYSIS_BY_ID_URL, null, publishIdsParams, paramMap);
            return result;
        }
        // "{}" decodes to an empty map, which makes the fix methods return without changes.
        return "{}";
    }

    /**
     * Rows that are light-app publishes are collected with their sourceId, and all are looked up
     * in one remote request.
     */
    @SuppressWarnings("unchecked")
    private void fixOperationLappPublish(List<OperationRecordVo> operationRecordVos) {
        if (operationRecordVos == null || !(operationRecordVos.size() > 0)) {
            return;
        }

        // Two lists of equal length are built together, so publish ids and the rows to update stay
        // in step.
        List<String> fixPublishIds = new ArrayList<String>(operationRecordVos.size());
        List<OperationRecordVo> fixOperationRecordVos = new ArrayList<OperationRecordVo>(operationRecordVos.size());
        for (OperationRecordVo operationRecordVo : operationRecordVos) {
            if (operationRecordVo.isLappPublish()) {
                fixPublishIds.add(operationRecordVo.getSourceId());
                fixOperationRecordVos.add(operationRecordVo);
            }
        }

        if (fixPublishIds.size() > 0) {
            try {
                String result = getAnalysisByPublishIds(fixPublishIds);
                // The decode is unchecked: the response is expected to hold a "data" list of maps
                // with string values.
                Map<String, List> resultMap = JsonUtil.decodeFromString(result, Map.class);
                if (resultMap == null || resultMap.isEmpty()) {
                    return;
                }

                // The value under "data" is used without a null check; any failure here lands in
                // the catch below.
                List<Map<String, String>> data = resultMap.get("data");
                for (int i = 0; i < fixOperationRecordVos.size(); i++) {
                    OperationRecordVo operationRecordVo = fixOperationRecordVos.get(i);
                    for (int j = 0; j < data.size(); j++) {
                        Map<String, String> analysisVo = data.get(j);
                        // Each row takes the first data entry with the same publishId; rows with
                        // no match keep their trimmed name and original path.
                        if (analysisVo.get("publishId").equals(operationRecordVo.getSourceId())) {
                            operationRecordVo.setPubName(analysisVo.get("name"));
                            // The path shows the localized light-app label, a full-width colon and
                            // the directory name from the response.
                            String publishPath = Messages.getMLS("lightapp", "移动轻应用",
                                    Messages.ProjectName.MSERVICE_QING) + "：" + analysisVo.get("directoryName");
                            operationRecordVo.setPubPathName(publishPath);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, remote or parsing, is only logged; rows updated before it keep
                // their new values and the export goes on.
                LogUtil.error("向轻应用发送请求失败", e);
            }
        }
    }

    /**
     * Same lookup as fixOperationLappPublish, but grouped rows are matched by getId instead of
     * getSourceId.
     */
    @SuppressWarnings("unchecked")
    private void fixDataLappPublish(List<DataAccessModel> dataAccessModels) {
        if (dataAccessModels == null || !(dataAccessModels.size() > 0)) {
            return;
        }

        List<String> fixPublishIds = new ArrayList<String>(dataAccessModels.size());
        List<DataAccessModel> fixDataRecordVos = new ArrayList<DataAccessModel>(dataAccessModels.size());
        for (DataAccessModel dataAccessModel : dataAccessModels) {
            if (dataAccessModel.isLappPublish()) {
                // For grouped rows, the id itself is the light-app publish id sent to the service.
                fixPublishIds.add(dataAccessModel.getId());
                fixDataRecordVos.add(dataAccessModel);
            }
        }

        if (fixPublishIds.size() > 0) {
            try {
                String result = getAnalysisByPublishIds(fixPublishIds);
                Map<String, List> resultMap = JsonUtil.decodeFromString(result, Map.class);
                if (resultMap == null || resultMap.isEmpty()) {
                    return;
                }

                List<Map<String, String>> data = resultMap.get("data");
                for (int i = 0; i < fixDataRecordVos.size(); i++) {
                    DataAccessModel dataAccessModel = fixDataRecordVos.get(i);
                    for (int j = 0; j < data.size(); j++) {
                        Map<String, String> analysisVo = data.get(j);
                        if (analysisVo.get("publishId").equals(dataAccessModel.getId())) {
                            dataAccessModel.setPubName(analysisVo.get("name"));
                            String publishPath = Messages.getMLS("lightapp", "移动轻应用",
                                    Messages.ProjectName.MSERVICE_QING) + "：" + analysisVo.get("directoryName");
                            dataAccessModel.setPubPathName(publishPath);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.error("向轻应用发送请求失败", e);
            }
        }
    }

    /**
     * Changes the models in place; a null or empty list is left as is.
     */
    private void fixDataLappPublishName(List<DataAccessModel> dataAccessModels) {
        if (dataAccessModels == null || dataAccessModels.isEmpty()) {
            return;
        }

        for (DataAccessModel dataAccessModel : dataAccessModels) {
            if (dataAccessModel.isLappPublish()) {
                // Light-app names lose their last 36 characters; for example, a 40-character name
                // keeps its first 4.
                dataAccessModel.setPubName(dataAccessModel.getPubName().substring(0, dataAccessModel.getPubName().length() - 36));
            }
        }
    }

    /**
     * Same in-place trim as fixDataLappPublishName, for operation records.
     */
    private void fixOperationLappPublishName(List<OperationRecordVo> operationRecordVos) {
        if (operationRecordVos == null || operationRecordVos.isEmpty()) {
            return;
        }

        for (OperationRecordVo operationRecordVo: operationRecordVos) {
            if (operationRecordVo.isLappPublish()) {
                operationRecordVo.setPubName(operationRecordVo.getPubName().substring(0, operationRecordVo.getPubName().length() - 36));
            }
        }
    }

    /**
     * Reports whether the context may view access analysis for appId.
     */
    public boolean checkPermission(String appId) {
        boolean hasPermission = false;
        try {
            // An IntegratedRuntimeException is swallowed, so the method returns false instead of
            // throwing.
            hasPermission = IntegratedHelper.checkAccessAnalysisPermission(qingContext, appId);
        } catch (IntegratedRuntimeException e) {
        }
        // Stays false when the check threw, so a failed check denies permission.
        return hasPermission;
    }
}
