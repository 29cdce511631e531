/*
 * Pairs an entity name with a property name, both fixed at creation. Without equals or hashCode
 * overrides, two keys are equal only when they are the same object.
 */
package com.dornemex.bos.qing.datasource.meta;

/**
 * A field named by its entity and property.
 */
public class DSFieldKey {

    private final String entityName;
    private final String propertyName;

    public DSFieldKey(String entityName, String propertyName) {
        this.entityName = entityName;
        this.propertyName = propertyName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
