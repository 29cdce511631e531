package com.dornemex.bos.qing.manage.imexport.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;

import java.util.List;
import java.util.Map;

/**
 * Imports themes from a theme package (the format before package-meta.xml packages). This build
 * reads only package-meta.xml packages (ImportPKGDomain), so a theme package is refused.
 */
public class ImExportDomain {

    private QingContext qingContext;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void importSelectedTheme(IQingFile zipFile, List<String> selectedThemes, String sourceStrategy, boolean isPreset,
            Map<String, String> groupNames) throws ImportThemeException {
        throw new ImportThemeException(new UnsupportedOperationException("theme package " + zipFile.getName()
                + " has no package-meta.xml"));
    }
}
