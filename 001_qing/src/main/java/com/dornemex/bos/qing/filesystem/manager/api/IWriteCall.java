package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file's content into the stream the file store opens.
 */
public interface IWriteCall {

    void call(OutputStream outputStream) throws IOException;
}
