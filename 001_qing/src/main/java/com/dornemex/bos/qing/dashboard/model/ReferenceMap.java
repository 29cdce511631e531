package com.dornemex.bos.qing.dashboard.model;

import java.util.HashMap;

/**
 * One outside reference of a dashboard widget, as the map the client receives; the named
 * properties are entries of the map.
 */
public class ReferenceMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public String getUid() {
        return (String) get("uid");
    }

    public void setUid(String uid) {
        put("uid", uid);
    }

    public String getRefToId() {
        return (String) get("refToId");
    }

    public void setRefToId(String refToId) {
        put("refToId", refToId);
    }

    public String getRefToFullPath() {
        return (String) get("refToFullPath");
    }

    public void setRefToFullPath(String refToFullPath) {
        put("refToFullPath", refToFullPath);
    }

    public String getRefType() {
        return (String) get("refType");
    }

    public void setRefType(String refType) {
        put("refType", refType);
    }

    public String getFileKey() {
        return (String) get("fileKey");
    }

    public void setFileKey(String fileKey) {
        put("fileKey", fileKey);
    }
}
