/*
 * Moves one viewing grant between a package's XML and memory. toXml writes an AuthorizedId element
 * with viewerId and type attributes, and fromXml reads both back.
 */
package com.dornemex.bos.qing.publish.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

/**
 * Who may view a publish, in a package: an AuthorizedId element with the viewer and the kind of
 * viewer.
 */
public class PermissionObject {

    private String viewerId;

    private int type;

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IXmlElement toXml() {
        IXmlElement element = XmlUtil.createNode("AuthorizedId");
        element.setAttribute("viewerId", viewerId);
        // The type is written as decimal text, for example 3 becomes "3", which fromXml parses
        // back to the same int.
        element.setAttribute("type", String.valueOf(type));
        return element;
    }

    public void fromXml(IXmlElement element, String exportType, String version) {
        viewerId = element.getAttribute("viewerId");
        // Integer.parseInt throws NumberFormatException when the type attribute is null or not a
        // whole number, so the grant cannot be read then.
        type = Integer.parseInt(element.getAttribute("type"));
    }
}
