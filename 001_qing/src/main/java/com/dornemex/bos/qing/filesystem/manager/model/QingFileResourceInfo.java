package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * Whose a kept file is and what it belongs to: its shown name, the owner, and the id and kind of
 * the object it was made for.
 */
public class QingFileResourceInfo {

    private String displayName;
    private String fromId;
    private String userId;
    private ResourceFromType fromType;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ResourceFromType getFromType() {
        return fromType;
    }

    public void setFromType(ResourceFromType fromType) {
        this.fromType = fromType;
    }
}
