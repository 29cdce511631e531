package com.dornemex.bos.qing.filesystem.manager.model;

/**
 * A kind of file in the file store; each kind has its own folder under the store's root.
 */
public interface AbstractQingFileType {

    String getFolderName();
}
