package com.dornemex.bos.qing.manage.imexport.collector;

import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;

import java.util.zip.ZipInputStream;

/**
 * Reads one entry of a theme package into the import model of its theme; the entry path is the
 * entry name split into its folders.
 */
public interface ICollectable {

    void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel themeImportModel)
            throws ImportThemeException;
}
