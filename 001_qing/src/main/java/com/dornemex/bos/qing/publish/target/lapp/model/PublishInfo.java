/*
 * A plain bean with a getter and setter for the creator id and creation time of a publish.
 */
package com.dornemex.bos.qing.publish.target.lapp.model;

import java.util.Date;

/**
 * Who created a publish and when.
 */
public class PublishInfo {

    private String creatorId;

    /**
     * A mutable Date; the getter returns the stored object itself, so a caller that changes it
     * changes this bean.
     */
    private Date createTime;

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
