/*
 * Describes one exported theme and maps it to and from a versioned Data element with a Theme
 * child. The scalar fields become attributes, the description becomes CDATA text and the related
 * theme list becomes a JSON attribute. parseFromZipFile loads a zip entry through fromXml and
 * falls back to the entry path for a missing name. toExportTheme then copies only the type and
 * name into a view object.
 */
package com.dornemex.bos.qing.manage.imexport.model.po;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;
import com.dornemex.bos.qing.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class ExportThemeModel {
	
	private String VERSION = "20190525";
	
	private String id;

	private String name;
	
	private String description;
	
	private String themeType;
	
	private List<String> dsbRelativeTheme;
	
	private String nameSpace;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThemeType() {
		return themeType;
	}

	public void setThemeType(String themeType) {
		this.themeType = themeType;
	}

	public void setRelativeTheme(List<String> dsbRelativeTheme){
		this.dsbRelativeTheme = dsbRelativeTheme;
	}
	
	public List<String> getRelativeTheme(){
		return this.dsbRelativeTheme;
	}	

	public IXmlElement toXml(){
		IXmlElement xml = XmlUtil.createNode("Data");
		xml.setAttribute("version", VERSION);
		
		IXmlElement node = XmlUtil.createNode("Theme");
		//id为空时，不添加id、name属性。新导入时，重新生成id
		if (id != null && name != null) {
			node.setAttribute("id", id);
			node.setAttribute("name", name);
		}
		
		if(themeType != null){
			node.setAttribute("themeType", themeType);
		}
		
		if(description != null){
			// Written as the node's text, which fromXml reads back with getText.
			XmlUtil.addCdata(node, description);
		}
		if(dsbRelativeTheme != null) {
			node.setAttribute("dsbRelativeTheme", JsonUtil.encodeToString(dsbRelativeTheme));
		}
		if(nameSpace != null){
			node.setAttribute("nameSpace", nameSpace);
		}
		
		xml.addChild(node);
		return xml;
	}
	
	public void fromXml(IXmlElement xml){
		IXmlElement node = xml.getChild("Theme");
		
		this.id = node.getAttribute("id");
		// A fresh random UUID replaces a missing id, so each load of a file without an id produces
		// a different id.
		if(this.id == null){
			this.id = UUID.randomUUID().toString(); 
		}
		this.name = node.getAttribute("name");
		this.themeType = node.getAttribute("themeType");
		
		if(themeType == null){
			// A theme without a stored type is treated as type "0".
			themeType = "0";
		}
		this.description = node.getText();
		String dsbRelativeTheme = node.getAttribute("dsbRelativeTheme");
		// When the attribute is absent, the list field keeps its earlier value, which is null on a
		// new instance.
		if(dsbRelativeTheme != null) {
			this.dsbRelativeTheme = JsonUtil.decodeFromString(dsbRelativeTheme, List.class);
		}
		this.nameSpace = node.getAttribute("nameSpace");
	}
	
	public static ExportThemeModel parseFromZipFile(ByteArrayInputStream is,
			String[] zipEntryPath) throws XmlParsingException, IOException,
			ModelParseException {
		IXmlElement element = XmlUtil.loadRootElement(is);
		ExportThemeModel themeProperty = new ExportThemeModel();
		themeProperty.fromXml(element);
		// The fallback name is the second segment of the entry path, and it is read before the
		// null check, so the array needs at least two elements even when the XML already holds a
		// name.
		String themeName = zipEntryPath[1];
		if(themeProperty.getName() == null){
			themeProperty.setName(themeName);
		}
		return themeProperty;
	}

	public ExportThemeVO toExportTheme() {
		ExportThemeVO exportTheme = new ExportThemeVO();
		exportTheme.setThemeType(themeType);
		exportTheme.setThemeName(name);
		return exportTheme;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	
}
