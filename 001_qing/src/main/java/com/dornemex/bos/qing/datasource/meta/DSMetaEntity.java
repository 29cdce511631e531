package com.dornemex.bos.qing.datasource.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity (table) of a data source's data and its fields.
 */
public class DSMetaEntity {

    private String name;
    private List<DSMetaProperty> properties = new ArrayList<DSMetaProperty>();

    public DSMetaEntity() {
    }

    public DSMetaEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list, in the order of the fields in a row.
     */
    public List<DSMetaProperty> getProperties() {
        return properties;
    }
}
