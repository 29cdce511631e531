/*
 * Carries the entity name of published carry data and maps it to a single carryData XML element,
 * without the Data wrapper or version used by the other classes. Both methods are final, so
 * subclasses cannot change this format.
 */
package com.dornemex.bos.qing.manage.imexport.model.po.subject;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

public class ExportPublishQsFileProperty {

	private String entityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public final IXmlElement toXml(){
		IXmlElement carryDataElement = XmlUtil.createNode("carryData");
		if (entityName != null) {
			carryDataElement.setAttribute("entityName", entityName);
		}
		return carryDataElement;
	}
	
	/**
	 * Takes the carryData element itself, the same node that toXml returns, not a parent of it.
	 */
	public final void fromXml(IXmlElement carryDataElement){
		this.entityName = carryDataElement.getAttribute("entityName");
	}
}
