/*
 * Carries a theme id as a multi-file data object and reports that theme id as its source id.
 */
package com.dornemex.bos.qing.subject.model;

import com.dornemex.bos.qing.preparedata.model.MultiFileDataBO;

public class SubjectDataBO extends MultiFileDataBO {
	/** 主题id */
	private String themeID;
	
	@Override
	public String getSourceId() {
		return this.themeID;
	}
	
	public void setThemeID(String themeID) {
		this.themeID = themeID;
	}

	public String getThemeID() {
		return this.themeID;
	}
	
}
