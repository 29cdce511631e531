package com.dornemex.bos.qing.imexport.importer.qhf.domain;

import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IWriteCall;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.model.Constants;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.util.CloseUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * An imported package found by its tag: read from the upload file of that name once, unpacked
 * into temporary files (by entry name) and kept in the session as an ImportedModel.
 */
public class QHFPackageHelper {

    private QHFPackageHelper() {
    }

    /**
     * The package kept in the session under the tag; read from the uploaded package file when the
     * session does not hold it.
     */
    public static ImportedModel getImportedModel(String tag) throws ImportException {
        ImportedModel importedModel = QingSessionUtil.getCache(ImportedModel.getCacheKey(tag), ImportedModel.class);
        if (importedModel == null) {
            importedModel = readPackage(tag);
            QingSessionUtil.getQingSessionImpl().set(importedModel.getCacheKey(), importedModel.toJson());
        }
        return importedModel;
    }

    /**
     * Reads and unpacks the uploaded package file of that name.
     */
    public static ImportedModel readPackage(String tag) throws ImportException {
        IQingFileVisitor packageFile = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, tag);
        if (packageFile == null || !packageFile.exists()) {
            throw new ImportException("package not found: " + tag);
        }
        ImportedModel importedModel = new ImportedModel();
        importedModel.setTag(tag);
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(packageFile.getInputStream());
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                final byte[] content = ImportUtil.getBytesFromZipInputStream(zis);
                String entryName = entry.getName().replace(File.separatorChar, '/');
                if (Constants.META_FILE_NAME.equals(entryName)) {
                    PackageMeta packageMeta = new PackageMeta();
                    packageMeta.fromXml(XmlUtil.loadRootElement(new ByteArrayInputStream(content)));
                    importedModel.setPackageMeta(packageMeta);
                } else {
                    IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
                    tempFile.write(new IWriteCall() {
                        public void call(OutputStream out) throws IOException {
                            out.write(content);
                        }
                    }, true);
                    importedModel.getTempFileMap().put(entryName, tempFile.getName());
                }
            }
        } catch (Exception e) {
            throw new ImportException(e);
        } finally {
            CloseUtil.close(zis);
        }
        if (importedModel.getPackageMeta() == null) {
            throw new ImportException("no " + Constants.META_FILE_NAME + " in " + tag);
        }
        return importedModel;
    }

    /**
     * The unpacked file of the package entry; null when the package has no such entry.
     */
    public static InputStream openPackageFile(ImportedModel importedModel, String entryName) throws IOException {
        String tempFileName = importedModel.getTempFileMap().get(entryName);
        return tempFileName == null ? null : FileFactory.newFileVisitor(QingTempFileType.UPLOAD, tempFileName).getInputStream();
    }

}
