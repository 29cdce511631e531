package com.dornemex.bos.qing.map.designer.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A map as the designer draws it: its size, the identity of its background image, and its areas,
 * each a named polygon; kept as XML.
 */
public class DesigntimeMapModel {

    private int width;

    private int height;

    private String backImage;

    private List<Area> areas = new ArrayList<Area>();

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public List<Area> getAreas() {
        return areas;
    }

    /**
     * The identity (file name) of the background image, or null when the map has none.
     */
    public String pickBackImageIdentity() {
        return backImage;
    }

    public void fixBackImageIdentity(String backImage) {
        this.backImage = backImage;
    }

    public IXmlElement toXml() {
        IXmlElement root = XmlUtil.createNode("MapModel");
        root.setAttribute("width", String.valueOf(width));
        root.setAttribute("height", String.valueOf(height));
        XmlUtil.writeAttrWhenExist(root, "backImage", backImage);
        for (Area area : areas) {
            IXmlElement areaNode = XmlUtil.createNode("Area");
            areaNode.setAttribute("id", area.getId());
            areaNode.setAttribute("name", area.getName());
            areaNode.setAttribute("points", area.getPoints());
            root.addChild(areaNode);
        }
        return root;
    }

    public void fromXml(IXmlElement root) throws XmlUtil.NullException {
        width = Integer.parseInt(XmlUtil.readAttrNotNull(root, "width"));
        height = Integer.parseInt(XmlUtil.readAttrNotNull(root, "height"));
        backImage = root.getAttribute("backImage");
        areas = new ArrayList<Area>();
        for (IXmlElement areaNode : root.searchChildren("Area")) {
            areas.add(new Area(XmlUtil.readAttrNotNull(areaNode, "id"), areaNode.getAttribute("name"),
                    XmlUtil.readAttrNotNull(areaNode, "points")));
        }
    }

    /**
     * A named region of the map: its polygon as "x,y x,y ..." in map coordinates.
     */
    public static class Area {

        private String id;

        private String name;

        private String points;

        public Area(String id, String name, String points) {
            this.id = id;
            this.name = name;
            this.points = points;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPoints() {
            return points;
        }

        /**
         * The polygon's points as {x, y} pairs.
         */
        public List<double[]> toPointList() {
            List<double[]> list = new ArrayList<double[]>();
            for (String point : points.trim().split("\\s+")) {
                String[] xy = point.split(",");
                list.add(new double[] { Double.parseDouble(xy[0]), Double.parseDouble(xy[1]) });
            }
            return list;
        }
    }
}
