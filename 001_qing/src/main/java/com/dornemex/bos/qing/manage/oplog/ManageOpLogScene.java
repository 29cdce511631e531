/*
 * Scenes an operation log entry can belong to, BIZ_THEME, DASHBOARD and QING_ANALYSIS_GROUP, each
 * holding a multilanguage text that getValue returns through the bridge's getMLS. ManageOpLog
 * reads it in getLogScene.
 */
package com.dornemex.bos.qing.manage.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum ManageOpLogScene {
	BIZ_THEME(new MultiLangEnumBridge("bizTheme",
			"业务主题", Messages.ProjectName.QING_THEME)),
	DASHBOARD(new MultiLangEnumBridge("dashboard", "仪表板",
			Messages.ProjectName.QING_THEME)),
	QING_ANALYSIS_GROUP(new MultiLangEnumBridge("qingAnalysisGroup",
			"轻分析分类", Messages.ProjectName.QING_THEME));

	private MultiLangEnumBridge value;

	private ManageOpLogScene(MultiLangEnumBridge value) {
		this.value = value;
	}

	public String getValue() {
		return this.value.getMLS();
	}
}
