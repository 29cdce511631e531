/*
 * Holds one join as four strings, the entity and property name at each end, and maps them to and
 * from a Relation XML element with one attribute each. Nothing here checks that the named entities
 * or properties exist in any box.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

/**
 * A join between two entities of a box: a property of one equals a property of the other.
 */
public class Relation {

    public static final String XML_NODE = "Relation";

    /**
     * Each end is a pair of names, e.g. fromEntity "order" with fromProperty "id"; both halves
     * together name one field.
     */
    private String fromEntity;
    private String fromProperty;
    private String toEntity;
    private String toProperty;

    public String getFromEntity() {
        return fromEntity;
    }

    public void setFromEntity(String fromEntity) {
        this.fromEntity = fromEntity;
    }

    public String getFromProperty() {
        return fromProperty;
    }

    public void setFromProperty(String fromProperty) {
        this.fromProperty = fromProperty;
    }

    public String getToEntity() {
        return toEntity;
    }

    public void setToEntity(String toEntity) {
        this.toEntity = toEntity;
    }

    public String getToProperty() {
        return toProperty;
    }

    public void setToProperty(String toProperty) {
        this.toProperty = toProperty;
    }

    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode(XML_NODE);
        // All four attributes are written with no null check, unlike a property's optional alias.
        node.setAttribute("fromEntity", fromEntity);
        node.setAttribute("fromProperty", fromProperty);
        node.setAttribute("toEntity", toEntity);
        node.setAttribute("toProperty", toProperty);
        return node;
    }

    public void fromXml(IXmlElement node) {
        // Each field is overwritten from its attribute with no check, so an element missing one
        // gives that field whatever getAttribute returns for it.
        fromEntity = node.getAttribute("fromEntity");
        fromProperty = node.getAttribute("fromProperty");
        toEntity = node.getAttribute("toEntity");
        toProperty = node.getAttribute("toProperty");
    }
}
