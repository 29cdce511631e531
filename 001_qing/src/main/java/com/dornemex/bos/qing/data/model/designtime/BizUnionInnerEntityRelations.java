package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The joins between the child entities of one business union entity.
 */
public class BizUnionInnerEntityRelations {

    public static final String XML_NODE = "BizUnionInnerEntityRelations";

    private String unionEntity;
    private List<Relation> relations = new ArrayList<Relation>();

    public String getUnionEntity() {
        return unionEntity;
    }

    public void setUnionEntity(String unionEntity) {
        this.unionEntity = unionEntity;
    }

    /**
     * The live list.
     */
    public List<Relation> getRelations() {
        return relations;
    }

    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode(XML_NODE);
        node.setAttribute("unionEntity", unionEntity);
        for (Relation relation : relations) {
            node.addChild(relation.toXml());
        }
        return node;
    }

    public void fromXml(IXmlElement node) {
        unionEntity = node.getAttribute("unionEntity");
        List<Relation> newRelations = new ArrayList<Relation>();
        for (IXmlElement relationNode : node.searchChildren(Relation.XML_NODE)) {
            Relation relation = new Relation();
            relation.fromXml(relationNode);
            newRelations.add(relation);
        }
        relations = newRelations;
    }
}
