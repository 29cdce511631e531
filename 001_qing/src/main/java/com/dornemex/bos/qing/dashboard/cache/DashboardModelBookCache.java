/*
 * Writes a schema's bytes to one file in the local temporary store, checks whether that file
 * exists, and reads it back, always under the key given at construction. setValue has to come
 * before save, which writes exactly those bytes. toModelBook reads and parses the file itself and
 * does not use the held bytes.
 */
package com.dornemex.bos.qing.dashboard.cache;

import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingAppLocalTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A widget schema being edited, kept in the local temporary store under the widget reference's
 * file key until the dashboard is saved.
 */
public class DashboardModelBookCache {

    private final String fileKey;

    private byte[] value;

    public DashboardModelBookCache(String fileKey) {
        this.fileKey = fileKey;
    }

    public boolean exists() {
        // A null file visitor counts as no file, so exists returns false instead of failing.
        IQingFileVisitor file = FileFactory.newFileVisitor(QingAppLocalTempFileType.LOCAL_TEMP, fileKey);
        return file != null && file.exists();
    }

    public ModelBook toModelBook() throws PersistentModelParseException, PersistentModelTooModernException {
        InputStream in = null;
        try {
            in = FileFactory.newFileVisitor(QingAppLocalTempFileType.LOCAL_TEMP, fileKey).getInputStream();
            return DashboardModelUtil.byteToSchemaModel(in);
        } catch (IOException e) {
            // Read errors are reported as a parse error, so callers have one checked type to
            // handle.
            throw new PersistentModelParseException(e);
        } finally {
            // Runs whether or not parsing succeeds; in is still null if opening the stream threw.
            CloseUtil.close(in);
        }
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public void save() throws IOException {
        OutputStream out = FileFactory.newFileOutputStream(QingAppLocalTempFileType.LOCAL_TEMP, fileKey);
        try {
            // value is null until setValue is called. The whole array is written in one call, and
            // the finally block closes the stream even when the write fails.
            out.write(value);
        } finally {
            out.close();
        }
    }
}
