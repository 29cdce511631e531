package com.dornemex.bos.qing.schema.model;

/**
 * What a publish schema refers to outside itself. Stored by its persisted code.
 */
public enum SchemaRefType {
    map(0),
    picture(1);

    private final int persistance;

    SchemaRefType(int persistance) {
        this.persistance = persistance;
    }

    public int toPersistance() {
        return persistance;
    }

    /**
     * The type stored under the code, or null for an unknown code.
     */
    public static SchemaRefType getSchemaRefType(int persistance) {
        for (SchemaRefType type : values()) {
            if (type.persistance == persistance) {
                return type;
            }
        }
        return null;
    }
}
