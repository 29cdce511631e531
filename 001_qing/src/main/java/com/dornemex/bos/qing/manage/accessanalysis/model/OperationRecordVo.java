/*
 * Carries one recorded user operation on a published item and flattens a list of them into string
 * maps for export. objectToMap copies each field under its own name, with two exceptions. The
 * numeric operation type becomes a message label, and the operation time is taken from its
 * preformatted string rather than the Long.
 */
package com.dornemex.bos.qing.manage.accessanalysis.model;

import com.dornemex.bos.qing.common.i18n.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationRecordVo {
	
	private String id;
	private String userId;
	private String userName;
	private String sourceId;
	private String operationType;
	/**
	 * Raw time value; the export uses operationTimeFormat instead, so the caller must set that
	 * string for the time to appear.
	 */
	private Long operationTime;
	private String operationTimeFormat;
	private String pageId;
	private String sourceType;
	private String appType;
	private String pubName;
	private String pubPath;
	private String pubPathName;
	private String pubType;
	private String creatorId;
	private String creatorName;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getOperationType() {
		return operationType;
	}
	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}
	public Long getOperationTime() {
		return operationTime;
	}
	public void setOperationTime(Long operationTime) {
		this.operationTime = operationTime;
	}
	public String getOperationTimeFormat() {
		return operationTimeFormat;
	}
	public void setOperationTimeFormat(String operationTimeFormat) {
		this.operationTimeFormat = operationTimeFormat;
	}
	public String getPageId() {
		return pageId;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public String getAppType() {
		return appType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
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

	/**
	 * True only when pubType parses to 2 and pubPath is "lightapp"; pubType must be an integer
	 * string or parseInt throws.
	 */
	public boolean isLappPublish(){
		return Integer.parseInt(pubType) == 2 &&
				"lightapp".equals(pubPath);
	}

	/**
	 * Builds one map per record, in input order; a null or empty list returns null, not an empty
	 * list.
	 */
	public static List<Map<String, String>> objectToMap(List<OperationRecordVo> operationRecordVos) {
		if(operationRecordVos == null || operationRecordVos.size() <= 0){
			return null;
		}

		List<Map<String, String>> objectMaps = new ArrayList<Map<String, String>>(operationRecordVos.size());

		for(OperationRecordVo operationRecordVo : operationRecordVos){
			// Fifteen keys are put into each map, one per field except the raw operation time.
			Map<String, String> objectMap = new HashMap<String, String>(15);

			objectMap.put("id", operationRecordVo.getId());
			objectMap.put("userId", operationRecordVo.getUserId());
			objectMap.put("userName", operationRecordVo.getUserName());
			objectMap.put("sourceId", operationRecordVo.getSourceId());

			// Stays empty for codes that have no case, such as 1 or 6, so those rows export a
			// blank operation type.
			String operationTypeText = "";
			// operationType must be an integer string; null or non-numeric text makes parseInt
			// throw and stops the whole conversion.
			switch (Integer.parseInt(operationRecordVo.getOperationType())) {
				// Each case calls Messages with a key, a Chinese default text and the theme
				// project name; e.g. "3" gives the "print" label.
				case 0:operationTypeText = Messages.getMLS("visit", "查看", Messages.ProjectName.QING_THEME );break;
				case 2:operationTypeText = Messages.getMLS("export", "导出", Messages.ProjectName.QING_THEME);break;
				case 3:operationTypeText = Messages.getMLS("print", "打印", Messages.ProjectName.QING_THEME);break;
				case 4:operationTypeText = Messages.getMLS("publish", "发布", Messages.ProjectName.QING_THEME);break;
				case 5:operationTypeText = Messages.getMLS("pushConfig", "推送配置", Messages.ProjectName.QING_THEME);break;
				default: break;
			}
			objectMap.put("operationType", operationTypeText);
			// The export key operationTime holds the formatted string, never the Long value.
			objectMap.put("operationTime", operationRecordVo.getOperationTimeFormat());
			objectMap.put("pageId", operationRecordVo.getPageId());
			objectMap.put("sourceType", operationRecordVo.getSourceType());
			objectMap.put("appType", operationRecordVo.getAppType());
			objectMap.put("pubName", operationRecordVo.getPubName());
			objectMap.put("pubPath", operationRecordVo.getPubPath());
			objectMap.put("pubPathName", operationRecordVo.getPubPathName());
			// pubType is copied as raw text, unlike operationType, which is replaced by its label.
			objectMap.put("pubType", operationRecordVo.getPubType());
			objectMap.put("creatorId", operationRecordVo.getCreatorId());
			objectMap.put("creatorName", operationRecordVo.getCreatorName());

			objectMaps.add(objectMap);
		}

		return objectMaps;
	}
}
