/*
 * Links a user to the workbench that opens by default, holding the row id, the user id and the
 * workbench id as plain fields.
 */
package com.dornemex.bos.qing.workbench.model;

/**
 * A user's default workbench (T_QING_WB_DEFAULT).
 */
public class WorkbenchDefaultPO {

    private String id;

    private String userID;

    /**
     * The workbench chosen as the default; the class does not check that it exists.
     */
    private String workbenchId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getWorkbenchId() {
        return workbenchId;
    }

    public void setWorkbenchId(String workbenchId) {
        this.workbenchId = workbenchId;
    }
}
