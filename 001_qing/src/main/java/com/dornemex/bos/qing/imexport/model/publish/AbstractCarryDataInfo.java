/*
 * Defines what data carried with a publish must do. Each subclass builds an XML element from a
 * given publish record and reads its state back from XML. It also writes its files into a zip
 * stream and cleans those files up afterwards.
 */
package com.dornemex.bos.qing.imexport.model.publish;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.publish.model.PublishPO;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

public abstract class AbstractCarryDataInfo {
	abstract public IXmlElement toXml(PublishPO publishPO);
	
	abstract public void fromXml(IXmlElement carryDataInfoElm, String exporttype, String version) throws ModelParseException, XmlParsingException, IOException;
	
	public abstract void exportFile(String publishId, ZipOutputStream zos) throws IOException;

	public abstract void endCleanFiles();
}
