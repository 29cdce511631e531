package com.dornemex.bos.qing.schema.model;

/**
 * A stored schema row: its id, its name, its source (0 analysis, 1 card, 2 dashboard), its
 * business object and type (name space), and for its user whether it is the default and its
 * order.
 */
public class SchemaBO {

    private String bizTag;

    private String userId;

    private int schemaType;

    private boolean isDefault;

    private int seq;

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

    public String getBizTag() {
        return bizTag;
    }

    public void setBizTag(String bizTag) {
        this.bizTag = bizTag;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSchemaType() {
        return schemaType;
    }

    public void setSchemaType(int schemaType) {
        this.schemaType = schemaType;
    }

    public boolean IsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
