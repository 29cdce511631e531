package com.dornemex.bos.qing.imexport.model;

/**
 * Whose a schema is in a package: the user's own (schema type 0) or shared (type 1); stored by
 * name.
 */
public enum SchemaNamespaceEnum {
    user(0),
    common(1);

    private final int type;

    private SchemaNamespaceEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static SchemaNamespaceEnum getSchemaNamespaceEnum(int type) {
        for (SchemaNamespaceEnum namespace : values()) {
            if (namespace.type == type) {
                return namespace;
            }
        }
        return null;
    }
}
