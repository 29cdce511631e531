package com.dornemex.bos.qing.data.model.designtime;

/**
 * The data type of an entity's property as the designer shows it.
 */
public enum DesigningDataType {
    STRING,
    INT,
    NUMBER,
    DATE,
    DATETIME
}
