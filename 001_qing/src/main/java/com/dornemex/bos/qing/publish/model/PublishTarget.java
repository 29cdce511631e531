package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

/**
 * Where a publish goes, in a package: the Target element with the publish target type.
 */
public class PublishTarget {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IXmlElement toXml() {
        IXmlElement targetElement = XmlUtil.createNode("Target");
        targetElement.setAttribute("type", String.valueOf(type));
        return targetElement;
    }

    /**
     * Reads the Target child of the publish element.
     */
    public void fromXml(IXmlElement publishElement) {
        type = Integer.parseInt(publishElement.getChild("Target").getAttribute("type"));
    }
}
