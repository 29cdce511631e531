package com.dornemex.bos.qing.filesystem.stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Input from a stored file that can jump to any offset before reading.
 */
public class QingInputStream extends InputStream {

    private final RandomAccessFile file;

    public QingInputStream(File file) throws FileNotFoundException {
        this.file = new RandomAccessFile(file, "r");
    }

    /**
     * Moves the read position to the offset from the start of the file.
     */
    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return file.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
