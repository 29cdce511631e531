/*
 * Holds one field placed in a model and turns it into a Field element and back. toXml writes only
 * the attributes that are set, so each absent one reads back as null.
 */
package com.dornemex.bos.qing.core.model.analysis.common;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

/**
 * A field placed in a model: its name ("table.field"), its role ("dimension" or "measure") and,
 * for a measure, its aggregation; kept as a Field element.
 */
public class AnalyticalField {

    private String name;

    private String role;

    private AggregationType aggregation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public AggregationType getAggregation() {
        return aggregation;
    }

    public void setAggregation(AggregationType aggregation) {
        this.aggregation = aggregation;
    }

    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode("Field");
        XmlUtil.writeAttrWhenExist(node, "name", name);
        XmlUtil.writeAttrWhenExist(node, "role", role);
        // The aggregation is stored by its constant's name, e.g. SUM as "SUM", so renaming an
        // AggregationType constant makes stored fields unreadable.
        XmlUtil.writeAttrWhenExist(node, "aggregation", aggregation == null ? null : aggregation.name());
        return node;
    }

    public static AnalyticalField fromXml(IXmlElement node) {
        AnalyticalField field = new AnalyticalField();
        field.name = node.getAttribute("name");
        field.role = node.getAttribute("role");
        String aggregation = node.getAttribute("aggregation");
        // A name that is not an AggregationType constant, such as "sum" in lower case, makes
        // valueOf throw IllegalArgumentException.
        field.aggregation = aggregation == null ? null : AggregationType.valueOf(aggregation);
        return field;
    }
}
