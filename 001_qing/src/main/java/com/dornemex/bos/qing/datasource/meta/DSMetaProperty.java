package com.dornemex.bos.qing.datasource.meta;

/**
 * A field of an entity in a data source's data.
 */
public class DSMetaProperty {

    private String name;
    private DataType dataType;
    private boolean hide;

    public DSMetaProperty() {
    }

    public DSMetaProperty(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Whether the field is kept for joins only and not shown.
     */
    public boolean isHide() {
        return hide;
    }
}
