package com.dornemex.bos.qing.datasource.meta;

/**
 * The data type of a field of a data source's data.
 */
public enum DataType {
    STRING,
    NUMBER,
    DATE,
    DATETIME
}
