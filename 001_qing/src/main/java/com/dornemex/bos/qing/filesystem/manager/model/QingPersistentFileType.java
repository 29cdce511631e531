package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * Files the program keeps: extracted data, data-source models, thumbnails, the image library and
 * maps.
 */
public enum QingPersistentFileType implements AbstractQingFileType {
    DATAMODELING_QS("datamodeling_qs"),
    DATAMODELING_DS("datamodeling_ds"),
    EMBEDDED_PUB_QS("embedded_pub_qs"),
    CARD_THUMBNAIL("card_thumbnail"),
    LAPP_THUMBNAIL("lapp_thumbnail"),
    IMAGE_LIBRARY("image_library"),
    MAP("map");

    private final String folderName;

    QingPersistentFileType(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * The folder of the file store that keeps the files of this type.
     */
    public String getSubFolder() {
        return folderName;
    }
}
