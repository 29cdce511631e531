/*
 * A plain mutable bean with no checks; each field is stored and returned as given, and together
 * they record a handed-over publish's names and folder before and after the move.
 */
package com.dornemex.bos.qing.handover.model;

/**
 * One publish or push config handed over with a source, a row of T_QING_HO_PUBLISH.
 */
public class HandOverPublish {

    /**
     * Ties this row to the handed-over source it moved with.
     */
    private String hoSourceId;
    private String pubId;
    /**
     * The old and new names are kept apart so a message can show both.
     */
    private String pubOldName;
    private String pubNewName;
    /**
     * Holds a PublishTypeEnum name as text, PUBLISH or PUSH.
     */
    private String pubType;
    private String pubPath;
    private String pubPathName;
    /**
     * Kept as an int here, while HandOverVO carries the same value as a String.
     */
    private int publishToType;

    public String getHoSourceId() {
        return hoSourceId;
    }

    public void setHoSourceId(String hoSourceId) {
        this.hoSourceId = hoSourceId;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    public String getPubOldName() {
        return pubOldName;
    }

    public void setPubOldName(String pubOldName) {
        this.pubOldName = pubOldName;
    }

    public String getPubNewName() {
        return pubNewName;
    }

    public void setPubNewName(String pubNewName) {
        this.pubNewName = pubNewName;
    }

    public String getPubType() {
        return pubType;
    }

    public void setPubType(String pubType) {
        this.pubType = pubType;
    }

    public String getPubPath() {
        return pubPath;
    }

    public void setPubPath(String pubPath) {
        this.pubPath = pubPath;
    }

    public String getPubPathName() {
        return pubPathName;
    }

    public void setPubPathName(String pubPathName) {
        this.pubPathName = pubPathName;
    }

    public int getPublishToType() {
        return publishToType;
    }

    public void setPublishToType(int publishToType) {
        this.publishToType = publishToType;
    }
}
