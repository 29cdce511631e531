/*
 * Extends the map value object with export-only fields and converts a map to and from a Data
 * element holding one map child. toXml writes each optional field as an attribute only when it is
 * non-null, always writes both namespaces, and puts the description into CDATA text. fromXml reads
 * the values back through the MapVO setters and depends on that export format: the description
 * falls back to element text, and mapType is parsed only when present.
 */
package com.dornemex.bos.qing.map.imexport.model;

import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.map.model.MapType;
import com.dornemex.bos.qing.map.model.MapVO;

public class ExportMapModel extends MapVO {

    private String VERSION = "20200427";


    private String mapFloderUuid;

    private String strategy;

    private String mapGroupNameSpace;

    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode("Data");
        node.setAttribute("version",VERSION);
        IXmlElement dataNode = XmlUtil.createNode("map");
        if (getMapId() != null) {
            dataNode.setAttribute("mapId", getMapId());
        }
        if (getMapName() != null) {
            dataNode.setAttribute("mapName", getMapName());
        }
        if (getMapDescription() != null) {
            // The description goes in as CDATA text rather than as an attribute, which is why
            // fromXml falls back to getText when there is no mapDesc attribute.
            XmlUtil.addCdata(dataNode, getMapDescription());
        }

        // Written unconditionally, unlike the optional fields above, so fromXml always finds a
        // value to pass to NameSpace.valueOf.
        dataNode.setAttribute("nameSpace",NameSpace.getNameSpace(getNameSpace()).toString());

        if (getMapType() != null) {
            dataNode.setAttribute("mapType",getMapType().toString());
        }
        if (getVersion() != null) {
            dataNode.setAttribute("version",getVersion());
        }
        if (getMapGroupName() != null) {
            dataNode.setAttribute("mapGroupName", getMapGroupName());
        }
        if (getMapGroupId() != null) {
            dataNode.setAttribute("mapGroupId",getMapGroupId());
        }
        if (getMapFloderUuid() != null) {
            dataNode.setAttribute("mapFloderUuid",getMapFloderUuid());
        }
        if (getCreateDate() != null) {
            dataNode.setAttribute("createDate",getCreateDate());
        }
        // mapGroupNameSpace is always written and read back by fromXml, but strategy is
        // never written, so it keeps its previous value after an import.
        dataNode.setAttribute("mapGroupNameSpace",NameSpace.getNameSpace(mapGroupNameSpace).toString());
        node.addChild(dataNode);
        return node;
    }

    public void fromXml(IXmlElement xe) {
        IXmlElement mapElement = xe.getChild("map");
        setMapId(mapElement.getAttribute("mapId"));
        setMapName(mapElement.getAttribute("mapName"));
        // A mapDesc attribute takes precedence. toXml never writes one, so for output it produced
        // the description comes from the element's CDATA text.
        String mapDesc = mapElement.getAttribute("mapDesc");
        if (mapDesc == null) {
            mapDesc = mapElement.getText();
        }
        setMapDescription(mapDesc);
        setMapGroupName(mapElement.getAttribute("mapGroupName"));
        // mapType is written only when set, so it is parsed only when present and must then be a
        // value MapType.valueOf accepts.
        String mapType = mapElement.getAttribute("mapType");
        setMapType(mapType == null ? null : MapType.valueOf(mapType));
        setVersion(mapElement.getAttribute("version"));
        // The attribute is converted through NameSpace.valueOf and stored as that result's string
        // form, unlike mapGroupNameSpace below, which is stored exactly as read.
        setNameSpace(NameSpace.valueOf(mapElement.getAttribute("nameSpace")).toString());
        setMapFloderUuid(mapElement.getAttribute("mapFloderUuid"));
        setMapGroupId(mapElement.getAttribute("mapGroupId"));
        setCreateDate(mapElement.getAttribute("createDate"));
        setMapGroupNameSpace(mapElement.getAttribute("mapGroupNameSpace"));
    }

    public String getMapFloderUuid() {
        return mapFloderUuid;
    }

    public void setMapFloderUuid(String mapFloderUuid) {
        this.mapFloderUuid = mapFloderUuid;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getMapGroupNameSpace() {
        return mapGroupNameSpace;
    }

    public void setMapGroupNameSpace(String mapGroupNameSpace) {
        this.mapGroupNameSpace = mapGroupNameSpace;
    }

    /**
     * Joins group name and map name with a slash, e.g. group "Regions" and map "North" give
     * "Regions/North"; a null part appears as the text "null".
     */
    public String getMapPath() {
        return getMapGroupName() + "/" + getMapName();
    }
}
