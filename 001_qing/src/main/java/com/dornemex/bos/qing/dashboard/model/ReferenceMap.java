package com.dornemex.bos.qing.dashboard.model;

import java.util.HashMap;

/**
 * One outside reference of a dashboard widget, as the map the client receives; the named
 * properties are entries of the map.
 */
public class ReferenceMap extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public String getUid() {
        return get("uid");
    }

    public void setUid(String uid) {
        put("uid", uid);
    }

    public String getRefToId() {
        return get("refToId");
    }

    public void setRefToId(String refToId) {
        put("refToId", refToId);
    }

    public String getRefToFullPath() {
        return get("fullPath");
    }

    public void setRefToFullPath(String refToFullPath) {
        put("fullPath", refToFullPath);
    }

    public String getRefType() {
        return get("refType");
    }

    public void setRefType(String refType) {
        put("refType", refType);
    }

    public String getFileKey() {
        return get("fileKey");
    }

    public void setFileKey(String fileKey) {
        put("fileKey", fileKey);
    }
}
