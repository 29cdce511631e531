/*
 * Holds the data carried with an embedded publish (a data-fetch part and a cache-policy part) and
 * converts it to and from a CarryDataInfo XML element. toXml adds a child for each part that is
 * set, and fromXml rebuilds the parts from the EmbeddedData and QsInfo children. exportFile and
 * endCleanFiles act only on the cache-policy part, writing its files into the zip and cleaning
 * them up.
 */
package com.dornemex.bos.qing.imexport.model.publish.embedded;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.model.embeddeddata.EmbeddedDataInfo;
import com.dornemex.bos.qing.imexport.model.embeddeddata.EmbeddedDataQsInfo;
import com.dornemex.bos.qing.imexport.model.publish.AbstractCarryDataInfo;
import com.dornemex.bos.qing.publish.model.PublishPO;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public class EmbeddedCarryDataInfo extends AbstractCarryDataInfo {
	/*
		<CarryDataInfo>
			<!-- 取数对象集合 -->
			<EmbeddedData></EmbeddedData>
			
			<!-- 缓存策略 -->
			<QsInfo></QsInfo>  
		</CarryDataInfo>
	 */
	private EmbeddedDataInfo embeddedDataInfo;
	private EmbeddedDataQsInfo embeddedDataQsInfo;

	public EmbeddedDataQsInfo getEmbeddedDataQsInfo() {
		return embeddedDataQsInfo;
	}

	public void setEmbeddedDataQsInfo(EmbeddedDataQsInfo embeddedDataQsInfo) {
		this.embeddedDataQsInfo = embeddedDataQsInfo;
	}
	
	public EmbeddedDataInfo getEmbeddedDataInfo() {
		return embeddedDataInfo;
	}

	public void setEmbeddedDataInfo(EmbeddedDataInfo embeddedDataInfo) {
		this.embeddedDataInfo = embeddedDataInfo;
	}
	
	@Override
	public IXmlElement toXml(PublishPO publishPO) {
		IXmlElement carryDataInfoElement = XmlUtil
				.createNode("CarryDataInfo");

		// Children are added as EmbeddedData first, then QsInfo. A null part is left out, so with
		// both null the result is an empty CarryDataInfo element.
		if (embeddedDataInfo != null) {
			carryDataInfoElement.addChild(embeddedDataInfo.toXml()); 			
		}
		
		if (embeddedDataQsInfo != null) {
			carryDataInfoElement.addChild(embeddedDataQsInfo.toXml());			
		}

		return carryDataInfoElement;
	}

	@Override
	public void fromXml(IXmlElement xml, String type, String version) {
		// The caller passes the parent element, not the CarryDataInfo node itself, so this is the
		// counterpart of the node toXml returns.
		IXmlElement carryDataInfoElement = xml.getChild("CarryDataInfo");
		if (carryDataInfoElement != null) {			
			IXmlElement embeddedDataElement = carryDataInfoElement.getChild("EmbeddedData");
			if (embeddedDataElement != null) {
				// Fields are only assigned, never cleared, so an element that lacks a part leaves
				// any earlier value of that part in place.
				embeddedDataInfo = new EmbeddedDataInfo();
				embeddedDataInfo.fromXml(embeddedDataElement, type, version);
				
				// QsInfo is read only inside the EmbeddedData branch. A CarryDataInfo element that
				// has QsInfo but no EmbeddedData leaves both parts untouched.
				IXmlElement qsInfoElement = carryDataInfoElement.getChild("QsInfo");
				if (qsInfoElement != null) {
					embeddedDataQsInfo = new EmbeddedDataQsInfo();
					embeddedDataQsInfo.fromXml(qsInfoElement, type, version);						
				}
			}
		}
	}

	@Override
	public void exportFile(String publishId, ZipOutputStream zos)
			throws IOException {
		// The publishId argument is not passed on, and the data-fetch part writes no files here.
		if (embeddedDataQsInfo != null) {
			embeddedDataQsInfo.exportFile(zos);
		}
	}

	@Override
	public void endCleanFiles() {
		if (embeddedDataQsInfo != null) {
			embeddedDataQsInfo.endCleanFiles();
		}
	}
}
