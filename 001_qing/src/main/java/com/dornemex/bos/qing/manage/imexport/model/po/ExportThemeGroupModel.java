/*
 * Holds a theme group's id and name and round-trips them as a versioned Data element with a single
 * Theme child; parseFromZipFile turns a zip entry's bytes into a new instance through fromXml.
 */
package com.dornemex.bos.qing.manage.imexport.model.po;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExportThemeGroupModel {
	
	private String VERSION = "20190525";
	
	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public IXmlElement toXml(){
		IXmlElement xml = XmlUtil.createNode("Data");
		xml.setAttribute("version", VERSION);
		
		IXmlElement node = XmlUtil.createNode("Theme");
		
		// The two attributes are written only together; if either is null, the Theme node is left
		// without attributes.
		if (id != null && name != null) {
			node.setAttribute("id", id);
			node.setAttribute("name", name);
		}
		
		xml.addChild(node);
		return xml;
	}
	
	public void fromXml(IXmlElement xml){
		IXmlElement node = xml.getChild("Theme");
		
		// The version attribute is not checked when reading.
		this.id = node.getAttribute("id");
		this.name = node.getAttribute("name");
	}
	
	public static ExportThemeGroupModel parseFromZipFile(ByteArrayInputStream is) throws XmlParsingException, IOException {
		IXmlElement element = XmlUtil.loadRootElement(is);
		ExportThemeGroupModel themeGroupProperty = new ExportThemeGroupModel();
		themeGroupProperty.fromXml(element);
		return themeGroupProperty;
	}
}
