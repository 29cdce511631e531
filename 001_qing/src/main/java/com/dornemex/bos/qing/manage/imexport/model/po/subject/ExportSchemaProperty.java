/*
 * Describes a theme for export (id, name, default flag and reference list) and converts it to and
 * from XML. toXml adds a Theme child, holding the set values as attributes, to a Data root stamped
 * with a version. fromXml reads the Theme child of such a root back into the fields and decodes
 * the JSON reference list.
 */
package com.dornemex.bos.qing.manage.imexport.model.po.subject;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

public class ExportSchemaProperty {

    /**
     * Version stamp written on the Data root; fromXml does not read it.
     */
    private String VERSION = "20180413";

    /**
     * 主题ID
     */
    private String id;

    // 主题名称
    private String name;

    // 是否是默认的主题
    private String isDefault;

    // 引用关系
    private List<Map<String, String>> referenceList;

    public List<Map<String, String>> getReference() {
        return referenceList;
    }

    public void setReference(List<Map<String, String>> referenceList) {
        this.referenceList = referenceList;
    }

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

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public IXmlElement toXml() {
        IXmlElement xml = XmlUtil.createNode("Data");
        xml.setAttribute("version", VERSION);
        IXmlElement root = XmlUtil.createNode("Theme");
        // id and name are written only as a pair: if either one is null, neither attribute
        // appears, even when the other is set.
        if (id != null && name != null) {
            root.setAttribute("id", id);
            root.setAttribute("name", name);
        }
        // The isDefault field maps to an attribute named default, and fromXml reads that same
        // name.
        if (isDefault != null) {
            root.setAttribute("default", isDefault);
        }
        if (referenceList != null) {
            root.setAttribute("referenceList", JsonUtil.encodeToString(referenceList));
        }
        xml.addChild(root);
        return xml;
    }

    public void fromXml(IXmlElement root) {
        // Expects the Data root built by toXml, not the Theme element itself.
        IXmlElement themeElement = root.getChild("Theme");
        this.id = themeElement.getAttribute("id");
        this.name = themeElement.getAttribute("name");
        this.isDefault = themeElement.getAttribute("default");
        // Reverses the JSON encoding done in toXml; the raw List target leaves the map element
        // type unchecked.
        this.referenceList = JsonUtil.decodeFromString(themeElement.getAttribute("referenceList"), List.class);
    }
}
