/*
 * A plain mutable bean with no checks: each field is stored and returned as given, and the old and
 * new name and the folder id and name are kept side by side so a record can show the source before
 * and after it moved.
 */
package com.dornemex.bos.qing.handover.model;

/**
 * One source handed over in an operation, with its names and folder before and after, a row of
 * T_QING_HO_SOURCE.
 */
public class HandOverSource {

    /**
     * Names the operation this source was moved in, so one operation can own several source rows.
     */
    private String operationId;
    private String sourceId;
    private String sourceOldName;
    private String sourceNewName;
    /**
     * The kind of source, kept as text in the same form it is stored.
     */
    private String sourceType;
    /**
     * The folder is kept both by id, for lookups, and by name, for display.
     */
    private String sourcePathId;
    private String sourcePathName;

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceOldName() {
        return sourceOldName;
    }

    public void setSourceOldName(String sourceOldName) {
        this.sourceOldName = sourceOldName;
    }

    public String getSourceNewName() {
        return sourceNewName;
    }

    public void setSourceNewName(String sourceNewName) {
        this.sourceNewName = sourceNewName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourcePathId() {
        return sourcePathId;
    }

    public void setSourcePathId(String sourcePathId) {
        this.sourcePathId = sourcePathId;
    }

    public String getSourcePathName() {
        return sourcePathName;
    }

    public void setSourcePathName(String sourcePathName) {
        this.sourcePathName = sourcePathName;
    }
}
