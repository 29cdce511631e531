/*
 * Moves one denied-operation entry between a package's XML and memory. toXml writes a
 * PublishOperAuth element, and fromXml reads its type and noOperAuthValue back.
 */
package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

/**
 * The operations a publish's viewers may not perform, in a package: a PublishOperAuth element
 * with the permission type and its value.
 */
public class PublishOperPermissionsObject {

    private String type;

    private Integer noOperAuthValue;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getNoOperAuthValue() {
        return noOperAuthValue;
    }

    public void setNoOperAuthValue(Integer noOperAuthValue) {
        this.noOperAuthValue = noOperAuthValue;
    }

    public IXmlElement toXml() {
        IXmlElement element = XmlUtil.createNode("PublishOperAuth");
        element.setAttribute("type", type);
        // The attribute is written only when a value is set. fromXml maps a null attribute back to
        // null, so a null value comes through a round trip unchanged.
        if (noOperAuthValue != null) {
            element.setAttribute("noOperAuthValue", String.valueOf(noOperAuthValue));
        }
        return element;
    }

    public void fromXml(IXmlElement element, String exportType, String version) {
        type = element.getAttribute("type");
        String value = element.getAttribute("noOperAuthValue");
        // Integer.valueOf throws NumberFormatException on text that is not a whole number.
        noOperAuthValue = value == null ? null : Integer.valueOf(value);
    }
}
