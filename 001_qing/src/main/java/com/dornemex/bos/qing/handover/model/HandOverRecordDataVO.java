package com.dornemex.bos.qing.handover.model;

/**
 * One thing handed over in an operation, as its message detail lists it: a source (its type),
 * a publish (type "2") or a push config (type "3"), with its new name and folder.
 */
public class HandOverRecordDataVO {

    private String type;
    private String name;
    private String fromUserId;
    private String pathName;
    private String pubId;
    private String publishToType;
    private String pubPath;
    private String pubSource;

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public void setPublishToType(String publishToType) {
        this.publishToType = publishToType;
    }

    public void setPubPath(String pubPath) {
        this.pubPath = pubPath;
    }

    public void setPubSource(String pubSource) {
        this.pubSource = pubSource;
    }
}
