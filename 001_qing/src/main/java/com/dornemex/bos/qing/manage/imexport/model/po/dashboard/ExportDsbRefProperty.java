/*
 * Holds a dashboard's reference list, a list of string maps, and round-trips it through XML by
 * storing the whole list as one JSON-encoded attribute on a dashboard child of a versioned Data
 * root. It does not extend AbstractExportRefProperty, so it carries no uid, type or namespace.
 */
package com.dornemex.bos.qing.manage.imexport.model.po.dashboard;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class ExportDsbRefProperty {
    private String VERSION = "20190322";

    private List<Map<String, String>> referenceList;

    public List<Map<String, String>> getReference() {
        return referenceList;
    }

    public void setReference(List<Map<String, String>> referenceList) {
        this.referenceList = referenceList;
    }

    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode("Data");
        root.setAttribute("version", VERSION);
        IXmlElement dsbElement = XmlUtil.createNode("dashboard");
        if (referenceList != null) {
            // The entire list becomes JSON text inside a single attribute, so fromXml has to
            // decode it with the matching JsonUtil call.
            dsbElement.setAttribute("referenceList", JsonUtil.encodeToString(referenceList));
        }
        root.addChild(dsbElement);
        return root;
    }

    public void fromXml(IXmlElement root) throws ModelParseException {
        IXmlElement dsbElement = root.getChild("dashboard");
        // The decode target is the raw List class, so the Map<String, String> element type is not
        // checked at this assignment.
        referenceList = JsonUtil.decodeFromString(dsbElement.getAttribute("referenceList"), List.class);
    }
}
