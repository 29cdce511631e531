package com.dornemex.bos.qing.imexport.model.po;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

/**
 * The property file of a publish in a theme package: a Data element whose publish child carries
 * the publish's id and name, and the subclass's attributes.
 */
public abstract class AbstractPublishModel {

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

    public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("Data");
        IXmlElement node = XmlUtil.createNode("publish");
        if (id != null) {
            node.setAttribute("id", id);
        }
        if (name != null) {
            node.setAttribute("name", name);
        }
        xml.addChild(node);
        return xml;
    }

    public void fromXml(IXmlElement xml) {
        IXmlElement node = xml.getChild("publish");
        id = node.getAttribute("id");
        name = node.getAttribute("name");
    }
}
