package com.dornemex.bos.qing.manage.accessanalysis.model;

/**
 * One selected item of the access-analysis tree: its id and the type of its path
 * ("emailTimedPush", "lappTimedPush" or a publish path).
 */
public class SelectIdType {

    private String id;

    private String pathType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPathType() {
        return pathType;
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }
}
