/*
 * Single file type, stored in the local_temp folder under the store root. FileTypeUtil numbers it
 * after the 4 temp and 7 kept types, so its index is 11.
 */
package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * Temporary files local to this server.
 */
public enum QingAppLocalTempFileType implements AbstractQingFileType {
    LOCAL_TEMP("local_temp");

    private final String folderName;

    QingAppLocalTempFileType(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
