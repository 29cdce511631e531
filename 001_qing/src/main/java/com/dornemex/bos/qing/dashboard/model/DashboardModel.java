package com.dornemex.bos.qing.dashboard.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

/**
 * A dashboard, kept as the XML document it is stored in.
 */
public class DashboardModel {

    private IXmlElement content = XmlUtil.createNode("Dashboard");

    public void fromXml(IXmlElement node) {
        content = node;
    }

    public IXmlElement toXml() {
        return content;
    }
}
