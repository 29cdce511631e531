/*
 * Maps one store file onto a java.io.File in its type's folder. Reading goes through a seekable
 * QingInputStream. Writing creates the folder when it is missing, then truncates the file.
 */
package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file of the store on the local disk: its name within its type's folder.
 */
class LocalQingFile implements IQingFile {

    private final File file;

    LocalQingFile(File folder, String name) {
        // FileFactory passes only the last path part of a name, so the file stays inside the
        // folder.
        this.file = new File(folder, name);
    }

    public String getName() {
        return file.getName();
    }

    public boolean exists() {
        // isFile makes a directory with the same name count as not existing.
        return file.isFile();
    }

    public QingInputStream getInputStream() throws IOException {
        return new QingInputStream(file);
    }

    public void write(IWriteCall writeCall, boolean overwrite) throws IOException {
        // With overwrite false and an existing file, the write call is never run.
        if (!overwrite && exists()) {
            return;
        }
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        // Opening truncates any old content; if the call fails, write still closes the stream and
        // leaves whatever was written.
        OutputStream out = new FileOutputStream(file);
        try {
            writeCall.call(out);
        } finally {
            out.close();
        }
    }

    public boolean delete() {
        return file.delete();
    }

    public IQingFileWriter createWriter() throws IOException {
        File folder = file.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        final OutputStream out = new FileOutputStream(file);
        return new IQingFileWriter() {
            public OutputStream getOutputStream() {
                return out;
            }

            // Closes first, then deletes on error, so the delete acts on a file that is no longer
            // held open; a null error keeps the written file.
            public void close(Exception error) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already closed by the caller
                }
                if (error != null) {
                    file.delete();
                }
            }
        };
    }
}
