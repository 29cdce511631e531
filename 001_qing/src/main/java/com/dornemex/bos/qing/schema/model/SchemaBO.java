package com.dornemex.bos.qing.schema.model;

/**
 * A stored schema row: its id, its name and its source (0 analysis, 1 card, 2 dashboard).
 */
public class SchemaBO {

    private String fId;

    private String schemaName;

    private int source;

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
