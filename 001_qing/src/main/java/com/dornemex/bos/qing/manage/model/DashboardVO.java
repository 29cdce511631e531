/*
 * Carries one dashboard for a folder listing as plain strings: its id, name and type, the id of
 * the group (folder) it sits in, and the owning user's id. It holds no logic, and every field
 * starts null until its setter runs.
 */
package com.dornemex.bos.qing.manage.model;

/**
 * A dashboard theme in a folder listing.
 */
public class DashboardVO {

    private String themeID;
    private String themeName;
    private String themeType;
    private String groupID;
    private String userID;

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

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
