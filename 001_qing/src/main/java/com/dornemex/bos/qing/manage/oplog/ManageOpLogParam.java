/*
 * Parameter patterns for operation log messages, each a multilanguage text. The default holds one
 * $param placeholder for SINGLE_PARAM and DATA_MODELING_PARAM, two for RENAME_PARAM and three for
 * MOVE_PARAM. getValue returns the text from the bridge's getMLS.
 */
package com.dornemex.bos.qing.manage.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum ManageOpLogParam {
	SINGLE_PARAM(new MultiLangEnumBridge("singleParam", "“$param”",
			Messages.ProjectName.QING_THEME)),
	DATA_MODELING_PARAM(new MultiLangEnumBridge("dataModelingParam",
			"“$param”数据准备", Messages.ProjectName.QING_THEME)),
	RENAME_PARAM(new MultiLangEnumBridge("renameParam", "“$param”名称为“$param”",
			Messages.ProjectName.QING_THEME)),
	MOVE_PARAM(new MultiLangEnumBridge("moveParam", "“$param”由“$param”到“$param”",
			Messages.ProjectName.QING_THEME));
	private MultiLangEnumBridge value;

	private ManageOpLogParam(MultiLangEnumBridge value) {
		this.value = value;
	}

	public String getValue() {
		return this.value.getMLS();
	}
}
