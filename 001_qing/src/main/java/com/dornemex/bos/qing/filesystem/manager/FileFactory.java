package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * The file store: a folder per file type under the root that the start sets.
 */
public class FileFactory {

    private static volatile File root = new File("qing-data/files");

    public static void setRoot(File storeRoot) {
        root = storeRoot;
    }

    private static File folder(AbstractQingFileType fileType) {
        return new File(root, fileType.getFolderName());
    }

    /**
     * Opens the named file of that type for writing, replacing what it held.
     */
    public static OutputStream newFileOutputStream(AbstractQingFileType fileType, String fileName) throws IOException {
        File folder = folder(fileType);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        return new FileOutputStream(new File(folder, fileName));
    }

    /**
     * A new, not yet written file of that type under a fresh name.
     */
    public static IQingFile newTempFile(AbstractQingFileType fileType) {
        return new LocalQingFile(folder(fileType), UUID.randomUUID().toString());
    }

    /**
     * A new, not yet written file of a kept type under a fresh name. The resource info (null for
     * none) tells whose file it is and what it belongs to; this store keeps no record of it.
     */
    public static IQingFile newPersistentFile(QingContext qingContext, QingFileResourceInfo resourceInfo,
            AbstractQingFileType fileType) {
        return newTempFile(fileType);
    }

    /**
     * The named file of that type; a blank name names no file, which does not exist.
     */
    public static IQingFileVisitor newFileVisitor(AbstractQingFileType fileType, final String fileName) {
        if (isBlank(fileName)) {
            return new IQingFileVisitor() {
                public String getName() {
                    return fileName;
                }

                public boolean exists() {
                    return false;
                }

                public QingInputStream getInputStream() throws IOException {
                    throw new FileNotFoundException("no file name");
                }
            };
        }
        return new LocalQingFile(folder(fileType), new File(fileName).getName());
    }

    private static boolean isBlank(String fileName) {
        return fileName == null || fileName.trim().length() == 0;
    }

    public static byte[] getFileContent(AbstractQingFileType fileType, String fileName) throws IOException {
        InputStream in = new LocalQingFile(folder(fileType), new File(fileName).getName()).getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new CopyWriteCall(in, false).call(out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void clearTempFile(AbstractQingFileType fileType, String fileName) {
        if (fileName != null) {
            new LocalQingFile(folder(fileType), new File(fileName).getName()).delete();
        }
    }

    /**
     * Deletes the file; a null is skipped.
     */
    public static void clearFile(IQingFile file) {
        if (file != null) {
            file.delete();
        }
    }

    public static void clearFile(List<IQingFile> files) {
        if (files != null) {
            for (IQingFile file : files) {
                clearFile(file);
            }
        }
    }

    /**
     * Copies the content of one file into another.
     */
    public static void copy(IQingFileVisitor from, IQingFile to, boolean overwrite) throws IOException {
        InputStream in = from.getInputStream();
        to.write(new CopyWriteCall(in, true), overwrite);
    }

    /**
     * Deletion of the named file of that type; a blank name names no file, which does not exist.
     */
    public static IQingFileUpdater newFileUpdater(QingContext qingContext, AbstractQingFileType fileType, String fileName) {
        final IQingFile file = isBlank(fileName) ? null : new LocalQingFile(folder(fileType), new File(fileName).getName());
        return new IQingFileUpdater() {
            public boolean exists() {
                return file != null && file.exists();
            }

            public boolean delete() {
                return file != null && file.delete();
            }

            public boolean deleteIgnoreUserId() {
                return delete();
            }
        };
    }
}
