package com.dornemex.bos.qing.manage.model;

/**
 * A theme group (folder) as it is shown: its id and name.
 */
public class ThemeGroupVO {

    private String themeGroupID;
    private String themeGroupName;

    public String getThemeGroupID() {
        return themeGroupID;
    }

    public void setThemeGroupID(String themeGroupID) {
        this.themeGroupID = themeGroupID;
    }

    public String getThemeGroupName() {
        return themeGroupName;
    }

    public void setThemeGroupName(String themeGroupName) {
        this.themeGroupName = themeGroupName;
    }
}
