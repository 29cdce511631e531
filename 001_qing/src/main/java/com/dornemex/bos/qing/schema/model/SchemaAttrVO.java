package com.dornemex.bos.qing.schema.model;

/**
 * What a schema is: its id, its source (0 analysis, 1 card, 2 dashboard) and whether it is the
 * default schema of its publish (for the user who reads it).
 */
public class SchemaAttrVO {

    private String fId;

    private int source;

    private boolean isDefault;

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean IsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
