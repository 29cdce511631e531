package com.dornemex.bos.qing.preparedata.model;

import java.util.Date;
import java.util.Map;

/**
 * One extraction's data set: the data file of each entity, the box model file it was extracted
 * with, and when it was made.
 */
public class MultiFileDataBO {

    private String id;
    private Date createTime;
    private Date updateTime;
    /**
     * Entity name to the name of its data file.
     */
    private Map<String, String> dataFile;
    private String boxModelFile;
    /**
     * Notes gathered while extracting, e.g. fields that were left out; null when there are none.
     */
    private String warmingMessage;

    /**
     * The id of the model the data belongs to. A plain box extraction has none, so this is null;
     * subclasses override it.
     */
    public String getSourceId() {
        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Map<String, String> getDataFile() {
        return dataFile;
    }

    public void setDataFile(Map<String, String> dataFile) {
        this.dataFile = dataFile;
    }

    public String getBoxModelFile() {
        return boxModelFile;
    }

    public void setBoxModelFile(String boxModelFile) {
        this.boxModelFile = boxModelFile;
    }

    public String getWarmingMessage() {
        return warmingMessage;
    }

    public void setWarmingMessage(String warmingMessage) {
        this.warmingMessage = warmingMessage;
    }
}
