/*
 * Streams every byte of one input into the output the file store opens, in 8192-byte chunks. It
 * leaves the output open and closes the input only when asked.
 */
package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a file by copying a stream into it, closing the stream afterwards when asked to.
 */
public class CopyWriteCall implements IWriteCall {

    private final InputStream in;
    private final boolean closeInput;

    public CopyWriteCall(InputStream in, boolean closeInput) {
        this.in = in;
        this.closeInput = closeInput;
    }

    public void call(OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            // Loops until read returns -1; a 20000-byte input is written as 8192, 8192 and 3616
            // bytes.
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                outputStream.write(buffer, 0, n);
            }
        } finally {
            // With closeInput false the caller keeps the input open, as FontLibDomain does with a
            // zip stream that still has entries to read.
            if (closeInput) {
                in.close();
            }
        }
    }
}
