/*
 * Turns resource-statistics requests, each a map of string parameters, into serialized byte
 * responses. Collaborators arrive through setters, and a StatisticsDomain is built from them on
 * first use, so the setters should run before any handler. Every handler follows the same path:
 * read and parse parameters, call the matching domain method, wrap the result in a
 * ResponseSuccessWrap and serialize it with ResponseUtil. Any exception is caught and serialized
 * in place of the result, so a caller gets either outcome as bytes and never a thrown exception.
 */
package com.dornemex.bos.qing.manage.resourcestatistics;

import com.dornemex.bos.qing.behavior.BehaviorAssociate;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.manage.resourcestatistics.domain.StatisticsDomain;
import com.dornemex.bos.qing.manage.resourcestatistics.exception.ResourceStatisticsPermException;
import com.dornemex.bos.qing.manage.resourcestatistics.model.ResourceDetailModel;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schedule.IScheduleEngineable;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class StatisticsService implements IDBAccessable, IQingContextable,
		IScheduleEngineable {

	private IDBExcuter dbExcuter;

	private ITransactionManagement tx;

	private QingContext qingContext;

	private IScheduleEngine scheduleEngine;

	private StatisticsDomain statisticsDomain;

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

	/**
	 * Builds the domain once, from whatever collaborators are set at that moment. Setters called
	 * after the first handler runs do not reach the cached domain.
	 */
	public StatisticsDomain getStatisticsDomain() {
		if (statisticsDomain == null) {
			statisticsDomain = new StatisticsDomain(dbExcuter, tx, qingContext,
					scheduleEngine);
		}
		return statisticsDomain;
	}

	/**
	 * Runs the permission check on the "appID" parameter before any statistics query. When access
	 * is denied, a serialized ResourceStatisticsPermException is returned, not thrown, so it
	 * reaches the caller through the same byte channel as success.
	 */
	@BehaviorAssociate(behavior = true)
	public byte[] queryResourceStatistics(Map<String, String> params) {
		byte[] output = null;
		try {
			boolean permission = getStatisticsDomain().checkPermission(
					params.get("appID"));
			if (permission) {
				Map<String, Object> statisticsVOs = getStatisticsDomain()
						.queryResourceStatistics(params);
				ResponseSuccessWrap wrap = new ResponseSuccessWrap(
						statisticsVOs);
				output = ResponseUtil.output(wrap);
			} else {
				output = ResponseUtil.output(new ResourceStatisticsPermException());
			}
		} catch (Exception e) {
			output = ResponseUtil.output(e);
		}
		return output;
	}

	@BehaviorAssociate(behavior = true)
	public byte[] exportExcel(Map<String, String> params) {
		byte[] output = null;
		try {
			// The success payload is only the file name the domain returns, not the file content.
			String filename = getStatisticsDomain().exportExcel(params);
			output = ResponseUtil.output(new ResponseSuccessWrap(filename));
		} catch (Exception e) {
			output = ResponseUtil.output(e);
		}
		return output;
	}

	public byte[] querySubOrDSB(Map<String, String> params) {
		byte[] output = null;
		try {
			String userId = params.get("userId");
			String type = params.get("type");
			// Integer.parseInt throws NumberFormatException when a paging value is missing (null)
			// or not numeric. For example, targetPage "abc" fails here, and the catch below
			// returns that exception as the response.
			Integer targetPage = Integer.parseInt(params.get("targetPage"));
			Integer pageSize = Integer.parseInt(params.get("pageSize"));
			Integer total = Integer.parseInt(params.get("total"));
			String field = params.get("field");
			String order = params.get("order");
			// The type parameter is passed through to the domain unchanged, which decides what it
			// selects.
			List<ResourceDetailModel> models = getStatisticsDomain()
					.querySubjectOrDSBDetail(userId, type, targetPage, pageSize,
							total, field, order);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(models);
			output = ResponseUtil.output(wrap);
		} catch (Exception e) {
			output = ResponseUtil.output(e);
		}
		return output;
	}

	public byte[] queryPublishDetail(Map<String, String> params) {
		byte[] output = null;
		try {
			String userId = params.get("userId");
			Integer targetPage = Integer.parseInt(params.get("targetPage"));
			Integer pageSize = Integer.parseInt(params.get("pageSize"));
			Integer total = Integer.parseInt(params.get("total"));
			String field = params.get("field");
			String order = params.get("order");
			List<ResourceDetailModel> models = getStatisticsDomain()
					.queryPublishDetail(userId, targetPage, pageSize, total,
							field, order);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(models);
			output = ResponseUtil.output(wrap);
		} catch (Exception e) {
			output = ResponseUtil.output(e);
		}
		return output;
	}

	public byte[] queryPushDetail(Map<String, String> params) {
		byte[] output = null;
		try {
			String userId = params.get("userId");
			Integer targetPage = Integer.parseInt(params.get("targetPage"));
			Integer pageSize = Integer.parseInt(params.get("pageSize"));
			Integer total = Integer.parseInt(params.get("total"));
			String field = params.get("field");
			String order = params.get("order");
			List<ResourceDetailModel> models = getStatisticsDomain()
					.queryPushDetail(userId, targetPage, pageSize, total, field,
							order);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(models);
			output = ResponseUtil.output(wrap);
		} catch (Exception e) {
			output = ResponseUtil.output(e);
		}
		return output;
	}

	public byte[] queryTotalModelDetail(Map<String, String> params) {
		byte[] output = null;
		try {
			String userId = params.get("userId");
			Integer targetPage = Integer.parseInt(params.get("targetPage"));
			Integer pageSize = Integer.parseInt(params.get("pageSize"));
			Integer total = Integer.parseInt(params.get("total"));
			String field = params.get("field");
			String order = params.get("order");
			// The argument order differs from the other detail queries: total comes before
			// targetPage and pageSize.
			List<ResourceDetailModel> models = getStatisticsDomain()
					.queryTotalModelDetail(userId, total, targetPage, pageSize,
							field, order);
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(models);
			output = ResponseUtil.output(wrap);
		} catch (Exception e) {
			output = ResponseUtil.output(e);
		}
		return output;
	}

	public byte[] exportDialogExcel(Map<String, String> params) {
		byte[] output = null;
		try {
			String userId = params.get("userId");
			Integer total = Integer.parseInt(params.get("total"));
			String type = params.get("type");
			String field = params.get("field");
			String order = params.get("order");
			// tableHead must be a JSON object string. It is decoded into a raw Map and assigned to
			// Map<String, String> without checking the value types.
			Map<String, String> tableHead = JsonUtil.decodeFromString(
					params.get("tableHead"), Map.class);
			// Unlike the other export, the domain result is wrapped directly, whatever type it
			// returns.
			ResponseSuccessWrap wrap = new ResponseSuccessWrap(getStatisticsDomain()
					.exportDialogExcel(userId, total, type, field, order,
							tableHead));
			output = ResponseUtil.output(wrap);
		} catch (Exception e) {
			output = ResponseUtil.output(e);
		}
		return output;
	}
}
