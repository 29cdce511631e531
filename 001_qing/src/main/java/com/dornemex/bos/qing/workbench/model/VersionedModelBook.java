/*
 * Pairs a ModelBook with the generate version number it belongs to. Both values are set once in
 * the constructor, and no setter changes them afterwards.
 */
package com.dornemex.bos.qing.workbench.model;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;

/**
 * <br>Description:带版本号的ModelBook
 *
 */
public class VersionedModelBook {
	private int generateVersion;
	private ModelBook modelBook;
	
	/**
	 * 常用构造函数
	 * @param modelBook
	 * @param generateVersion
	 */
	public VersionedModelBook(ModelBook modelBook, int generateVersion) {
		this.modelBook = modelBook;
		this.generateVersion = generateVersion;
	}

	public int getGenerateVersion() {
		return generateVersion;
	}

	public ModelBook getModelBook() {
		return modelBook;
	}
}
