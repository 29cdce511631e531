/*
 * Holds a schema id as reference extension data and round-trips it through XML. toXml writes an
 * Extend root stamped with the fixed VERSION and containing a Schema child. fromXml first checks
 * that version and then reads the id back. Because the check runs before any field is touched, a
 * rejected element leaves schemaId unchanged.
 */
package com.dornemex.bos.qing.workbench.model;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.workbench.exception.PersistentRefExtParseException;

/**
 * DataItem的扩展信息
 *
 */
public class QingReferenceExt {

    private final static String VERSION = "20240401";
    private String schemaId;

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public IXmlElement toXml(){
       IXmlElement root = XmlUtil.createNode("Extend");
       root.setAttribute("version",VERSION);
       IXmlElement schemaNode = XmlUtil.createNode("Schema");
       XmlUtil.writeAttrWhenExist(schemaNode,"schemaId",schemaId);
       root.addChild(schemaNode);
       return root;
    }

    public void fromXml(IXmlElement root) throws AbstractQingException {
        checkVersion(root);
        IXmlElement schemaNode = XmlUtil.getChild(root,"Schema");
        // A missing Schema child is accepted and keeps the current schemaId.
        if(schemaNode != null){
           this.schemaId = XmlUtil.readAttrWhenExist(schemaNode,"schemaId");
        }
    }

    private void checkVersion(IXmlElement root) throws PersistentRefExtParseException {
        String version;
        try {
            version = XmlUtil.readAttrNotNull(root,"version");
        } catch (XmlUtil.NullException e) {
            throw new PersistentRefExtParseException(e);
        }
        // An exact string match is required, so any other version, older or newer, is rejected
        // with its value in the message.
        if(!version.equals(VERSION)){
            throw new PersistentRefExtParseException("Invalid version: " + version);
        }
    }
}
