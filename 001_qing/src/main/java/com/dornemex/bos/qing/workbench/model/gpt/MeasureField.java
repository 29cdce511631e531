/*
 * Describes a field a card measures. Its name, display name and data type are set through setters,
 * and the aggregation name can be both set and read.
 */
package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * A field a card measures, with the name of the aggregation it applies.
 */
public class MeasureField {

    private String name;

    private String alias;

    private DataType dataType;

    /**
     * The aggregation as a name string rather than an enum, so the class does not limit which
     * values it accepts.
     */
    private String aggregationTypeName;

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getAggregationTypeName() {
        return aggregationTypeName;
    }

    public void setAggregationTypeName(String aggregationTypeName) {
        this.aggregationTypeName = aggregationTypeName;
    }
}
