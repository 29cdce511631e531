package com.dornemex.bos.qing.manage.model;

/**
 * A theme group (folder) to store: its name and the user it belongs to.
 */
public class ThemeGroupPO {

    private String themeGroupName;
    private String userID;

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
}
