package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * What a light-app publish was made from: the source kind, its name and group, and whether the
 * publish carries its data.
 */
public class PublishedDataSourceInfoVO {

    private String publishSourceType;

    private String publishSourceName;

    private String publishSourceGroupName;

    private boolean carryData;

    public void setPublishSourceType(String publishSourceType) {
        this.publishSourceType = publishSourceType;
    }

    public void setPublishSourceName(String publishSourceName) {
        this.publishSourceName = publishSourceName;
    }

    public void setPublishSourceGroupName(String publishSourceGroupName) {
        this.publishSourceGroupName = publishSourceGroupName;
    }

    public void setCarryData(boolean carryData) {
        this.carryData = carryData;
    }
}
