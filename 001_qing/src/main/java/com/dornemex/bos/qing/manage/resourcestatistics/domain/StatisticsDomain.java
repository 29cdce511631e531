/*
 * Serves a resource-statistics screen: paged per-user counts of subjects, dsb, publish and push
 * configurations, per-user detail pages by type, and Excel exports of both. All database access
 * goes through one lazily created StatisticsDao, which is built from the executor, transaction,
 * context and schedule engine given to the constructor. Paged queries turn targetPage and pageSize
 * into an offset through PaginationUtil before they call the dao. Both exports build a file with
 * ExcelExportUtil, split rows into sheets of 300000 that are fetched in chunks of 50000, take the
 * file name from finish, and always pass any exception they hit to close.
 */
package com.dornemex.bos.qing.manage.resourcestatistics.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;
import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.manage.resourcestatistics.dao.StatisticsDao;
import com.dornemex.bos.qing.manage.resourcestatistics.model.ResourceColumnEnum;
import com.dornemex.bos.qing.manage.resourcestatistics.model.ResourceDetailModel;
import com.dornemex.bos.qing.manage.resourcestatistics.model.StatisticsVO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.ExcelExportUtil;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.pagination.PaginationRequestData;
import com.dornemex.bos.qing.util.pagination.PaginationUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

public class StatisticsDomain {

	private QingContext qingContext;
	private IDBExcuter dbExcuter;
	/**
	 * Left null by the constructor; it is set by the first call to getStatisticsDao, so read it
	 * only through that getter.
	 */
	private StatisticsDao statisticsDao;
	private ITransactionManagement tx;
	
	private IScheduleEngine scheduleEngine;
	
	public StatisticsDomain(IDBExcuter dbExcuter,ITransactionManagement tx,QingContext qingContext,IScheduleEngine scheduleEngine){
		this.qingContext = qingContext;
		this.dbExcuter = dbExcuter;
		this.tx = tx;
		this.scheduleEngine = scheduleEngine;
	}
	
	/**
	 * Builds the dao on the first call and returns that same instance on every later call.
	 */
	public StatisticsDao getStatisticsDao(){
		if(statisticsDao == null ){
			statisticsDao = new StatisticsDao(dbExcuter, tx, qingContext,this.scheduleEngine);
		}
		return statisticsDao;
	}

