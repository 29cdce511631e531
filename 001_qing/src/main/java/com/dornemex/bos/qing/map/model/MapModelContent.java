/*
 * Plain holder of one map's content row: five stored file names and two dates. The import fills it
 * and saves it through the designer DAO.
 */
package com.dornemex.bos.qing.map.model;

import java.util.Date;

/**
 * The stored content of a map: the names of its files in the map store (background image, design
 * model, SVG, configuration, thumbnail) and its creation and modification dates.
 */
public class MapModelContent {

    /**
     * The import sets this to the id of the map just saved, so the content and the map share one
     * key.
     */
    private String mapId;

    /**
     * Each of the five file-name fields may be null when the package had no such file. The import
     * fills them from positions 0 to 4 of its upload list, matching CONTENT_FILES order.
     */
    private String imageFileName;

    private String mapModelFileName;

    private String mapSvgFileName;

    private String mapConfigFileName;

    private String mapThumbnailFileName;

    /**
     * On import, both dates are set to the same instant as the map row, so they start out equal.
     */
    private Date createDate;

    private Date modifyDate;

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public String getMapModelFileName() {
        return mapModelFileName;
    }

    public void setMapModelFileName(String mapModelFileName) {
        this.mapModelFileName = mapModelFileName;
    }

    public String getMapSvgFileName() {
        return mapSvgFileName;
    }

    public void setMapSvgFileName(String mapSvgFileName) {
        this.mapSvgFileName = mapSvgFileName;
    }

    public String getMapConfigFileName() {
        return mapConfigFileName;
    }

    public void setMapConfigFileName(String mapConfigFileName) {
        this.mapConfigFileName = mapConfigFileName;
    }

    public String getMapThumbnailFileName() {
        return mapThumbnailFileName;
    }

    public void setMapThumbnailFileName(String mapThumbnailFileName) {
        this.mapThumbnailFileName = mapThumbnailFileName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
