package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * Files the program makes for one use, such as an export to download.
 */
public enum QingTempFileType implements AbstractQingFileType {
    EXPORT("export");

    private final String folderName;

    QingTempFileType(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
