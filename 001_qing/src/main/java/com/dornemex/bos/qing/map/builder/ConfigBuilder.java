package com.dornemex.bos.qing.map.builder;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.map.designer.model.DesigntimeMapModel;

/**
 * Builds a map's configuration, which the runtime matches data to: its size and the id and name
 * of each area.
 */
public class ConfigBuilder {

    public static IXmlElement build(DesigntimeMapModel model) {
        IXmlElement root = XmlUtil.createNode("MapConfig");
        root.setAttribute("width", String.valueOf(model.getWidth()));
        root.setAttribute("height", String.valueOf(model.getHeight()));
        for (DesigntimeMapModel.Area area : model.getAreas()) {
            IXmlElement areaNode = XmlUtil.createNode("Area");
            areaNode.setAttribute("id", area.getId());
            XmlUtil.writeAttrWhenExist(areaNode, "name", area.getName());
            root.addChild(areaNode);
        }
        return root;
    }
}
