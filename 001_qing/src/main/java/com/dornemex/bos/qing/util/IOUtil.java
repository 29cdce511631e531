package com.dornemex.bos.qing.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtil {

    /**
     * Copies the input to its end into the output; neither stream is closed. Returns the byte
     * count.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
