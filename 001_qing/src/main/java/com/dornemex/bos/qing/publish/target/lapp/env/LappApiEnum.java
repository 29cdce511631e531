/*
 * Names each lightweight-app service endpoint by a relative path with no leading slash.
 * LappPrivateEnv prepends a slash and Base64-encodes the result into the serviceType parameter, so
 * editing a string here changes which service a request reaches.
 */
package com.dornemex.bos.qing.publish.target.lapp.env;

public enum LappApiEnum {

	QING_SCHEDULE_PUSH_DELETE_ANALYSIS_URL("lappAnalysisMgr/deleteAnalysisAndShareById"),
	QING_SCHEDULE_PUSH_DELETE_ANALYSISLIST_URL("lappAnalysisMgr/deleteAnalysisAndShare"),
	QING_SCHEDULE_PUSH_SAVE_ANALYSIS_URL("lappAnalysisMgr/saveOrUpdateLappAnalysis"),
	QING_SCHEDULE_PUSH_ADD_SHARE_URL("sharing/add"),
	QING_SCHEDULE_PUSH_SAVE_ANALYSIS_LIST_URL("lappAnalysisMgr/saveLappAnalysisList"),
	QING_CHECK_ANALYSIS_NAME_LIST_DUPLICATE_URL("lappAnalysisMgr/isNameListDuplicate"),
    QING_GET_LAPP_LOAD_ANALYSIS_URL("lappAnalysisMgr/loadOwnByPublishIds"),
    QIMG_GET_LAPP_ROLL_BACK_URL("lappAnalysisMgr/rollBack"),
    QIMG_GET_LAPP_DELETE_LARGE_THUMB_URL("lappAnalysisMgr/deleteLargeThumb"),
    QING_LAPP_UPDATE_URL("lappAnalysisMgr/updateThumbnail"),
    
    QING_LAPP_UPLOAD_URL("image/uploadImage"),
    QING_LAPP_DOWMLOAD_URL("image/downloadImage"),
	QING_LOAD_ANALYSIS_BY_ID_URL("lappAnalysisMgr/getAnalysisInfosByPublishIds")
	;
	
	/**
	 * Assigned only in the constructor; there is no setter.
	 */
	private String lappApi;
	
	private LappApiEnum(String lappApi) {
		this.lappApi = lappApi;
	}
	
	public String getLappApi(){
		return this.lappApi;
	}
	
}
