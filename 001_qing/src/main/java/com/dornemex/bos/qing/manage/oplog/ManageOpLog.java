/*
 * Operation log constants for directory descriptions, each wrapping a multilanguage text bridge.
 * Both constants start with SINGLE_PARAM as their parameter description and no scene. setLogScene
 * and setParamsDesc change state on a shared enum constant, so every user of that constant sees
 * the change. getLogScene needs setLogScene to have been called first, since logScene starts null.
 */
package com.dornemex.bos.qing.manage.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;
import com.dornemex.bos.qing.oplog.IOpLogConstant;

public enum ManageOpLog implements IOpLogConstant{
	EMPTY_DIR(new MultiLangEnumBridge("emptyDir", "", Messages.ProjectName.QING_THEME)),
	/**
	 * The default text holds one $param placeholder, matching the SINGLE_PARAM description set by
	 * the constructor.
	 */
	QING_ANALYSIS_GROUP_DIR(new MultiLangEnumBridge("qingAnalysisGroupDir",
			"（轻分析分类“$param”）", Messages.ProjectName.QING_THEME));

	private MultiLangEnumBridge dirDesc;
	private ManageOpLogScene logScene;
	private ManageOpLogParam paramsDesc;
	
	private ManageOpLog(MultiLangEnumBridge dirDesc){
		this.dirDesc = dirDesc;
		this.paramsDesc = ManageOpLogParam.SINGLE_PARAM;
	}

	public String getDirDesc() {
		return this.dirDesc.getMLS();
	}

	public void setLogScene(ManageOpLogScene logScene) {
		this.logScene = logScene;
	}

	public String getLogScene() {
		return this.logScene.getValue();
	}

	public void setParamsDesc(ManageOpLogParam paramsDesc) {
		this.paramsDesc = paramsDesc;
	}

	public String getParamsDesc() {
		return this.paramsDesc.getValue();
	}
	
}
