package com.dornemex.bos.qing.publish.model;

/**
 * A publish as shown to the client: its target, path and the name of what it was made from.
 */
public class PublishVO {

    private String id;

    private String name;

    private int publishTargetType;

    private String path;

    /**
     * The display name of the path, filled by the publish target's domain.
     */
    private String pathText;

    private String publishSourceName;

    private String publishSourceGroupName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPublishTargetType() {
        return publishTargetType;
    }

    public void setPublishTargetType(int publishTargetType) {
        this.publishTargetType = publishTargetType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathText() {
        return pathText;
    }

    public void setPathText(String pathText) {
        this.pathText = pathText;
    }

    public String getPublishSourceName() {
        return publishSourceName;
    }

    public void setPublishSourceName(String publishSourceName) {
        this.publishSourceName = publishSourceName;
    }

    public String getPublishSourceGroupName() {
        return publishSourceGroupName;
    }

    public void setPublishSourceGroupName(String publishSourceGroupName) {
        this.publishSourceGroupName = publishSourceGroupName;
    }
}
