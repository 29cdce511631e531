/*
 * Carries one theme row with both the id and the name of its group, so a caller can show the
 * folder without a second lookup. The row also holds the owner, the description, the creation and
 * update times, an ordering number and two flags. It has no logic, only accessor pairs. The object
 * fields start null, orderID starts at 0, and both flags start false.
 */
package com.dornemex.bos.qing.manage.model;

import java.util.Date;

/**
 * A theme row: a subject or dashboard in a user's folder.
 */
public class ThemePO {

    private String themeID;
    private String themeName;
    private String themeType;
    private String groupID;
    /**
     * Filled beside groupID; this class never checks that the name matches that id.
     */
    private String themeGroupName;
    private String userID;
    private String description;
    /**
     * Both Date fields keep the reference they are given and hand the same object back, so
     * changing a returned Date also changes this row's value.
     */
    private Date createTime;
    private Date updateTime;
    /**
     * Starts at 0 when never set; the class does not check the range.
     */
    private int orderID;
    private boolean preset;
    private boolean encrypted;

    public String getThemeID() {
        return themeID;
    }

    public void setThemeID(String themeID) {
        this.themeID = themeID;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemeType() {
        return themeType;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getThemeGroupName() {
        return themeGroupName;
    }

    public void setThemeGroupName(String themeGroupName) {
        this.themeGroupName = themeGroupName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public boolean isPreset() {
        return preset;
    }

    public void setPreset(boolean preset) {
        this.preset = preset;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
}
