package com.dornemex.bos.qing.common.cache;

/**
 * The data of a host form (bill) kept in one data file; its "fileName" tells it apart.
 */
public class FormDataSource extends AbstractDataSource {

    private static final long serialVersionUID = 1L;

    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
