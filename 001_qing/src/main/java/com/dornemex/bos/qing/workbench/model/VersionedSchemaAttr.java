/*
 * Extends SchemaAttrVO with two mutable values, a generate version number and a selection flag.
 * They default to 0 and false until their setters are called.
 */
package com.dornemex.bos.qing.workbench.model;

import com.dornemex.bos.qing.schema.model.SchemaAttrVO;

/**
 * <br>Description:带版本信息的Schema属性对象
 *
 */
public class VersionedSchemaAttr extends SchemaAttrVO {
	
	private int generateVersion;
	
	/**
	 * 是否被选中
	 */
	private boolean isSelect;

	public int getGenerateVersion() {
		return generateVersion;
	}

	public void setGenerateVersion(int generateVersion) {
		this.generateVersion = generateVersion;
	}

	/**
	 * 是否被选中
	 */
	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * 是否被选中
	 */
	public void setSelect(boolean select) {
		isSelect = select;
	}
}
