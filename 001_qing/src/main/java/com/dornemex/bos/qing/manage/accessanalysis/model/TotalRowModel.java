/*
 * Accumulates the counts of many rows into one summary row and exposes it as a map under the same
 * qing_ keys that the per-row exports use.
 */
package com.dornemex.bos.qing.manage.accessanalysis.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalRowModel extends AccessModel{

	/**
	 * Adds onto the current values, so calling it twice with one list doubles every sum; int
	 * addition wraps past Integer.MAX_VALUE.
	 */
	public void addTotal(List<? extends AccessModel> accessModels){
		if(accessModels == null){
			return ;
		}
		
		for(AccessModel accessModel : accessModels){
			int visit = getVisit() + accessModel.getVisit();
			setVisit(visit);
			
			int export = getExport() + accessModel.getExport();
			setExport(export);
			
			int print = getPrint() + accessModel.getPrint();
			setPrint(print);
			
			int publish = getPublish() + accessModel.getPublish();
			setPublish(publish);
			
			int push = getPush() + accessModel.getPush();
			setPush(push);
			
			int total = getTotal() + accessModel.getTotal();
			setTotal(total);
		}
	}
	
	/**
	 * Unlike the per-row maps, this map shows every count; no column becomes "-".
	 */
	public Map<String, String> objectToMap(){
		Map<String, String> objectMap = new HashMap<String, String>();
		
		objectMap.put("qing_visit", String.valueOf(getVisit()));
		objectMap.put("qing_export", String.valueOf(getExport()));
		objectMap.put("qing_print", String.valueOf(getPrint()));
		objectMap.put("qing_publish", String.valueOf(getPublish()));
		objectMap.put("qing_push", String.valueOf(getPush()));
		objectMap.put("qing_total", String.valueOf(getTotal()));
		
		return objectMap;
	}
}
