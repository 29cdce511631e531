/*
 * Loads preset fonts from a zip into the store folder that prefixPath names and records one
 * T_QING_FONT row per font under the current user. All of a load's rows share one transaction,
 * while the font files are written straight to disk. Batch removal deletes the rows and files of
 * preset fonts by number.
 */
package com.dornemex.bos.qing.fontlibrary.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The font library: font files kept in the file store folder that the prefix path names, one row
 * each in T_QING_FONT, numbered by the file's name without its extension.
 */
public class FontLibDomain {

    private QingContext qingContext;

    private IDBExcuter dbExcuter;

    private ITransactionManagement tx;

    private final AbstractQingFileType fontFileType;

    public FontLibDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx, final String prefixPath) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        // The anonymous file type makes FileFactory resolve font files under root/prefixPath.
        this.fontFileType = new AbstractQingFileType() {
            public String getFolderName() {
                return prefixPath;
            }
        };
    }

    /**
     * Stores each font of the zip as a preset font of the current user, replacing the preset
     * font of the same number.
     */
    public void presetFonts(IQingFile fontZip) throws IOException, SQLException {
        // Each entry is read from this one stream in order, so entries are processed one at a
        // time.
        ZipInputStream zis = new ZipInputStream(fontZip.getInputStream());
        tx.beginRequired();
        try {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                // Directory entries hold no font and create no row.
                if (entry.isDirectory()) {
                    continue;
                }
                // Drops the folders inside the zip, so fonts/ab.ttf becomes ab.ttf; two entries
                // with the same last name overwrite each other's file.
                String fileName = new File(entry.getName()).getName();
                // ab.ttf gives the number ab, a.b.ttf gives a.b, and .ttf keeps .ttf, because a
                // dot at index 0 is not counted as an extension.
                String number = fileName.lastIndexOf('.') > 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
                OutputStream out = FileFactory.newFileOutputStream(fontFileType, fileName);
                try {
                    // closeInput is false because closing would end the zip stream; the copy stops
                    // at the end of the current entry.
                    new CopyWriteCall(zis, false).call(out);
                } finally {
                    out.close();
                }
                // Deleting the old preset row before the insert replaces that number's row instead
                // of adding a second one.
                dbExcuter.execute("DELETE FROM T_QING_FONT WHERE FNUMBER = ? AND FPRESET = ?", new Object[] { number, Boolean.TRUE });
                dbExcuter.execute("INSERT INTO T_QING_FONT (FID, FNUMBER, FFILENAME, FUSERID, FPRESET) VALUES (?, ?, ?, ?, ?)",
                        new Object[] { dbExcuter.genUUID(), number, fileName, qingContext.getUserId(), Boolean.TRUE });
            }
        } catch (IOException e) {
            // Both failure kinds set the rollback mark before the finally ends the transaction,
            // then rethrow.
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            // The transaction is ended before the zip stream is closed.
            tx.end();
            zis.close();
        }
    }

    /**
     * Removes the preset fonts of the numbers with their files.
     */
    public void batchRemovePresetFonts(List<String> numbers) throws SQLException {
        for (String number : numbers) {
            // Only the first matching row's file name is read.
            String fileName = dbExcuter.query("SELECT FFILENAME FROM T_QING_FONT WHERE FNUMBER = ? AND FPRESET = ?",
                    new Object[] { number, Boolean.TRUE }, new ResultHandler<String>() {
                        public String handle(ResultSet rs) throws SQLException {
                            return rs.next() ? rs.getString("FFILENAME") : null;
                        }
                    });
            // A number with no preset row is skipped without error.
            if (fileName != null) {
                dbExcuter.execute("DELETE FROM T_QING_FONT WHERE FNUMBER = ? AND FPRESET = ?", new Object[] { number, Boolean.TRUE });
                // clearTempFile keeps only the last path part of the stored name and deletes that
                // file in the font folder.
                FileFactory.clearTempFile(fontFileType, fileName);
            }
        }
    }
}
