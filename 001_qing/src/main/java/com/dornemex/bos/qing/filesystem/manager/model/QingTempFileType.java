package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * Files the program makes for one use: exports to download, uploads, data-source caches and
 * temporary data files.
 */
public enum QingTempFileType implements AbstractQingFileType {
    EXPORT("export"),
    UPLOAD("upload"),
    DS_CACHE("dscache"),
    TEMP_QS("tempqs");

    private final String folderName;

    QingTempFileType(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
