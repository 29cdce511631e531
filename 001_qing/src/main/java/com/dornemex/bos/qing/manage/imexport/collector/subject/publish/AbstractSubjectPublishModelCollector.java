package com.dornemex.bos.qing.manage.imexport.collector.subject.publish;

import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.ICollectable;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectPublishImportModel;

import java.util.zip.ZipInputStream;

/**
 * Reads an entry of a subject publish into the publish's import model, found by the publish name
 * at index 3 of the entry path (registered by PublishInfoCollector).
 */
public abstract class AbstractSubjectPublishModelCollector implements ICollectable {

    public void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel themeImportModel)
            throws ImportThemeException {
        doCollect(zis, (SubjectPublishImportModel) themeImportModel.getPublishImportModels().get(zipEntryPath[3]));
    }

    protected abstract void doCollect(ZipInputStream zis, SubjectPublishImportModel publishImportModel)
            throws ImportThemeException;
}