	/**
	 * pageSize and targetPage go through Integer.parseInt, so a missing or non-numeric value
	 * throws NumberFormatException. The result map holds totalRow, currentPage, pageSize and
	 * statisticsVo.
	 */
	public Map<String, Object> queryResourceStatistics(Map<String,String> params) throws AbstractQingIntegratedException, SQLException{
		
		//获取分页相关参数
		Integer pageSize = Integer.parseInt(params.get("pageSize"));
		Integer targetPage = Integer.parseInt(params.get("targetPage"));
		List<String> userIds = JsonUtil.decodeFromStringToList(params.get("userIds"),String.class);
		// When the decoded value is null, sorting falls back to SUBJECTNUM, DESC.
		String field = JsonUtil.decodeFromString(params.get("field"),String.class) == null ? "SUBJECTNUM" : JsonUtil.decodeFromString(params.get("field"),String.class);
		String order = JsonUtil.decodeFromString(params.get("order"),String.class) == null ? "DESC" : JsonUtil.decodeFromString(params.get("order"),String.class);
		
		List<StatisticsVO> statisticsVOS = new ArrayList<StatisticsVO>(10);
		Integer resourceCount = getStatisticsDao().getResourcesCountById(userIds);
	
		// The page and size in the response come from requestData, not from the raw params.
		PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(resourceCount,targetPage,pageSize);
		
		// With a count of zero the list query is skipped, and statisticsVo stays an empty list.
		if (requestData.getTotalRow() > 0){
			// Example: targetPage 3 with pageSize 20 gives offset (3 - 1) * 20 = 40.
			Integer offset = (requestData.getTargetPage() - 1) * requestData.getPageSize();
			statisticsVOS = getStatisticsDao().queryResourcesByUserId(userIds, offset, requestData.getPageSize(), field, order);
		}
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("totalRow", requestData.getTotalRow());
		dataMap.put("currentPage", requestData.getTargetPage());
		dataMap.put("pageSize", requestData.getPageSize());
		dataMap.put("statisticsVo", statisticsVOS);
		
		return dataMap;
	}
	


	
	public String exportExcel(Map<String,String> params) throws AbstractQingIntegratedException, SQLException, IOException{
		List<String> userIds = JsonUtil.decodeFromStringToList(params.get("userIds"),String.class);
		List<String> tableHeads = JsonUtil.decodeFromStringToList(params.get("tableHead"),String.class);
		// headKeyMap maps each column head in tableHead to the key of a row map.
		Map<String,String> headAndFieldMapping = JsonUtil.decodeFromString(params.get("headKeyMap"),Map.class);
		ExcelExportUtil excelExportUtil = new ExcelExportUtil(tableHeads, headAndFieldMapping);
		try{
			// If the file cannot be built, it is closed with that exception and the exception is
			// rethrown; no sheet exists yet.
			excelExportUtil.buildExcelFile();
		}catch(IOException ioe){
			excelExportUtil.close(ioe);
			throw ioe;
		}
		
		Sheet sheet;
		
		// An empty export fails before any sheet is written. The file already exists by then and
		// is closed before the failure is thrown.
		Integer total = getStatisticsDao().getResourcesCountById(userIds);
		if(total == null || total <= 0){
			RuntimeException re = new RuntimeException(Messages.getMLS("dataEmpty", "没有数据可供导出", Messages.ProjectName.QING_THEME));
			excelExportUtil.close(re);
			throw re;
		}
		// Rounds up to whole sheets of 300000 rows. Example: total 650000 gives 2 + 1 = 3 sheets,
		// and the last sheet holds 650000 - 600000 = 50000 rows, which is one chunk.
		int sheetNum = total % 300000 == 0 ? total/300000 : total/300000 + 1;
		// A full sheet is written in 6 chunks of 50000 rows, which is 300000 rows.
		int writeNumPerSheet = 6; // (一次写5W行)
		int writeNumLastSheet = total - (sheetNum-1)*300000;
		int writeNumPerLastSheet = writeNumLastSheet%50000 == 0 ? writeNumLastSheet/50000 : writeNumLastSheet/50000 + 1;
		
		
		Exception e = null;
		String excelFileName;
		// Running sums across every chunk, kept in the same order as totalKeys.
		int[] totalNum = new int[5];
		String[] totalKeys = {"subjectNum", "dsbNum", "publishNum", "pushConfigNum", "total"};
		try{
			for (int i=0; i<sheetNum; i++){
				sheet = excelExportUtil.buildExcelSheet();
				
				int writeNum = i==sheetNum-1? writeNumPerLastSheet : writeNumPerSheet;
				// Only the last sheet ends at total; any earlier sheet ends at its 300000
				// boundary.
				int endEndNum = i==sheetNum-1? total : (i+1)*300000;
				for(int j=0; j<writeNum; j++){
					int startNum = i*300000 + j*50000;
					// Example for total 650000 on the third sheet: startNum 600000, and since this
					// is the only chunk, endNum is 650000.
					int endNum = j==writeNum-1? endEndNum : i*300000 + (j+1)*50000;
					// Each chunk gets its own total row from getObjectMaps. It is folded into a
					// running total, and only the last chunk of the export keeps a total row.
					List<Map<String, String>> objectMaps = getObjectMaps(params, startNum, endNum);
					if (objectMaps == null){
						break;
					}
					// getObjectMaps always appends its totals map last, so this removes that
					// chunk's totals. Its values are replaced by the running sums.
					Map<String, String> chunkTotal = objectMaps.remove(objectMaps.size() - 1);
					for (int k=0; k<totalKeys.length; k++){
						totalNum[k] += Integer.parseInt(chunkTotal.get(totalKeys[k]));
						chunkTotal.put(totalKeys[k], String.valueOf(totalNum[k]));
					}
					// Only the final chunk of the whole export puts the totals row back, so the
					// file ends with one grand-total row.
					if (i==sheetNum-1 && j==writeNum-1){
						objectMaps.add(chunkTotal);
					}
					excelExportUtil.insertExportData(objectMaps, sheet);
				}
			}
			
			excelFileName = excelExportUtil.finish();
		}catch(IOException ioe)
		{
			e = ioe;
			throw ioe;
		}
		catch(RuntimeException ere){
			e = ere;
			throw new IOException(ere);
		}finally{
			// Runs on success with e null, and on failure with the caught exception.
			excelExportUtil.close(e);
		}
		
		return excelFileName;
	}
	
