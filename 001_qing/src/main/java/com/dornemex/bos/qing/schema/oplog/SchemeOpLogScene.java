/*
 * Holds the two multi-language scene labels that SchemeOpLog returns from getLogScene after
 * setLogScene has been called.
 */
package com.dornemex.bos.qing.schema.oplog;

import com.dornemex.bos.qing.common.i18n.Messages;
import com.dornemex.bos.qing.common.i18n.model.MultiLangEnumBridge;

public enum SchemeOpLogScene {

	/**
	 * Each constant's default text is resolved to a string through getMLS in getValue.
	 */
	THEME_SCHEME(new MultiLangEnumBridge("themeScheme", "分析方案", Messages.ProjectName.QING_THEME)),
	
	PUBLISH_LOG(new MultiLangEnumBridge("publishLog", "发布记录", Messages.ProjectName.QING_THEME));
	
	private MultiLangEnumBridge value;
	
	SchemeOpLogScene(MultiLangEnumBridge multiLangEnumBridge) {
		this.value = multiLangEnumBridge;
	}

	public String getValue() {
		return value.getMLS();
	}

}
