/*
 * Describes one published item with its access counts and turns a list of them into string maps
 * for export. objectToMap reads the inherited counts and decides which counts appear and which
 * become "-". It does this with isNotLapp, isNotDashboard and isNotTimedPush, together with the
 * preset user id. The predicates parse pubType as an integer on each call, so pubType must hold
 * digits.
 */
package com.dornemex.bos.qing.manage.accessanalysis.model;

import com.dornemex.bos.qing.util.IntegratedHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataAccessModel extends AccessModel{

	private String id;
	private String pubName;
	private String pubPath;
	private String pubPathName;
	private String pubType;
	private Long createTime;
	private String createTimeFormat;
	private String creatorId;
	private String creatorName;
	private String sourceType;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPubName() {
		return pubName;
	}

	public void setPubName(String pubName) {
		this.pubName = pubName;
	}

	public String getPubPath() {
		return pubPath;
	}

	public void setPubPath(String pubPath) {
		this.pubPath = pubPath;
	}

	public String getPubPathName() {
		return pubPathName;
	}

	public void setPubPathName(String pubPathName) {
		this.pubPathName = pubPathName;
	}

	public String getPubType() {
		return pubType;
	}

	public void setPubType(String pubType) {
		this.pubType = pubType;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getCreateTimeFormat() {
		return createTimeFormat;
	}

	public void setCreateTimeFormat(String createTimeFormat) {
		this.createTimeFormat = createTimeFormat;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}
	
	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}


	/**
	 * Returns one map per model, in input order, keyed for export columns; a null or empty list
	 * yields null rather than an empty list.
	 */
	public static List<Map<String, String>> objectToMap(List<DataAccessModel> dataAccessModels) {
		if(dataAccessModels == null || dataAccessModels.size() <= 0){
			return null;
		}

		// Fetched once before the loop; items created by this user show "-" for publish and push.
		String presetUserId = IntegratedHelper.getPresetUserId();

		List<Map<String, String>> objectMaps = new ArrayList<Map<String, String>>(dataAccessModels.size());

		for(DataAccessModel dataAccessModel : dataAccessModels){
			Map<String, String> objectMap = new HashMap<String, String>(8);
			objectMap.put("pubName", dataAccessModel.getPubName());
			objectMap.put("pubPathName", dataAccessModel.getPubPathName());
			objectMap.put("createTime", dataAccessModel.getCreateTimeFormat());
			objectMap.put("creatorName", dataAccessModel.getCreatorName());
			objectMap.put("qing_visit", String.valueOf(dataAccessModel.getVisit()));
			// Export and print show only for items that are not pubType 2 and not dashboards; e.g.
			// pubType "1" with sourceType "report" shows the real export count.
			if (dataAccessModel.isNotLapp() && dataAccessModel.isNotDashboard()) {
				objectMap.put("qing_export", String.valueOf(dataAccessModel.getExport()));
			}else {
				objectMap.put("qing_export", "-");
			}
			if (dataAccessModel.isNotLapp() && dataAccessModel.isNotDashboard()) {
				objectMap.put("qing_print", String.valueOf(dataAccessModel.getPrint()));
			}else {
				objectMap.put("qing_print", "-");
			}
			// Publish and push need more checks: pubType "6" fails isNotTimedPush, so a type-6
			// report shows its export and print counts but "-" for publish and push.
			if (dataAccessModel.isNotLapp() && dataAccessModel.isNotTimedPush() && !dataAccessModel.getCreatorId().equals(presetUserId) && dataAccessModel.isNotDashboard()) {
				objectMap.put("qing_publish", String.valueOf(dataAccessModel.getPublish()));
			}else {
				objectMap.put("qing_publish", "-");
			}
			if (dataAccessModel.isNotLapp() && dataAccessModel.isNotTimedPush() && !dataAccessModel.getCreatorId().equals(presetUserId) && dataAccessModel.isNotDashboard()) {
				objectMap.put("qing_push", String.valueOf(dataAccessModel.getPush()));
			}else {
				objectMap.put("qing_push", "-");
			}
			objectMap.put("qing_total", String.valueOf(dataAccessModel.getTotal()));

			objectMaps.add(objectMap);
		}

		return objectMaps;
	}

	/**
	 * 判断不是轻应用
	 */
	public boolean isNotLapp(){
		// pubType "2" yields false and any other integer yields true; a non-numeric value makes
		// parseInt throw.
		return !(2 == Integer.parseInt(pubType));
	}

	public boolean isNotDashboard(){
		return !"dashboard".equals(sourceType);
	}

	public boolean isNotTimedPush(){
		// False for pubType 6, and false for pubType 2 unless pubPath is "lightapp"; e.g. type 2
		// with path "lightapp" returns true.
		return !((6 == Integer.parseInt(pubType)) || (2 == Integer.parseInt(pubType) && !"lightapp".equals(pubPath)));
	}

	/**
	 * True only for pubType 2 with pubPath "lightapp", the one type-2 case that isNotTimedPush
	 * lets through.
	 */
	public boolean isLappPublish(){
		return (2 == Integer.parseInt(pubType)) && ("lightapp".equals(pubPath));
	}
}
