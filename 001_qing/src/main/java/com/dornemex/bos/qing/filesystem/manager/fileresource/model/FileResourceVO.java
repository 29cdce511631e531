/*
 * Plain bean for one file in the resource lists. Each field has a getter and a setter, and nothing
 * is derived or checked, so callers fill every value, including both forms of the creation date.
 */
package com.dornemex.bos.qing.filesystem.manager.fileresource.model;

/**
 * A file of the file store as the resource views list it: where it came from and its size.
 */
public class FileResourceVO {

    /**
     * The from fields describe the object the file was made for.
     */
    private String fromId;
    /**
     * Held as a String here, unlike the ResourceFromType enum that QingFileResourceInfo uses.
     */
    private String fromType;
    private String fromName;
    private String fromPath;
    private String fromPathName;
    private String fromTargetType;
    private String displayName;
    private String concatInfo;
    /**
     * Raw creation value; createDateFormat is set separately and nothing here keeps the two in
     * step.
     */
    private long createDate;
    private String createDateFormat;
    /**
     * The size is held as text and is not parsed.
     */
    private String fileSizeNoFormat;
    /**
     * Stays false until a caller sets it.
     */
    private boolean sourceExist;

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromPath() {
        return fromPath;
    }

    public void setFromPath(String fromPath) {
        this.fromPath = fromPath;
    }

    public String getFromPathName() {
        return fromPathName;
    }

    public void setFromPathName(String fromPathName) {
        this.fromPathName = fromPathName;
    }

    public String getFromTargetType() {
        return fromTargetType;
    }

    public void setFromTargetType(String fromTargetType) {
        this.fromTargetType = fromTargetType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getConcatInfo() {
        return concatInfo;
    }

    public void setConcatInfo(String concatInfo) {
        this.concatInfo = concatInfo;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getCreateDateFormat() {
        return createDateFormat;
    }

    public void setCreateDateFormat(String createDateFormat) {
        this.createDateFormat = createDateFormat;
    }

    public String getFileSizeNoFormat() {
        return fileSizeNoFormat;
    }

    public void setFileSizeNoFormat(String fileSizeNoFormat) {
        this.fileSizeNoFormat = fileSizeNoFormat;
    }

    public boolean isSourceExist() {
        return sourceExist;
    }

    public void setSourceExist(boolean sourceExist) {
        this.sourceExist = sourceExist;
    }
}
