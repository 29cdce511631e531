package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * One light-app account a publish can go to: the light-app user and the persisted code of its
 * user type (see LappContext.UserType).
 */
public class PublishLappConfigVO {
    private String lappUserId;
    private String lappUserType;

    public String getLappUserId() {
        return lappUserId;
    }

    public void setLappUserId(String lappUserId) {
        this.lappUserId = lappUserId;
    }

    public String getLappUserType() {
        return lappUserType;
    }

    public void setLappUserType(String lappUserType) {
        this.lappUserType = lappUserType;
    }
}
