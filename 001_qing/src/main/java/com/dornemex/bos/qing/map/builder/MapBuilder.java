/*
 * Writes a map design to the stream as one SVG document. The root takes the model's width and
 * height, and each area becomes a closed path built from its point list, carrying the area's id
 * and its name.
 */
package com.dornemex.bos.qing.map.builder;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.map.designer.model.DesigntimeMapModel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds the SVG the runtime draws a map with: one path per area, its id and name kept on it.
 */
public class MapBuilder {

    public void saveBuiltSvg(DesigntimeMapModel model, OutputStream out) throws IOException {
        IXmlElement svg = XmlUtil.createNode("svg");
        svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
        svg.setAttribute("width", String.valueOf(model.getWidth()));
        svg.setAttribute("height", String.valueOf(model.getHeight()));
        // The viewBox spans exactly the model's size: 800 by 600 gives "0 0 800 600". Path
        // coordinates stay in map units, one to one with the drawing.
        svg.setAttribute("viewBox", "0 0 " + model.getWidth() + " " + model.getHeight());
        for (DesigntimeMapModel.Area area : model.getAreas()) {
            StringBuilder path = new StringBuilder();
            for (double[] point : area.toPointList()) {
                // The first point starts the path with M, and every later one adds a line with L.
                // Points (1,2) and (3,4) give "M1.0 2.0 L3.0 4.0", because doubles print with a
                // decimal. An area with blank points throws NumberFormatException inside
                // toPointList.
                path.append(path.length() == 0 ? "M" : " L").append(point[0]).append(' ').append(point[1]);
            }
            IXmlElement pathNode = XmlUtil.createNode("path");
            pathNode.setAttribute("id", area.getId());
            XmlUtil.writeAttrWhenExist(pathNode, "data-name", area.getName());
            // The trailing " Z" closes the outline back to the first point: "M1.0 2.0 L3.0 4.0 Z".
            pathNode.setAttribute("d", path.append(" Z").toString());
            svg.addChild(pathNode);
        }
        XmlUtil.save(svg, out);
    }
}
