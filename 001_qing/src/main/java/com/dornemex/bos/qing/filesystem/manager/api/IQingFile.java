package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.IOException;

/**
 * One file of the file store, to write, read or delete.
 */
public interface IQingFile extends IQingFileVisitor {

    /**
     * Writes the content that the call produces; with overwrite false an existing file is kept.
     */
    void write(IWriteCall writeCall, boolean overwrite) throws IOException;

    boolean delete();

    /**
     * Opens the file for writing, replacing what it held.
     */
    IQingFileWriter createWriter() throws IOException;
}
