package com.dornemex.bos.qing.filesystem.stream;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * The encrypted-stream mode of the current thread's file work, and the zip reader of stored
 * packages. This build writes no encrypted streams, so a package is read as it is.
 */
public class QingEncryptedStreamUtil {

    /**
     * Why a thread's file work runs in an encrypted-stream mode.
     */
    public enum EncryptedType {
        HANDOVER
    }

    private static final ThreadLocal<EncryptedType> ENCRYPTED_FLAG = new ThreadLocal<EncryptedType>();

    private QingEncryptedStreamUtil() {
    }

    public static void setEncryptedFlag(EncryptedType encryptedType) {
        ENCRYPTED_FLAG.set(encryptedType);
    }

    public static void clearEncryptedFlag() {
        ENCRYPTED_FLAG.remove();
    }

    public static ZipInputStream createZipInputStream(InputStream in) {
        return new ZipInputStream(in);
    }
}
