/*
 * Exposes access-analysis queries as byte-array responses. Each public method reads string values
 * from a request map, converts them into typed arguments, calls the matching method on one shared
 * AccessAnalysisDomain, and serializes either the result or the caught exception through
 * ResponseUtil. The domain is built lazily from the four injected collaborators, so the setters
 * have to run before the first request reaches getAccessAnalysisDomain. The query methods share
 * one parameter shape: start and end times as epoch-millisecond strings adjusted by timeZone, a
 * sort field and order, and a page number and size. They differ only in which user, spreadsheet or
 * operation-type filters they add.
 */
package com.dornemex.bos.qing.manage.accessanalysis;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.manage.accessanalysis.domain.AccessAnalysisDomain;
import com.dornemex.bos.qing.manage.accessanalysis.model.AccessAnalysisPaginationVo;
import com.dornemex.bos.qing.manage.accessanalysis.model.SelectIdType;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The only state held here is the injected collaborators and the domain built from them; no
 * request data is kept between calls.
 */
public class AccessAnalysisService  implements IDBAccessable, IQingContextable, IScheduleEngineable {

    /**
     * These four collaborators are used only as constructor arguments for the domain; no method in
     * this class calls them directly.
     */
    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;
    private QingContext qingContext;
    private IScheduleEngine scheduleEngine;
    /**
     * Created on the first call to getAccessAnalysisDomain and reused by every later call.
     */
    private AccessAnalysisDomain accessAnalysisDomain;

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    public AccessAnalysisDomain getAccessAnalysisDomain() {
        // The domain receives the field values as they are at this moment. A setter called after
        // the domain exists changes only this class's field, not the domain. If a setter has not
        // run yet, the domain gets null for that collaborator.
        if (this.accessAnalysisDomain == null){
            this.accessAnalysisDomain = new AccessAnalysisDomain(dbExcuter, tx, qingContext, scheduleEngine);
        }
        return accessAnalysisDomain;
    }

