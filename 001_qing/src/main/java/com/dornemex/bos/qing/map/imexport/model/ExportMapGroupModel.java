/*
 * Serializes a map group's id, name and namespace into a Data element, which carries a fixed
 * version attribute and one mapGroup child, and reads the same three values back from such an
 * element. toXml and fromXml share the node and attribute names, so a change on one side needs the
 * matching change on the other.
 */
package com.dornemex.bos.qing.map.imexport.model;

import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

public class ExportMapGroupModel {

    private String VERSION = "20200427";
    private String id;
    private String name;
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

    public IXmlElement toXml(){
        IXmlElement node = XmlUtil.createNode("Data");
        node.setAttribute("version",VERSION);
        IXmlElement dataNode = XmlUtil.createNode("mapGroup");
        // id and name are written together or not at all: if either one is null, neither attribute
        // appears.
        if (this.id != null && this.name !=null) {
            dataNode.setAttribute("id", this.id);
            dataNode.setAttribute("name", this.name);
        }
        dataNode.setAttribute("nameSpace",NameSpace.getNameSpace(nameSpace).toString());
        node.addChild(dataNode);
        return node;
    }

    public void fromXml(IXmlElement xe){
        IXmlElement mapGroupElement = xe.getChild("mapGroup");
        this.id = mapGroupElement.getAttribute("id");
        this.name = mapGroupElement.getAttribute("name");
        this.nameSpace = NameSpace.valueOf(mapGroupElement.getAttribute("nameSpace")).toString();
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String nameSpace) {
        this.nameSpace = nameSpace;
    }
}
