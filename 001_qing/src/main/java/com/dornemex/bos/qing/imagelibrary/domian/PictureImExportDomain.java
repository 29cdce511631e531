package com.dornemex.bos.qing.imagelibrary.domian;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.importer.pkg.domain.ImportPKGDomain;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.QHFPackageHelper;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;

import java.util.HashMap;
import java.util.Map;

/**
 * Imports a package of image library pictures (its Resources pictures and picture files) into
 * the library at once.
 */
public class PictureImExportDomain {

    private QingContext qingContext;
    private ITransactionManagement tx;
    private IDBExcuter dbExcuter;

    public PictureImExportDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
        this.qingContext = qingContext;
        this.tx = tx;
        this.dbExcuter = dbExcuter;
    }

    /**
     * Imports every picture of the uploaded package in the caller's transaction, taken names
     * handled by the strategy of that index (ignore, rename, overwrite), as ImportPKGDomain
     * imports them, and answers the package picture ids with their stored file names; the
     * unpacked files are removed afterwards when asked.
     */
    public Map<String, String> doImportAtOnceWithoutTx(IQingFile zipFile, int strategyIndex, boolean clearUnpackedFiles,
            Map<String, String> importedRefToIdMap) throws Exception {
        ImportedModel importedModel = QHFPackageHelper.readPackage(zipFile.getName());
        ImportPKGDomain importPKGDomain = new ImportPKGDomain();
        importPKGDomain.setQingContext(qingContext);
        importPKGDomain.setDbExcuter(dbExcuter);
        importPKGDomain.setTx(tx);
        try {
            return importPKGDomain.importPictures(ImportPKGDomain.readParam(importedModel,
                    ExportThemeVO.StrategyType.values()[strategyIndex].name()),
                    importedRefToIdMap == null ? new HashMap<String, String>() : importedRefToIdMap);
        } finally {
            if (clearUnpackedFiles) {
                for (String unpacked : importedModel.getTempFileMap().values()) {
                    FileFactory.clearTempFile(QingTempFileType.UPLOAD, unpacked);
                }
            }
        }
    }
}
