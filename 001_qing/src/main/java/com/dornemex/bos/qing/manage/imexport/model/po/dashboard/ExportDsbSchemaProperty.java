/*
 * Describes a dashboard's data-schema reference for export: a full path, a referenced target id
 * and a reference list, on top of the inherited uid and type. toXml puts the non-null values as
 * attributes on a schema child of a versioned Data root, and fromXml reads the same attribute
 * names back. The reference list is held in two forms: a prepared string that setReference stores
 * and toXml writes, and a decoded list that fromXml fills and getReference returns.
 */
package com.dornemex.bos.qing.manage.imexport.model.po.dashboard;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class ExportDsbSchemaProperty extends AbstractExportRefProperty {
    private String VERSION = "20190322";

    private String fullPath;

    private String refToId;

    private List<Map<String, String>> referenceList;

    /**
     * Reference list as text that is already serialized; toXml copies it into the referenceList
     * attribute without encoding it again.
     */
    private String refMapList;

    public List<Map<String, String>> getReference() {
        return referenceList;
    }

    public void setReference(String refMapList) {
        this.refMapList = refMapList;
    }

    public String getRefToId() {
        return refToId;
    }

    public void setRefToId(String refToId) {
        this.refToId = refToId;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    @Override
    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode("Data");
        root.setAttribute("version", VERSION);
        IXmlElement schemaElement = XmlUtil.createNode("schema");
        // Only non-null values become attributes, and nameSpace is never written here, so it does
        // not survive a round trip.
        if (fullPath != null) {
            schemaElement.setAttribute("fullPath", fullPath);
        }
        if (refType != null) {
            schemaElement.setAttribute("refType", refType);
        }
        if (uid != null) {
            schemaElement.setAttribute("uid", uid);
        }
        if (null != refToId) {
            schemaElement.setAttribute("refToId", refToId);
        }
        if (refMapList != null) {
            schemaElement.setAttribute("referenceList", refMapList);
        }
        root.addChild(schemaElement);
        return root;
    }

    @Override
    public void fromXml(IXmlElement root) throws ModelParseException {
        IXmlElement schemaElement = root.getChild("schema");
        fullPath = schemaElement.getAttribute("fullPath");
        refType = schemaElement.getAttribute("refType");
        uid = schemaElement.getAttribute("uid");
        refToId = schemaElement.getAttribute("refToId");
        referenceList = JsonUtil.decodeFromString(schemaElement.getAttribute("referenceList"), List.class);
    }
}
