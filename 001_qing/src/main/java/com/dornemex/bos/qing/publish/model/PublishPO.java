/*
 * Carries one stored publish between the DAOs and the domains. CommonPublishDomain compares
 * creatorId with the current user so the creator skips the permission checks. It uses id to load
 * the publish's viewing grants and denied-operation rows. tagId is the source key by which
 * loadPublishInfos lists a source's publishes for one creator.
 */
package com.dornemex.bos.qing.publish.model;

import java.util.Date;

/**
 * One publish as it is stored: what was published, where to, by whom and how.
 */
public class PublishPO {

    /**
     * Key of the publish. PermissionInfo.publishId and PublishOperPermissionsPO.publishId refer to
     * it, and judgePublishOperAuth loads both publishes it checks by such ids.
     */
    private String id;

    private String name;

    private String path;

    private int publishTargetType;

    /**
     * PublishSourceDomainFactory treats subject and dashboard as themes and bill, report and
     * extreport as host forms; any other value makes it throw MismatchSourceTypeException.
     */
    private PublishSourceEnum publishSourceType;

    /**
     * The source's key. Paired with a creator id, it selects that creator's publishes of the
     * source in CommonPublishDomain.loadPublishInfos.
     */
    private String tagId;

    private String schemaId;

    /**
     * Compared with QingContext.getUserId(). A match skips the denied-operation rows in
     * judgePublishOperAuth and every viewer check in checkRightAndReturnIsAnonymous, which then
     * returns false.
     */
    private String creatorId;

    private Date createTime;

    private Date updateTime;

    private boolean carryData;

    private boolean canAnalysis;

    private boolean isImport;

    private boolean isPreset;

    private boolean timingPush;

    private String lastBiztag;

    private String parentPublishIdFullPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getPublishTargetType() {
        return publishTargetType;
    }

    public void setPublishTargetType(int publishTargetType) {
        this.publishTargetType = publishTargetType;
    }

    public PublishSourceEnum getPublishSourceType() {
        return publishSourceType;
    }

    public void setPublishSourceType(PublishSourceEnum publishSourceType) {
        this.publishSourceType = publishSourceType;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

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

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isCarryData() {
        return carryData;
    }

    public void setCarryData(boolean carryData) {
        this.carryData = carryData;
    }

    public boolean isCanAnalysis() {
        return canAnalysis;
    }

    public void setCanAnalysis(boolean canAnalysis) {
        this.canAnalysis = canAnalysis;
    }

    public boolean isImport() {
        return isImport;
    }

    public void setImport(boolean isImport) {
        this.isImport = isImport;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public void setPreset(boolean isPreset) {
        this.isPreset = isPreset;
    }

    public boolean isTimingPush() {
        return timingPush;
    }

    public void setTimingPush(boolean timingPush) {
        this.timingPush = timingPush;
    }

    public String getLastBiztag() {
        return lastBiztag;
    }

    public void setLastBiztag(String lastBiztag) {
        this.lastBiztag = lastBiztag;
    }

    public String getParentPublishIdFullPath() {
        return parentPublishIdFullPath;
    }

    public void setParentPublishIdFullPath(String parentPublishIdFullPath) {
        this.parentPublishIdFullPath = parentPublishIdFullPath;
    }
}
