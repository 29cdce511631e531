package com.dornemex.bos.qing.filesystem.manager.api;

import com.dornemex.bos.qing.filesystem.stream.QingInputStream;

import java.io.IOException;

/**
 * Read access to one file of the file store.
 */
public interface IQingFileVisitor {

    String getName();

    boolean exists();

    /**
     * The file's content from its start; seek moves to another offset.
     */
    QingInputStream getInputStream() throws IOException;
}
