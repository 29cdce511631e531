package com.dornemex.bos.qing.publish.target.lapp.model;

/**
 * The settings a third-party app uses to open light-app content, a row of
 * T_QING_THIRDPARTY_CONFIG.
 */
public class ThirdPartyConfig {

    /**
     * Null while nothing is stored.
     */
    private String id;

    private String appId;

    private AppUserType appUserType;

    private String appImageFile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public AppUserType getAppUserType() {
        return appUserType;
    }

    public void setAppUserType(AppUserType appUserType) {
        this.appUserType = appUserType;
    }

    public String getAppImageFile() {
        return appImageFile;
    }

    public void setAppImageFile(String appImageFile) {
        this.appImageFile = appImageFile;
    }

    /**
     * Which user attribute the third-party app sends to identify its user; the code is what gets
     * stored.
     */
    public enum AppUserType {
        USER_ID("0"),
        USER_NAME("1"),
        PHONE("2"),
        EMAIL("3");

        private final String code;

        private AppUserType(String code) {
            this.code = code;
        }

        public String toPersistance() {
            return code;
        }

        /**
         * The type stored under the code, or null for a null or unknown code.
         */
        public static AppUserType fromPersistance(String code) {
            for (AppUserType type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return null;
        }
    }
}
