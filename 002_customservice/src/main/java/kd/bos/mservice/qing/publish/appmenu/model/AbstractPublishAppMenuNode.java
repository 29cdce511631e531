package kd.bos.mservice.qing.publish.appmenu.model;

/**
 * Stand-in for the host platform's app-menu tree node: a cloud, an app, a menu or a menu under a
 * menu, known by the ids of its levels and shown by its display name.
 */
public abstract class AbstractPublishAppMenuNode {

    private String cloudId;

    private String appId;

    private String appMenuId;

    private String appMenuId2;

    private String displayName;

    protected AbstractPublishAppMenuNode(String cloudId, String appId, String appMenuId, String appMenuId2, String displayName) {
        this.cloudId = cloudId;
        this.appId = appId;
        this.appMenuId = appMenuId;
        this.appMenuId2 = appMenuId2;
        this.displayName = displayName;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppMenuId() {
        return appMenuId;
    }

    public String getAppMenuId2() {
        return appMenuId2;
    }

    public String getDisplayName() {
        return displayName;
    }
}
