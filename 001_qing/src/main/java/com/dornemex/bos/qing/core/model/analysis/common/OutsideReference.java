package com.dornemex.bos.qing.core.model.analysis.common;

/**
 * A reference from an analysis model to something outside it (for example a map): its uid in the
 * model, its type, and the target given either by id or by full path.
 */
public class OutsideReference {

    private String uid;
    private String refType;
    private String refToId;
    private String refToFullPath;
    private String refName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRefType() {
        return refType;
    }

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public String getRefToId() {
        return refToId;
    }

    public void setRefToId(String refToId) {
        this.refToId = refToId;
    }

    public String getRefToFullPath() {
        return refToFullPath;
    }

    public void setRefToFullPath(String refToFullPath) {
        this.refToFullPath = refToFullPath;
    }

    /**
     * The display name of the target, e.g. the current map name.
     */
    public String getRefName() {
        return refName;
    }

    public void setRefName(String refName) {
        this.refName = refName;
    }
}
