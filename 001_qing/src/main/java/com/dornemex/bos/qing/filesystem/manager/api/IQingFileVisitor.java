package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.IOException;
import java.io.InputStream;

/**
 * Read access to one file of the file store.
 */
public interface IQingFileVisitor {

    String getName();

    boolean exists();

    InputStream getInputStream() throws IOException;
}