	/**
	 * Fetches endNum - startNum rows starting at offset startNum. When no field is given it sorts
	 * by subjectNum, DESC.
	 */
	public List<Map<String, String>> getObjectMaps(Map<String,String> params, int startNum, int endNum) throws AbstractQingIntegratedException, SQLException{
		List<String> userIds = JsonUtil.decodeFromStringToList(params.get("userIds"),String.class);
		String field = JsonUtil.decodeFromString(params.get("field"),String.class) == null ? "subjectNum" : JsonUtil.decodeFromString(params.get("field"),String.class);
		String order = JsonUtil.decodeFromString(params.get("order"),String.class) == null ? "DESC" : JsonUtil.decodeFromString(params.get("order"),String.class);
		List<StatisticsVO> arrStatisticsVO = getStatisticsDao().queryResourcesByUserId(userIds,startNum, endNum - startNum, field, order);
		
		List<Map<String, String>> dataList = new ArrayList<Map<String, String>>(2);
		int[] totalNum = new int[5];
		// Each row's counts are added into the totals before its map is added to the list.
		for(StatisticsVO statisticsVO : arrStatisticsVO)
		{	
			totalNum[0] += statisticsVO.getSubjectNum();
			totalNum[1] += statisticsVO.getDsbNum();
			totalNum[2] += statisticsVO.getPublishNum();
			totalNum[3] += statisticsVO.getPushConfigNum();
			totalNum[4] += statisticsVO.getTotal();
			dataList.add(statisticsVO.toMap());		
		}
		// The totals row is appended even when the query returns no rows, so the list always has
		// at least one element, all zeros in that case.
		Map<String, String> totalMap = new HashMap<String, String>(5);
		totalMap.put("userAndName", Messages.getMLS("total","合计",Messages.ProjectName.QING_THEME));
		totalMap.put("subjectNum", String.valueOf(totalNum[0]));
		totalMap.put("dsbNum", String.valueOf(totalNum[1]));
		totalMap.put("publishNum", String.valueOf(totalNum[2]));
		totalMap.put("pushConfigNum", String.valueOf(totalNum[3]));
		totalMap.put("total", String.valueOf(totalNum[4]));
		dataList.add(totalMap);
		return dataList;
	}

	/**
	 * An IntegratedRuntimeException from the permission check is swallowed, and the method reports
	 * no permission.
	 */
	public boolean checkPermission(String appId){
		boolean hasPerm = false;
		try {
			hasPerm = IntegratedHelper.checkResourceStatisticsPermission(qingContext,appId);
		} catch (IntegratedRuntimeException e) {
			
		}
		return hasPerm;
	}
	
	/**
	 * The caller passes total instead of having it counted here. PaginationUtil uses it to correct
	 * the page and size, and their offset is passed on to the dao.
	 */
	public List<ResourceDetailModel> querySubjectOrDSBDetail(String userId,String type,Integer targetPage, Integer pageSize,Integer total,
			String field,String order) throws AbstractQingIntegratedException, SQLException{
		PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(total,targetPage,pageSize);
		return getStatisticsDao().querySubjectOrDSBDetail(userId,type,requestData.getOffSet(), requestData.getPageSize(),field,order);
	}
	
	
	public List<ResourceDetailModel> queryPublishDetail(String userId,Integer targetPage, Integer pageSize,Integer total,
			String field,String order) throws AbstractQingIntegratedException, SQLException{
		PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(total,targetPage,pageSize);
		return getStatisticsDao().queryPublishDetail(userId,requestData.getOffSet(), requestData.getPageSize(),field,order);
	}
	
	public List<ResourceDetailModel> queryPushDetail(String userId,Integer targetPage, Integer pageSize,Integer total,
			String field,String order) throws AbstractQingIntegratedException, SQLException{
		PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(total,targetPage,pageSize);
		return getStatisticsDao().queryPushDetail(userId,requestData.getOffSet(), requestData.getPageSize(),field,order);
	}
	
	/**
	 * Unlike the other detail queries, total comes before targetPage in this parameter list.
	 */
	public List<ResourceDetailModel> queryTotalModelDetail(String userId,Integer total,Integer targetPage, Integer pageSize,
			String field,String order) throws AbstractQingIntegratedException, SQLException{
		PaginationRequestData requestData = PaginationUtil.getCorrectRequestData(total,targetPage,pageSize);
		return getStatisticsDao().queryALlTypeDetail(userId,requestData.getOffSet(), requestData.getPageSize(),field,order);
	}
	
