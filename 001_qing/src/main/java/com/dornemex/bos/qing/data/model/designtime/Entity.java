package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

/**
 * An entity read from one source: the source's name in the box and the entity's number in that
 * source (e.g. the host's form number).
 */
public class Entity extends AbstractEntity {

    public static final String XML_NODE = "Entity";

    private String source;
    private String entityNumber;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * Source name and entity number, e.g. "erp/sal_order", as messages name the entity.
     */
    public String getEntityFullPath() {
        return source + "/" + entityNumber;
    }

    @Override
    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode(XML_NODE);
        writeXml(node);
        node.setAttribute("source", source);
        node.setAttribute("entityNumber", entityNumber);
        return node;
    }

    @Override
    public void fromXml(IXmlElement node) throws ModelParseException {
        readXml(node);
        source = node.getAttribute("source");
        entityNumber = node.getAttribute("entityNumber");
    }
}
