/*
 * Bundles the names of the files that make up one map entry: model, SVG, config, thumbnail and
 * background image. All are plain strings that start null. Equals and hashCode are not overridden,
 * so two entries holding the same names still count as different objects in a set or map.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.model;

public class QingMapFileVO {

    private String modelFileName;

    private String svgFileName;

    private String configFileName;

    private String thumbnailFileName;

    private String backgroundImageFileName;


    public String getModelFileName() {
        return modelFileName;
    }

    public void setModelFileName(String modelFileName) {
        this.modelFileName = modelFileName;
    }

    public String getSvgFileName() {
        return svgFileName;
    }

    public void setSvgFileName(String svgFileName) {
        this.svgFileName = svgFileName;
    }

    public String getConfigFileName() {
        return configFileName;
    }

    public void setConfigFileName(String configFileName) {
        this.configFileName = configFileName;
    }

    public String getThumbnailFileName() {
        return thumbnailFileName;
    }

    public void setThumbnailFileName(String thumbnailFileName) {
        this.thumbnailFileName = thumbnailFileName;
    }

    public String getBackgroundImageFileName() {
        return backgroundImageFileName;
    }

    public void setBackgroundImageFileName(String backgroundImageFileName) {
        this.backgroundImageFileName = backgroundImageFileName;
    }
}
