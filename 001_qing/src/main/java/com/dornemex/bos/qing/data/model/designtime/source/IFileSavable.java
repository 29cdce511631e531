package com.dornemex.bos.qing.data.model.designtime.source;

/**
 * A source whose data is a file the user uploaded and the file store keeps.
 */
public interface IFileSavable {

    /**
     * The name of the stored file in the file store.
     */
    String getFileUrl();
}
