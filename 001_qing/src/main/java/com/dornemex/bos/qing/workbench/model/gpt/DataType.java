package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * The data type of a field of a workbench data source.
 */
public enum DataType {
    DATE,
    NUMBER,
    STRING
}
