/*
 * Carries one workbench row as plain fields with getters and setters: its id and name, its owning
 * user, its image path, its creation and update times, and a preset flag. Nothing is derived or
 * checked here, so the callers that fill it keep the times and flag consistent.
 */
package com.dornemex.bos.qing.workbench.model;

import java.util.Date;

/**
 * A workbench row (T_QING_WB): its id, name, owner, image and times, and whether the preset user
 * owns it.
 */
public class WorkbenchPO {

    private String workbenchId;

    private String workbenchName;

    private String userId;

    private String imagePath;

    private Date createTime;

    /**
     * Last change time, kept apart from createTime; it stays null until set.
     */
    private Date updateTime;

    /**
     * True when the preset user owns the workbench; a new object starts as false.
     */
    private boolean preset;

    public String getWorkbenchId() {
        return workbenchId;
    }

    public void setWorkbenchId(String workbenchId) {
        this.workbenchId = workbenchId;
    }

    public String getWorkbenchName() {
        return workbenchName;
    }

    public void setWorkbenchName(String workbenchName) {
        this.workbenchName = workbenchName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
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

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }
}
