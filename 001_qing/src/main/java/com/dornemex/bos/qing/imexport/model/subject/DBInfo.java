/*
 * Holds a data source's id with its database type and version, and writes and reads the type and
 * version as CDATA child elements of a dbInfo node. toXml does not write sourceId, and fromXml
 * leaves it as it was.
 */
package com.dornemex.bos.qing.imexport.model.subject;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

/**
 * 
 * <pre> 
 * Description: 数据源的数据库类型和数据库版本
 * </pre>
 */
public class DBInfo {
	private String sourceId; //对应数据源的id
	private String dbType;
	private String dbVersion;
	
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getDbType() {
		return dbType;
	}
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}
	public String getDbVersion() {
		return dbVersion;
	}
	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}
	
	public IXmlElement toXml() {
		IXmlElement node = XmlUtil.createNode("dbInfo");
		IXmlElement dbTypeElement = XmlUtil.createNode("dbType");
		dbTypeElement.addCData(dbType);
		node.addChild(dbTypeElement);
		
		IXmlElement dbVersionElement = XmlUtil.createNode("dbVersion");
		dbVersionElement.addCData(dbVersion);
		node.addChild(dbVersionElement);
		return node;
	}
	
	public void fromXml(IXmlElement xml) throws ModelParseException{
		// Takes the element that contains dbInfo, not the dbInfo node that toXml returns; dbInfo,
		// dbType and dbVersion are read with no null checks, so all three must be present.
		IXmlElement node = xml.getChild("dbInfo");
		this.dbType = node.getChild("dbType").getText();
		this.dbVersion = node.getChild("dbVersion").getText();
	}
}
