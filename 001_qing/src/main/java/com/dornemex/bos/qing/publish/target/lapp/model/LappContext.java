/*
 * Holds the platform user, the mapped lightweight-app user and corp, and the kind of that mapping.
 * UserType pairs each account kind with the short code stored in persistence, and AppType links
 * app channels to a UserType.
 */
package com.dornemex.bos.qing.publish.target.lapp.model;

import com.dornemex.bos.qing.util.StringUtils;

public class LappContext {
    private String userId;
    private String lappUserId;
    private UserType lappUserType;
    private String corpId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLappUserId() {
        return lappUserId;
    }

    public void setLappUserId(String lappUserId) {
        this.lappUserId = lappUserId;
    }

    /**
     * Returns the persisted code rather than the enum, so WXQYH_CORPID_USERID gives "30"; it
     * returns null when no type has been set.
     */
    public String getLappUserType() {
        if (lappUserType == null) {
            return null;
        }
        return lappUserType.toPersistance();
    }

    public void setLappUserType(UserType lappUserType) {
        this.lappUserType = lappUserType;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public enum UserType{
        YZJ_OPENID("10"),
        DINGDING_CORPID_USERID("20"),
        WXQYH_CORPID_USERID("30"),
        MISSION_CLOUD_PHONE("40"),
        ROBOT_PUSH("50"),
        DINGDING_OFFLINE_CORPID_USERID("60"),
        WELINK_CORPID_USERID("70"),
        WXXCX_PHONE("80"),
        ALL("90"),

        //第三方登录
        THIRD_PARTY("99"),

        JDY_USERID("A0");

        private String id;
        private UserType(String id){
            this.id = id;
        }

        public String toPersistance(){
            return this.id;
        }

        /**
         * Scans all values in order. It returns null for a null, empty or unmatched code, so "30"
         * maps back to WXQYH_CORPID_USERID and "31" gives null.
         */
        public static UserType fromPersistance(String id){
            if (StringUtils.isNotEmpty(id)){
                for (UserType userType : UserType.values()){
                    if (userType.toPersistance().equals(id)){
                        return userType;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The constant names are lower case, so name() and valueOf use strings such as wxqyh.
     */
    public enum AppType{
        yzj(UserType.YZJ_OPENID),
        dingdingoffline(UserType.DINGDING_OFFLINE_CORPID_USERID),
        wxqyh(UserType.WXQYH_CORPID_USERID),
        missioncloud(UserType.MISSION_CLOUD_PHONE),
        welink(UserType.WELINK_CORPID_USERID),
        wxxcx(UserType.WXXCX_PHONE),
        thirdparty(UserType.THIRD_PARTY),
        jdy(UserType.JDY_USERID);

        private UserType userType;

        private AppType(UserType userType){
            this.userType = userType;
        }

        public UserType toPersistance(){
            return this.userType;
        }

        /**
         * Compares by identity, which is exact for enum constants. DINGDING_CORPID_USERID,
         * ROBOT_PUSH, ALL and null have no AppType and give null.
         */
        public static AppType getAppTypeByUserType(UserType currentUserType){
            for(AppType appType : AppType.values()){
                if (appType.toPersistance() == currentUserType){
                    return appType;
                }
            }
            return null;
        }
    }
}