	/*
	 * 导出资源详情Dialog中的Excel
	 */
	public String exportDialogExcel(String userId,Integer total,String type, String field,String order,Map<String,String> tableHeadMap) throws IOException, AbstractQingIntegratedException, SQLException{
		// This check runs before any file is created, so nothing needs closing. A null total
		// throws NullPointerException when it is unboxed.
		if(total <= 0){
			throw new RuntimeException(Messages.getMLS("noDataToExport", "没有数据可供导出", Messages.ProjectName.QING_THEME));
		}
		// The column heads are the map's keys, in the map's iteration order, and each key also
		// names its field.
		ExcelExportUtil excelExportUtil = new ExcelExportUtil(new ArrayList<String>(tableHeadMap.keySet()),tableHeadMap);
		try{
			excelExportUtil.buildExcelFile();
		}catch(IOException ioe){
			excelExportUtil.close(ioe);
			throw ioe;
		}
		
		Sheet sheet;
		// The sheets and chunks are split the same way as in exportExcel, but here no totals row
		// is added.
		int sheetNum = total % 300000 == 0 ? total/300000 : total/300000 + 1;
		int writeNumPerSheet = 6; // (一次写5W行)
		int writeNumLastSheet = total - (sheetNum-1)*300000;
		int writeNumPerLastSheet = writeNumLastSheet%50000 == 0 ? writeNumLastSheet/50000 : writeNumLastSheet/50000 + 1;
		
		
		Exception e = null;
		String excelFileName;
		try{
			for (int i=0; i<sheetNum; i++){
				sheet = excelExportUtil.buildExcelSheet();
				
				int writeNum = i==sheetNum-1? writeNumPerLastSheet : writeNumPerSheet;
				int endEndNum = i==sheetNum-1? total : (i+1)*300000;
				for(int j=0; j<writeNum; j++){
					int startNum = i*300000 + j*50000;
					int endNum = j==writeNum-1? endEndNum : i*300000 + (j+1)*50000;
					// Unlike getObjectMaps, the chunk comes back without a totals row and is
					// written to the sheet as it is.
					List<Map<String, String>> objectMaps = getDialogObjectMaps(userId,type,startNum,endNum,field,order);
					if (objectMaps == null){
						break;
					}
					excelExportUtil.insertExportData(objectMaps, sheet);
				}
			}
			
			excelFileName = excelExportUtil.finish();
		}catch(IOException ioe)
		{
			e = ioe;
			throw ioe;
		}
		catch(RuntimeException ere){
			e = ere;
			throw new IOException(ere);
		}finally{
			excelExportUtil.close(e);
		}
		return excelFileName;
	}
	
	/**
	 * type chooses which dao query runs. subject and dsb share one query that receives the type.
	 * Any other type leaves the list empty, so that chunk writes no rows. A null type throws
	 * NullPointerException at equals.
	 */
	private List<Map<String, String>> getDialogObjectMaps(String userId,String type,Integer startNum,Integer endNum,
			String field,String order) throws AbstractQingIntegratedException, SQLException{
		List<ResourceDetailModel> modelList = new ArrayList<ResourceDetailModel>();
		if(type.equals(ResourceColumnEnum.subject.name()) || type.equals(ResourceColumnEnum.dsb.name())){
			modelList = getStatisticsDao().querySubjectOrDSBDetail(userId,type,startNum,endNum - startNum,field,order);
		}else if(type.equals(ResourceColumnEnum.publish.name())){
			modelList = getStatisticsDao().queryPublishDetail(userId,startNum,endNum - startNum,field,order);
		}else if(type.equals(ResourceColumnEnum.pushConfig.name())){
			modelList = getStatisticsDao().queryPushDetail(userId,startNum,endNum - startNum,field,order);
		}else if(type.equals(ResourceColumnEnum.allType.name())){
			modelList = getStatisticsDao().queryALlTypeDetail(userId, startNum, endNum - startNum, field, order);
		}
		
		// Each detail model becomes one row map through toMap, and the rows keep the query's
		// order.
		List<Map<String, String>> modelMapList = new ArrayList<Map<String, String>>(modelList.size());
		for(ResourceDetailModel model : modelList){
			modelMapList.add(model.toMap());
		}
		return modelMapList;
	}
}
