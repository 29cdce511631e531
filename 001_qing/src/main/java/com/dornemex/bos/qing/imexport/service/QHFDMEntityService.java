package com.dornemex.bos.qing.imexport.service;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;
import com.dornemex.bos.qing.data.model.designtime.Box;
import com.dornemex.bos.qing.data.model.designtime.DmDynamicData;
import com.dornemex.bos.qing.data.model.vo.Entites;
import com.dornemex.bos.qing.data.model.vo.PreviewDataModel;
import com.dornemex.bos.qing.data.model.vo.Sources;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.spec.qs.QSDataSourceVisitor;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.QHFPackageHelper;
import com.dornemex.bos.qing.imexport.model.Constants;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.subject.SubjectObject;
import com.dornemex.bos.qing.manage.exception.EncryptedLicenseCheckException;
import com.dornemex.bos.qing.subject.dao.BoxSerializationUtil;
import com.dornemex.bos.qing.util.CloseUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The data model of the subject in an imported package (its first subject), and the data its
 * entities carry in the package. A model saved here is kept in the session until it is reset.
 */
public class QHFDMEntityService {

    private static final String SAVED_MODEL_KEY_SUFFIX = ".dm";

    private final String tag;

    public QHFDMEntityService(String tag) {
        this.tag = tag;
    }

    private SubjectObject getSubjectObject(ImportedModel importedModel) throws ImportException {
        if (importedModel.getPackageMeta().getSubjectObjs().isEmpty()) {
            throw new ImportException("no subject in the package");
        }
        return importedModel.getPackageMeta().getSubjectObjs().get(0);
    }

    private String getSavedModelKey() {
        return ImportedModel.getCacheKey(tag) + SAVED_MODEL_KEY_SUFFIX;
    }

    /**
     * The subject model file in the package, or null when the package has none.
     */
    private InputStream openPackageModel(ImportedModel importedModel) throws ImportException, IOException {
        return QHFPackageHelper.openPackageFile(importedModel, Constants.MODEL_FOLDER + "/"
                + getSubjectObject(importedModel).getDataModelingObj().getBoxFileName());
    }

    /**
     * The model saved in this session, else the package's; read as stored models are, so an
     * encrypted one is refused by the licence check.
     */
    public DmDynamicData loadModel() throws ImportException, EncryptedLicenseCheckException {
        String savedModel = QingSessionUtil.get(getSavedModelKey());
        InputStream in = null;
        try {
            if (savedModel != null) {
                in = new ByteArrayInputStream(savedModel.getBytes(StandardCharsets.UTF_8));
            } else {
                in = openPackageModel(QHFPackageHelper.getImportedModel(tag));
            }
            Box box = BoxSerializationUtil.toModel(in, true);
            DmDynamicData dmDynamicData = new DmDynamicData();
            dmDynamicData.setBoxModel(box);
            return dmDynamicData;
        } catch (ImportException e) {
            throw e;
        } catch (EncryptedLicenseCheckException e) {
            throw e;
        } catch (Exception e) {
            throw new ImportException(e);
        } finally {
            CloseUtil.close(in);
        }
    }

    public Box saveModel(Box box) {
        QingSessionUtil.getQingSessionImpl().set(getSavedModelKey(),
                new String(XmlUtil.toByteArray(box.toXml()), StandardCharsets.UTF_8));
        return box;
    }

    /**
     * Drops the model saved in this session and gives the package's again.
     */
    public DmDynamicData resetModel() throws ImportException, EncryptedLicenseCheckException {
        QingSessionUtil.remove(getSavedModelKey());
        return loadModel();
    }

    /**
     * The number of rows the package carries for the first of the entities.
     */
    public long getDataCount(QingContext qingContext, Entites entities, Sources sources, Box boxModel) throws ImportException,
            EncryptedLicenseCheckException {
        return readRows(entities).size();
    }

    /**
     * The first rows the package carries for the first of the entities, with its column names.
     */
    public PreviewDataModel getPreviewData(QingContext qingContext, int topRows, Entites entities, Sources sources, Box boxModel)
            throws ImportException, EncryptedLicenseCheckException {
        PreviewDataModel preview = new PreviewDataModel();
        QSDataSourceVisitor visitor = getVisitor(entities);
        try {
            for (DSMetaProperty property : visitor.getMeta().getEntities().get(0).getProperties()) {
                preview.getColumns().add(property.getName());
            }
            List<Object[]> rows = visitor.getRows();
            preview.getRows().addAll(rows.subList(0, Math.min(topRows, rows.size())));
            return preview;
        } catch (Exception e) {
            throw new ImportException(e);
        }
    }

    private List<Object[]> readRows(Entites entities) throws ImportException, EncryptedLicenseCheckException {
        QSDataSourceVisitor visitor = getVisitor(entities);
        try {
            return visitor.getRows();
        } catch (Exception e) {
            throw new ImportException(e);
        }
    }

    /**
     * The data of the first entity, read from its qs file in the package; none of a package whose
     * model the licence check refuses.
     */
    private QSDataSourceVisitor getVisitor(Entites entities) throws ImportException, EncryptedLicenseCheckException {
        AbstractEntity entity = entities.getEntities().get(0);
        ImportedModel importedModel = QHFPackageHelper.getImportedModel(tag);
        InputStream in = null;
        try {
            in = openPackageModel(importedModel);
            BoxSerializationUtil.toModel(in, true);
        } catch (IOException e) {
            throw new ImportException(e);
        } catch (ModelParseException e) {
            throw new ImportException(e);
        } finally {
            CloseUtil.close(in);
        }
        String qsFileName = getSubjectObject(importedModel).getAnalysisObj().getSubjectQsInfo().getQs().get(entity.getName());
        String tempFileName = qsFileName == null ? null : importedModel.getTempFileMap().get(Constants.QS_FOLDER + "/" + qsFileName);
        if (tempFileName == null) {
            throw new ImportException("no data of " + entity.getName());
        }
        return new QSDataSourceVisitor(FileFactory.newFileVisitor(QingTempFileType.UPLOAD, tempFileName));
    }
}
