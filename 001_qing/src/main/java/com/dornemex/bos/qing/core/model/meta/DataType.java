package com.dornemex.bos.qing.core.model.meta;

/**
 * The data type of a field of a model's data description.
 */
public enum DataType {
    DATE,
    NUMBER,
    STRING
}
