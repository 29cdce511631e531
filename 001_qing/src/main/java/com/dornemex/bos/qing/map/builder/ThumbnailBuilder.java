/*
 * Draws a thumbnail from two optional inputs set beforehand: a background picture and a map
 * design. build creates a transparent ARGB image, stretches the background over all of it, then
 * scales each area's polygon from map units to the thumbnail and outlines it. Either input may be
 * missing, and that layer is then skipped.
 */
package com.dornemex.bos.qing.map.builder;

import com.dornemex.bos.qing.map.designer.model.DesigntimeMapModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Stand-in for the host platform's map renderer: draws a thumbnail of the requested size, the
 * background image scaled over it and each area's outline on top.
 */
public class ThumbnailBuilder {

    private BufferedImage backImage;

    private DesigntimeMapModel designModel;

    public void setBackImage(BufferedImage backImage) {
        this.backImage = backImage;
    }

    public void setDesignModel(DesigntimeMapModel designModel) {
        this.designModel = designModel;
    }

    public BufferedImage build(int width, int height) {
        // width and height must be positive; BufferedImage throws IllegalArgumentException
        // otherwise. Pixels that nothing draws on stay fully transparent.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            if (backImage != null) {
                graphics.drawImage(backImage, 0, 0, width, height, null);
            }
            // A width or height of zero would make the scale below infinite, so outlines are drawn
            // only for a design with a positive size.
            if (designModel != null && designModel.getWidth() > 0 && designModel.getHeight() > 0) {
                // The scales map design units onto the thumbnail. A design of 800 by 600 drawn at
                // 200 by 150 gives 0.25 on both axes, so the point (401, 300) lands at
                // round(100.25), round(75.0) = (100, 75).
                double scaleX = (double) width / designModel.getWidth();
                double scaleY = (double) height / designModel.getHeight();
                graphics.setColor(Color.DARK_GRAY);
                for (DesigntimeMapModel.Area area : designModel.getAreas()) {
                    List<double[]> points = area.toPointList();
                    Polygon polygon = new Polygon();
                    for (double[] point : points) {
                        polygon.addPoint((int) Math.round(point[0] * scaleX), (int) Math.round(point[1] * scaleY));
                    }
                    graphics.drawPolygon(polygon);
                }
            }
        } finally {
            // Runs in finally, so the graphics context is released even when a malformed point
            // list throws partway through.
            graphics.dispose();
        }
        return image;
    }
}
