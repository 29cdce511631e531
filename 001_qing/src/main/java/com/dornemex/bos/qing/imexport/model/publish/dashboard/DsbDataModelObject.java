/*
 * Holds one data model's box file name and uid. It writes them as a Model element, adding a ".dm"
 * suffix to the file name, and reads them back. It also copies the box export file into the zip
 * and deletes that file once export ends.
 */
package com.dornemex.bos.qing.imexport.model.publish.dashboard;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * 仪表盘发布的数据模型对象
 */
public class DsbDataModelObject {
	/**
	 * Base name of the model's export file, also the base of its zip entry and the key
	 * DsbCarryDataInfo uses to skip duplicate exports.
	 */
	private String boxFileName;
	//数据模型uid
	private String refUid;
	
	public String getBoxFileName() {
		return boxFileName;
	}

	public void setBoxFileName(String boxFileName) {
		this.boxFileName = boxFileName;
	}

	public String getRefUid() {
		return refUid;
	}

	public void setRefUid(String refUid) {
		this.refUid = refUid;
	}

	public IXmlElement toXml(String themeId) {
		IXmlElement modelElement = XmlUtil.createNode("Model");

		// The name is written with ".dm" appended, e.g. "m1" becomes "m1.dm", while fromXml stores
		// the attribute exactly as read.
		modelElement.setAttribute("file", getDmFileName(this.boxFileName));
		modelElement.setAttribute("refUid", refUid);
		
		return modelElement;
	}

	public void fromXml(IXmlElement modelElement, String type, String version) throws XmlParsingException,
			IOException, ModelParseException {
		this.boxFileName = modelElement.getAttribute("file");
		this.refUid = modelElement.getAttribute("refUid");
	}

	private String getDmFileName(String dmFileName) {
		return dmFileName + ".dm";
	}

	/**
	 * Reads the export file named by boxFileName and stores it as "model/<boxFileName>.dm".
	 */
	public void exportBoxFile(ZipOutputStream zos) throws IOException {
		// 模型box的写入zip
		String boxFilePath = "model/" + getDmFileName(this.boxFileName);
		ImExportUtil.exportFile(zos, this.boxFileName, boxFilePath);
	}

	public void endCleanFiles() {
		// 删除该模型box的导出临时文件
		ImExportUtil.deleteExportFile(this.boxFileName);
	}

}
