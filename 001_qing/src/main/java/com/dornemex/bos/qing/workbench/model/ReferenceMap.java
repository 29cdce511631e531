package com.dornemex.bos.qing.workbench.model;

import java.util.HashMap;

/**
 * One reference of a workbench (a widget's source), as the map the client exchanges; the named
 * properties are entries of the map, and the key of its stored row is its "id" entry.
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

    /**
     * The id of the reference's stored row, which also keys its outside references.
     */
    public String getRefKey() {
        return (String) get("id");
    }

    public void setRefKey(String refKey) {
        put("id", refKey);
    }

    public String getRefName() {
        return (String) get("refName");
    }

    public void setRefName(String refName) {
        put("refName", refName);
    }

    public String getSchemaId() {
        return (String) get("schemaId");
    }

    public void setSchemaId(String schemaId) {
        put("schemaId", schemaId);
    }
}
