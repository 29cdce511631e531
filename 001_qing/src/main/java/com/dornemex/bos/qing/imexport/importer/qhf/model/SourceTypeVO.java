package com.dornemex.bos.qing.imexport.importer.qhf.model;

/**
 * A view object that says which kind of data source of an imported package it describes.
 */
public class SourceTypeVO {

    /**
     * Lowercase constant names; sourceType holds one of them as a plain String.
     */
    public enum SourceTypeEnum {
        subject,
        embedded,
        dsb
    }

    private String sourceType;

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }
}
