/*
 * Holds a published schema's name, business tag, integer source and reference list, and converts
 * them to and from XML. toXml nests a publishSchema element under a Data root that carries no
 * version attribute. fromXml reads the same attributes back from that child, parsing source into
 * an int and decoding the JSON reference list.
 */
package com.dornemex.bos.qing.manage.imexport.model.po.subject;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class ExportPublishSchemaProperty {
	
	private String schemaName;
	
	private String bizTag;
	
	/**
	 * Numeric source code, stored in the XML as a decimal string attribute.
	 */
	private int source;

    /**
     * 引用关系
     */
    private List<Map<String, String>> referenceList;

    public List<Map<String, String>> getReference() {
        return referenceList;
    }

    public void setReference(List<Map<String, String>> referenceList) {
        this.referenceList = referenceList;
    }
	
	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getBizTag() {
		return bizTag;
	}

	public void setBizTag(String bizTag) {
		this.bizTag = bizTag;
	}

	public int getSource() {
		return source;
	}
	
	public void setSource(int source) {
		this.source = source;
	}

    public IXmlElement toXml(){
    	IXmlElement xml = XmlUtil.createNode("Data");
		IXmlElement root = XmlUtil.createNode("publishSchema");
		if (schemaName != null) {
			root.setAttribute("schemaName", schemaName);
		}
		if (bizTag != null) {
			root.setAttribute("bizTag", bizTag);
		}
		if (String.valueOf(source) != null) {
		    // source is a primitive int, so it is written on every call as decimal text; a source
		    // that was never set is written as "0".
		    root.setAttribute("source", String.valueOf(source));
        }
        if (referenceList != null) {
            root.setAttribute("referenceList", JsonUtil.encodeToString(referenceList));
        }
		xml.addChild(root);
		return xml;
	}
	
	public final void fromXml(IXmlElement root){
		IXmlElement publishSchpElement = root.getChild("publishSchema");
		this.schemaName = publishSchpElement.getAttribute("schemaName");
		this.bizTag = publishSchpElement.getAttribute("bizTag");
		// parseInt throws NumberFormatException when the source attribute text is not a decimal
		// integer, so the read fails instead of falling back to a default.
		this.source = Integer.parseInt(publishSchpElement.getAttribute("source"));
        // Reverses the JSON encoding done in toXml; the raw List target leaves the map element
        // type unchecked.
        this.referenceList = JsonUtil.decodeFromString(publishSchpElement.getAttribute("referenceList"), List.class);
	}
	
}
