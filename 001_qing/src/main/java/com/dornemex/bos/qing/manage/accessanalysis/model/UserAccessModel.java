/*
 * Holds one user's access counts and converts a list of them into export maps. Caller-supplied
 * flags decide which count columns show numbers and which show "-".
 */
package com.dornemex.bos.qing.manage.accessanalysis.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户维度统计的model
 * 
 */
public class UserAccessModel extends AccessModel{

	private String userId;
	private String userName;
	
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
	/**
	 * 将各个用来做导出的Model转换成Map
	 */
	public static List<Map<String, String>> objectToMap(List<UserAccessModel> userAccessModels, boolean showExport,
			boolean showPrint, boolean showPublish, boolean showPush) {
		// A null or empty list returns null, not an empty list.
		if(userAccessModels == null || userAccessModels.size() <= 0){
			return null;
		}

		List<Map<String, String>> objectMaps = new ArrayList<Map<String, String>>(userAccessModels.size());

		// The flags apply to every row alike, and visit and total are always shown. E.g.
		// showExport false with showPrint true gives qing_export "-" and qing_print the real
		// count.
		for(UserAccessModel userAccessModel : userAccessModels){
			Map<String, String> objectMap = new HashMap<String, String>(8);
			// userId and userName are copied as they are, so null values stay null in the map.
			objectMap.put("userId", userAccessModel.getUserId());
			objectMap.put("userName", userAccessModel.getUserName());
			objectMap.put("qing_visit", String.valueOf(userAccessModel.getVisit()));
			if (showExport) {
				objectMap.put("qing_export", String.valueOf(userAccessModel.getExport()));
			}else {
				objectMap.put("qing_export", "-");
			}
			if (showPrint) {
				objectMap.put("qing_print", String.valueOf(userAccessModel.getPrint()));
			}else {
				objectMap.put("qing_print", "-");
			}
			if (showPublish) {
				objectMap.put("qing_publish", String.valueOf(userAccessModel.getPublish()));
			}else {
				objectMap.put("qing_publish", "-");
			}
			if (showPush) {
				objectMap.put("qing_push", String.valueOf(userAccessModel.getPush()));
			}else {
				objectMap.put("qing_push", "-");
			}
			objectMap.put("qing_total", String.valueOf(userAccessModel.getTotal()));

			objectMaps.add(objectMap);
		}

		return objectMaps;
	}

}
