/*
 * Persisted by constant name; a null or empty stored value reads back as smtp.
 */
package com.dornemex.bos.qing.publish.target.email.model;

import com.dornemex.bos.qing.util.StringUtils;

public enum EmailSendTypeEnum {
	smtp,
	exchange;
	public String toPersistence() {
		return name();
	}

	public static EmailSendTypeEnum fromPersistence(String name) {
		if (StringUtils.isEmpty(name)) {
			return smtp;
		} else {
			return valueOf(name);
		}
	}
}
