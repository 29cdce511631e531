/*
 * Each constant carries a multi-language directory-description template in which $param marks a
 * slot for a value. The template text is read through getDirDesc, and two more parts are read
 * alongside it through the IOpLogConstant getters: a log scene from SchemeOpLogScene and a
 * parameter description from SchemeOpLogParam. Enum constants are single shared instances, so the
 * setters change state seen by every caller of that constant.
 */
package com.dornemex.bos.qing.schema.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

public enum SchemeOpLog implements IOpLogConstant {

	/**
	 * The default text is empty, so getDirDesc contributes no directory part for this constant.
	 */
	EMPTY_DIR(new MultiLangEnumBridge("emptyDir", "", Messages.ProjectName.QING_THEME)),
	
	CARD_PUBLISH_LOG_DIR(new MultiLangEnumBridge("cardPublishLogDir", "（卡片库：“$param”）", Messages.ProjectName.QING_THEME)),
	
	ANALYSIS_CENTER_PUBLISH_LOG_DIR(new MultiLangEnumBridge("analysisCenterPublishLogDir", "（数据工作台：“$param”）", Messages.ProjectName.QING_THEME)),
	
	APPMENU_PUBLISH_LOG_DIR(new MultiLangEnumBridge("appmenuPublishLogDir", "（应用菜单：“$param”）", Messages.ProjectName.QING_THEME)),
	
	LAPP_PUBLISH_LOG_DIR(new MultiLangEnumBridge("lappPublishLogDir", "（移动轻应用：“$param”）", Messages.ProjectName.QING_THEME)),
	
	THEME_SQUARE_SCHEME(new MultiLangEnumBridge("themeSquareScheme", "（轻分析分类“$param”/业务主题“$param”/数据斗方）", Messages.ProjectName.QING_THEME)),
	
	THEME_ANALYSIS_SCHEME(new MultiLangEnumBridge("themeAnalysisScheme", "（轻分析分类“$param”/业务主题“$param”/数据分析）", Messages.ProjectName.QING_THEME)),

	DATA_ANALYSIS_CENTER_SCHEME(new MultiLangEnumBridge("dataAnalysisCenterScheme", "（数据工作台：“$param”）", Messages.ProjectName.QING_THEME)),
	
	EMBED_DATA_ANALYSIS_SCHEME(new MultiLangEnumBridge("embedDataAnalysisScheme", "（$param/数据分析）", Messages.ProjectName.QING_THEME)),

	EMBED_DATA_SQUARE_SCHEME(new MultiLangEnumBridge("embedDataSquareScheme", "（$param/数据斗方）", Messages.ProjectName.QING_THEME));
	
	private MultiLangEnumBridge dirDesc;
	
	private SchemeOpLogScene logScene;
	
	private SchemeOpLogParam paramsDesc;
	
	SchemeOpLog(MultiLangEnumBridge dirDesc) {
		this.dirDesc = dirDesc;
		// Every constant starts with the one-slot parameter template, so getParamsDesc works
		// without a prior call to setParamsDesc.
		paramsDesc = SchemeOpLogParam.SINGLE_PARAM;
	}

	@Override
	public String getDirDesc() {
		return dirDesc.getMLS();
	}

	public void setLogScene(SchemeOpLogScene logScene) {
		this.logScene = logScene;
	}
	
	@Override
	public String getLogScene() {
		// logScene has no default and stays null until setLogScene is called, so setLogScene must
		// run before this getter.
		return logScene.getValue();
	}

	public void setParamsDesc(SchemeOpLogParam paramsDesc) {
		this.paramsDesc = paramsDesc;
	}

	@Override
	public String getParamsDesc() {
		return paramsDesc.getValue();
	}

}
