package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * A field of a data source table: its name, display name and data type.
 */
public class Field {

    private String name;

    private String alias;

    private DataType dataType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
}
