package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardPublishImportModel;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * Implemented by reference types whose content goes with a published dashboard into an export
 * package and comes back on import.
 */
public interface IExImportPublishable {

    void exportPublishedRefContent(String publishId, String folderPath, ReferenceMap refMap,
            IDashboardExportFilePathGetter dashboardExportFilePathGetter, ZipOutputStream zos) throws IOException,
            SQLException, QingImglibException, AbstractQingIntegratedException;

    /**
     * The references of the imported published dashboard, pointed at the imported content; the
     * caller saves them.
     */
    List<ReferenceMap> importPublishedRefContent(String publishId, DashboardImportModel dsbImportModel,
            DashboardPublishImportModel dashboardPublishImportModel, List<IQingFile> successImportFile)
            throws ImportThemeException, AbstractQingIntegratedException;

    void separateImportModel(DashboardPublishImportModel dsbPublishImportModel, ExportDsbSchemaProperty dsbSchemaProperty,
            String schemaFileKey);
}
