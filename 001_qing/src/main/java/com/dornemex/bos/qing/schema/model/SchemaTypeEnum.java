package com.dornemex.bos.qing.schema.model;

/**
 * The source of a schema, stored as its type code: an analysis (longer), a card (square) or a
 * dashboard.
 */
public enum SchemaTypeEnum {
    longer(0),
    square(1),
    dashboard(2);

    private final int type;

    SchemaTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The source stored under the code, or null for an unknown code.
     */
    public static SchemaTypeEnum getSchemaTypeEnum(int type) {
        for (SchemaTypeEnum value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return null;
    }
}
