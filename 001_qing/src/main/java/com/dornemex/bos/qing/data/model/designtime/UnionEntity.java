package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity whose rows are the rows of its child entities, one after another, in the union's
 * properties. It is stored as an Entity element with an entityType, holding its children.
 */
public class UnionEntity extends AbstractEntity {

    private EntityType entityType = EntityType.UNION;
    private List<Entity> children = new ArrayList<Entity>();

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    /**
     * The live list.
     */
    public List<Entity> getChildren() {
        return children;
    }

    @Override
    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode(Entity.XML_NODE);
        writeXml(node);
        node.setAttribute("entityType", entityType.name());
        for (Entity child : children) {
            node.addChild(child.toXml());
        }
        return node;
    }

    @Override
    public void fromXml(IXmlElement node) throws ModelParseException {
        readXml(node);
        try {
            entityType = EntityType.valueOf(node.getAttribute("entityType"));
        } catch (RuntimeException e) {
            throw new ModelParseException("Unknown type of union entity " + getName(), e);
        }
        List<Entity> newChildren = new ArrayList<Entity>();
        for (IXmlElement childNode : node.searchChildren(Entity.XML_NODE)) {
            Entity child = new Entity();
            child.fromXml(childNode);
            newChildren.add(child);
        }
        children = newChildren;
    }
}
