package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.exception.ModelParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a subject's model: its name (unique in the box), the name shown and its properties.
 */
public abstract class AbstractEntity {

    private String name;
    private String alias;
    private List<Property> properties = new ArrayList<Property>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * The live list.
     */
    public List<Property> getProperties() {
        return properties;
    }

    /**
     * Whether the entity's data is extracted into a data file. The sources this build reads (the
     * host's business entities and uploaded files) are all extracted; none is queried directly.
     */
    public boolean hasExtractModel() {
        return true;
    }

    /**
     * Whether the entity is queried directly in its database instead of being extracted.
     */
    public boolean hasDirectModel() {
        return !hasExtractModel();
    }

    public abstract IXmlElement toXml();

    public abstract void fromXml(IXmlElement node) throws ModelParseException;

    protected void writeXml(IXmlElement node) {
        node.setAttribute("name", name);
        if (alias != null) {
            node.setAttribute("alias", alias);
        }
        for (Property property : properties) {
            node.addChild(property.toXml());
        }
    }

    protected void readXml(IXmlElement node) throws ModelParseException {
        name = node.getAttribute("name");
        alias = node.getAttribute("alias");
        List<Property> newProperties = new ArrayList<Property>();
        for (IXmlElement propertyNode : node.searchChildren(Property.XML_NODE)) {
            Property property = new Property();
            property.fromXml(propertyNode);
            newProperties.add(property);
        }
        properties = newProperties;
    }
}
