/*
 * Holds multi-language templates that describe an operation's parameters, where each $param marks
 * one value slot; SchemeOpLog returns one of them from getParamsDesc.
 */
package com.dornemex.bos.qing.schema.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum SchemeOpLogParam {

	SINGLE_PARAM(new MultiLangEnumBridge("singleParam", "“$param”", Messages.ProjectName.QING_THEME)), 
	
	/**
	 * This template and RENAME_PARAM each have two $param slots, while SINGLE_PARAM has one.
	 */
	PUBLISH_SCHEMA_PARAM(new MultiLangEnumBridge("publishSchemaParam", "“$param”的发布方案“$param”", Messages.ProjectName.QING_THEME)), // 子方案名称
	
	RENAME_PARAM(new MultiLangEnumBridge("renameParam", "“$param”名称为“$param”", Messages.ProjectName.QING_THEME));
	
	private MultiLangEnumBridge value;
	
	SchemeOpLogParam(MultiLangEnumBridge multiLangEnumBridge) {
		this.value = multiLangEnumBridge;
	}

	public String getValue() {
		return value.getMLS();
	}

}
