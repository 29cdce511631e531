package com.dornemex.bos.qing.schema.model;

/**
 * What a schema is: its source (0 analysis, 1 card, 2 dashboard) and whether it is the default
 * schema of its publish.
 */
public class SchemaAttrVO {

    private int source;

    private boolean isDefault;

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