    /**
     * 获取所选组织和它的下级组织的已发布电子表格的用户访问量和访问次数
     * @param params 参数
     * @return 已发布电子表格的用户访问量和访问次数的分页数据字节
     */
    public byte[] getNumberOfOperationsByAggUser (Map<String, String> params) {
        // The user-aggregated query: userIds arrives as a JSON array of id strings, and the page
        // holds per-user operation counts. Any parse failure below falls through to the catch
        // block.
        try {
            // 获取参数
            String userIds = params.get("userIds");
            // Decodes the JSON text into a List<String>. How null or malformed text behaves is up
            // to JsonUtil; any exception it throws is turned into an error response by the catch
            // block.
            List<String> userIdList = JsonUtil.decodeFromStringToList(userIds, String.class);// 用户组织集合id
            // 格式化时间范围，同时考虑当前filter定义的时区
            Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("startTime"))));// 时间范围：开始时间
            Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("endTime"))));// 时间范围：结束时间
            // field and order are passed to the domain unchanged; an absent key yields null, and
            // the domain decides what that means.
            String field = params.get("field");// 排序字段
            String order = params.get("order");// 升降序
            // Parsed strictly: for example, "2" and "20" become 2 and 20, while "abc" or a missing
            // key throws NumberFormatException. No range check happens here, so 0 or negative
            // values reach the domain as given.
            Integer targetPage = Integer.parseInt(params.get("targetPage"));// 翻页页数
            Integer pageSize = Integer.parseInt(params.get("pageSize"));// 每一页数据量
            // 查询已发布电子表格的用户访问量和访问次数
            AccessAnalysisPaginationVo accessAnalysisPaginationVo = getAccessAnalysisDomain()
                    .getNumberOfOperationsByAggUser(userIdList, startTime, endTime, field, order, targetPage, pageSize);
            // The pagination object is wrapped as a success payload, and ResponseUtil turns that
            // wrapper into the returned bytes.
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(accessAnalysisPaginationVo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            // Every exception, including the parse errors above, is serialized as an error
            // response instead of propagating to the caller.
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所选用户的已发布电子表格的访问量和访问次数
     * @param params 参数
     * @return 已发布电子表格的访问量和访问次数的分页数据字节
     */
    public byte[] getNumberOfOperationsBySingleUserAggPublish(Map<String, String> params) {
        // Single-user query: userId is a plain string, with no JSON decoding, and the page is
        // aggregated per published spreadsheet.
        try {
            // 获取参数
            String userId = params.get("userId");// 组织对应的用户id
            // 格式化时间范围，同时考虑当前filter定义的时区
            Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("startTime"))));// 时间范围：开始时间
            Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("endTime"))));// 时间范围：结束时间
            String field = params.get("field");// 排序字段
            String order = params.get("order");// 升降序
            Integer targetPage = Integer.parseInt(params.get("targetPage"));// 翻页页数
            Integer pageSize = Integer.parseInt(params.get("pageSize"));// 每一页数据量
            // 查询已发布电子表格的访问量和访问次数
            AccessAnalysisPaginationVo accessAnalysisPaginationVo = getAccessAnalysisDomain()
                    .getNumberOfOperationsBySingleUserAggPublish(userId, startTime, endTime, field, order, targetPage, pageSize);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(accessAnalysisPaginationVo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 求用户精确访问已发布电子表格的动作记录
     * @param params 参数
     * @return 已发布电子表格的动作记录的分页数据字节
     */
    public byte[] getOperationRecordBySingleUserAndOperationType(Map<String, String> params) {
        // Like the single-user query above, but operationType narrows the result to one kind of
        // action. The raw string is passed to the domain as-is.
        try {
            // 获取参数
            String userId = params.get("userId");// 组织对应的用户id
            String operationType = params.get("operationType");// 动作类型
            // 格式化时间范围，同时考虑当前filter定义的时区
            Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("startTime"))));// 时间范围：开始时间
            Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("endTime"))));// 时间范围：结束时间
            String field = params.get("field");// 排序字段
            String order = params.get("order");// 升降序
            Integer targetPage = Integer.parseInt(params.get("targetPage"));// 翻页页数
            Integer pageSize = Integer.parseInt(params.get("pageSize"));// 每一页数据量
            // 查询已发布电子表格的动作记录
            AccessAnalysisPaginationVo accessAnalysisPaginationVo = getAccessAnalysisDomain()
                    .getOperationRecordBySingleUserAndOperationType(userId, operationType, startTime, endTime, field, order, targetPage, pageSize);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(accessAnalysisPaginationVo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所选的模块和模块下子模块或者文件的已发布电子表格的访问量和访问次数
     * @param params 参数
     * @return 已发布电子表格的访问量和访问次数的分页数据字节
     */
    public byte[] getNumberOfOperationsByAggPublish (Map<String, String> params) {
        // selectedValue is decoded as a JSON array of SelectIdType objects, not plain strings. A
        // wrong shape fails inside JsonUtil and becomes an error response.
        try {
            // 获取参数
            String selectedValue = params.get("selectedValue");
            List<SelectIdType> selectedValues = JsonUtil.decodeFromStringToList(selectedValue, SelectIdType.class);
            // 格式化时间范围，同时考虑当前filter定义的时区
            Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("startTime"))));// 时间范围：开始时间
            Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("endTime"))));// 时间范围：结束时间
            String field = params.get("field");// 排序字段
            String order = params.get("order");// 升降序
            Integer targetPage = Integer.parseInt(params.get("targetPage"));// 翻页页数
            Integer pageSize = Integer.parseInt(params.get("pageSize"));// 每一页数据量
            // 查询已发布电子表格的访问量和访问次数
            AccessAnalysisPaginationVo accessAnalysisPaginationVo = getAccessAnalysisDomain()
                    .getNumberOfOperationsByAggPublish(selectedValues, startTime, endTime, field, order, targetPage, pageSize);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(accessAnalysisPaginationVo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所选的已发布电子表格访问的用户和次数
     * @param params 参数
     * @return 已发布电子表格访问的用户和次数的分页数据字节
     */
    public byte[] getNumberOfOperationsBySinglePublishAggUser(Map<String, String> params) {
        // The spreadsheet is identified by both id and pubPath; both are passed through, and
        // either may be null if absent.
        try {
            // 获取参数
            String id = params.get("id");// 电子表格id
            String pubPath = params.get("pubPath");// 电子表格路径
            // 格式化时间范围，同时考虑当前filter定义的时区
            Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("startTime"))));// 时间范围：开始时间
            Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("endTime"))));// 时间范围：结束时间
            String field = params.get("field");// 排序字段
            String order = params.get("order");// 升降序
            Integer targetPage = Integer.parseInt(params.get("targetPage"));// 翻页页数
            Integer pageSize = Integer.parseInt(params.get("pageSize"));// 每一页数据量
            // 查询已发布电子表格访问的用户和次数
            AccessAnalysisPaginationVo accessAnalysisPaginationVo = getAccessAnalysisDomain()
                    .getNumberOfOperationsBySinglePublishAggUser(id, pubPath, startTime, endTime, field, order, targetPage, pageSize);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(accessAnalysisPaginationVo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所选的已发布电子表格操作的记录
     * @param params 参数
     * @return 已发布电子表格操作的记录的分页数据字节
     */
    public byte[] getOperationRecordBySinglePublishAndOperationType(Map<String, String> params) {
        // Combines the spreadsheet pair (id, pubPath) with an operationType filter; the argument
        // order to the domain is id, pubPath, operationType, then the time range.
        try {
            // 获取参数
            String id = params.get("id");// 电子表格id
            String pubPath = params.get("pubPath");// 电子表格路径
            String operationType = params.get("operationType");// 动作类型
            // 格式化时间范围，同时考虑当前filter定义的时区
            Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("startTime"))));// 时间范围：开始时间
            Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("endTime"))));// 时间范围：结束时间
            String field = params.get("field");// 排序字段
            String order = params.get("order");// 升降序
            Integer targetPage = Integer.parseInt(params.get("targetPage"));// 翻页页数
            Integer pageSize = Integer.parseInt(params.get("pageSize"));// 每一页数据量
            // 查询已发布电子表格的操作记录
            AccessAnalysisPaginationVo accessAnalysisPaginationVo = getAccessAnalysisDomain()
                    .getOperationRecordBySinglePublishAndOperationType(id, pubPath, operationType, startTime, endTime, field, order, targetPage, pageSize);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(accessAnalysisPaginationVo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 获取所选电子表格中的用户访问的操作记录
     * @param params 参数
     * @return 访问的操作记录的分页数据字节
     */
    public byte[] getOperationRecordByUserAndPublish(Map<String, String> params) {
        // The narrowest filter: spreadsheet id and pubPath, userId and operationType together.
        // They are passed in that order, ahead of the time range.
        try {
            // 获取参数
            String id = params.get("id");// 电子表格id
            String pubPath = params.get("pubPath");// 电子表格路径
            String userId = params.get("userId");// 用户id
            String operationType = params.get("operationType");// 动作类型
            // 格式化时间范围，同时考虑当前filter定义的时区
            Date startTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("startTime"))));// 时间范围：开始时间
            Date endTime = IntegratedHelper.convertToTimeZoneDate(params.get("timeZone"), new Date(Long.parseLong(params.get("endTime"))));// 时间范围：结束时间
            String field = params.get("field");// 排序字段
            String order = params.get("order");// 升降序
            Integer targetPage = Integer.parseInt(params.get("targetPage"));// 翻页页数
            Integer pageSize = Integer.parseInt(params.get("pageSize"));// 每一页数据量
            // The call takes the same time-range, sort and paging arguments as the other query
            // methods, after the four filter values.
            AccessAnalysisPaginationVo accessAnalysisPaginationVo = getAccessAnalysisDomain()
                    .getOperationRecordByUserAndPublish(id, pubPath, userId, operationType, startTime, endTime, field, order, targetPage, pageSize);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(accessAnalysisPaginationVo);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 导出excel
     * @return 下载文件名
     */
    public byte[] exportExcel(Map<String, String> params) {
        // Unlike the query methods, the whole params map is handed to the domain unparsed, so the
        // domain validates the export inputs. The returned download file name is the success
        // payload.
        try {
            String downLoadFileName = getAccessAnalysisDomain().exportExcel(params);
            ResponseSuccessWrap wrap = new ResponseSuccessWrap(downLoadFileName);
            return ResponseUtil.output(wrap);
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }

    /**
     * 应用使用权限
     * @param params 入参数据
     * @return 是否有应用使用权限
     */
    public byte[] checkPermission(Map<String, String> params) {
        try {
            // Only the appID entry is used. Whatever checkPermission returns is wrapped as the
            // success payload, and a missing appID is passed on as null.
            return ResponseUtil.output(new ResponseSuccessWrap(getAccessAnalysisDomain().checkPermission(params.get("appID"))));
        } catch (Exception e) {
            return ResponseUtil.output(e);
        }
    }
}
