package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An open write into a stored file; closing with an error discards what was written.
 */
public interface IQingFileWriter {

    OutputStream getOutputStream() throws IOException;

    /**
     * Ends the write; with a non-null error the file is deleted.
     */
    void close(Exception error);
}
