package com.dornemex.bos.qing.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes quietly: a null is skipped and a failure only logged.
 */
public class CloseUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.error(e.getMessage(), e);
            }
        }
    }

    public static void close(Closeable[] closeables) {
        for (Closeable closeable : closeables) {
            close(closeable);
        }
    }
}
