/*
 * Holds one owned item of the resource-statistics detail and turns it into a flat row of text for
 * an export. The setters fill the fields one by one. toMap then reads them all at the moment it is
 * called, so it must run after the setters.
 */
package com.dornemex.bos.qing.manage.resourcestatistics.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One item a user owns, as the resource-statistics detail lists it.
 */
public class ResourceDetailModel {

    private String fid;
    private String userId;
    private String userName;
    private String name;
    private String type;
    private String pathName;
    /**
     * Kept as a raw number next to createTimeFormat; this class never derives one from the other,
     * so whoever sets them must keep both in step.
     */
    private long createTime;
    private String createTimeFormat;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public void setCreateTimeFormat(String createTimeFormat) {
        this.createTimeFormat = createTimeFormat;
    }

    /**
     * The row an export writes: each field as text under its own name.
     */
    public Map<String, String> toMap() {
        // A HashMap, so the order of the keys is not defined; an exporter that needs a fixed
        // column order must pick the keys itself.
        Map<String, String> map = new HashMap<String, String>();
        // Object fields that are still unset go in as null values rather than being left out,
        // because HashMap allows null values.
        map.put("fid", fid);
        map.put("userId", userId);
        map.put("userName", userName);
        map.put("name", name);
        map.put("type", type);
        map.put("pathName", pathName);
        // The long is turned into its decimal text: 1500 gives "1500". A createTime that was never
        // set gives "0", not null.
        map.put("createTime", String.valueOf(createTime));
        map.put("createTimeFormat", createTimeFormat);
        return map;
    }
}
