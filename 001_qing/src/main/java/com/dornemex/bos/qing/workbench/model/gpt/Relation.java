package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * A join between two tables of a data source, from one property to another.
 */
public class Relation {

    private String fromEntity;

    private String fromProperty;

    private String toEntity;

    private String toProperty;

    public void setFromEntity(String fromEntity) {
        this.fromEntity = fromEntity;
    }

    public void setFromProperty(String fromProperty) {
        this.fromProperty = fromProperty;
    }

    public void setToEntity(String toEntity) {
        this.toEntity = toEntity;
    }

    public void setToProperty(String toProperty) {
        this.toProperty = toProperty;
    }
}
