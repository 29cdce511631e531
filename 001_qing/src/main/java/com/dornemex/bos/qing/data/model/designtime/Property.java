/*
 * Holds one entity field and maps it to and from a Property XML element, with the name, the
 * optional alias and the data type as attributes; toXml and fromXml mirror each other.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

/**
 * A field of an entity: its name in the entity's data, the name shown and its data type.
 */
public class Property {

    public static final String XML_NODE = "Property";

    private String name;
    private String alias;
    private DesigningDataType dataType = DesigningDataType.STRING;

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

    public DesigningDataType getDataType() {
        return dataType;
    }

    public void setDataType(DesigningDataType dataType) {
        this.dataType = dataType;
    }

    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode(XML_NODE);
        node.setAttribute("name", name);
        // A null alias is left out, so only aliases that were set appear in the stored element.
        if (alias != null) {
            node.setAttribute("alias", alias);
        }
        // Written as the enum constant's name, e.g. DATE as "DATE", which is the exact form
        // valueOf expects when reading.
        node.setAttribute("dataType", dataType.name());
        return node;
    }

    public void fromXml(IXmlElement node) throws ModelParseException {
        name = node.getAttribute("name");
        alias = node.getAttribute("alias");
        // valueOf throws for an unknown or missing name; either error becomes a
        // ModelParseException naming the property, read just above, while dataType keeps its
        // earlier value.
        try {
            dataType = DesigningDataType.valueOf(node.getAttribute("dataType"));
        } catch (RuntimeException e) {
            throw new ModelParseException("Unknown data type of property " + name, e);
        }
    }
}
