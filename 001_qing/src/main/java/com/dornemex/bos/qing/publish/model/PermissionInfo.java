/*
 * One viewing grant of a publish, read by CommonPublishDomain.checkRightAndReturnIsAnonymous. A
 * grant of type 3, or one whose viewerId matches the user or a role of the user, admits a
 * signed-in viewer. A grant of type 2 lets others view only anonymously.
 */
package com.dornemex.bos.qing.publish.model;

import java.util.Date;

/**
 * Who may view a publish: a viewer, or with type 2 anyone anonymously, with type 3 every signed-in
 * user.
 */
public class PermissionInfo {

    private String id;

    private String publishId;

    /**
     * Matched against both the user id and the user's role ids, so it can hold either kind of id.
     */
    private String viewerId;

    private Date createTime;

    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getViewerId() {
        return viewerId;
    }

    public void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
