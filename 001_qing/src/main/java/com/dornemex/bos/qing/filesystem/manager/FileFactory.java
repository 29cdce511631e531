package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The file store: a folder per file type under the root that the start sets.
 */
public class FileFactory {

    private static volatile File root = new File("qing-data/files");

    public static void setRoot(File storeRoot) {
        root = storeRoot;
    }

    /**
     * Opens the named file of that type for writing, replacing what it held.
     */
    public static OutputStream newFileOutputStream(AbstractQingFileType fileType, String fileName) throws IOException {
        File folder = new File(root, fileType.getFolderName());
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        return new FileOutputStream(new File(folder, fileName));
    }
}
