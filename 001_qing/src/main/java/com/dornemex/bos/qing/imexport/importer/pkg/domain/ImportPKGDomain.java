/*
 * Imports an unpacked package into the current user's store inside one transaction. importSelected
 * runs the steps in a fixed order: pictures and macros first, then subject and dashboard themes,
 * then publishes. Two maps tie the steps together. importIds, held by the parameter model, maps
 * each package theme id to the id the theme got here, and importPublish uses it to repoint a
 * publish's tag id. pictureIds maps package picture ids to stored image file names, and toRef uses
 * it to repoint picture references. Every file written along the way is listed in the parameter
 * model so that a failure can remove those files when it rolls back the database work.
 */
package com.dornemex.bos.qing.imexport.importer.pkg.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.importer.pkg.model.ImportParamModel;
import com.dornemex.bos.qing.imexport.importer.pkg.source.MacroImporter;
import com.dornemex.bos.qing.imexport.importer.pkg.source.PictureImporter;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.QHFPackageHelper;
import com.dornemex.bos.qing.imexport.model.Constants;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.SchemaObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DashboardObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DsbRefObject;
import com.dornemex.bos.qing.imexport.model.publish.AbstractPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.LongerSquarePublishObject;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.embedded.EmbeddedPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.subject.SubjectCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.Picture;
import com.dornemex.bos.qing.imexport.model.subject.AnalysisObject;
import com.dornemex.bos.qing.imexport.model.subject.DataModelingObject;
import com.dornemex.bos.qing.imexport.model.subject.SubjectObject;
import com.dornemex.bos.qing.imexport.model.subject.SubjectQsInfo;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.IThemeGroupDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.dao.impl.ThemeGroupDaoImpl;
import com.dornemex.bos.qing.manage.domain.impl.DashboardManageDomain;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;
import com.dornemex.bos.qing.manage.model.ThemeGroupPO;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.model.PermissionInfo;
import com.dornemex.bos.qing.publish.model.PermissionObject;
import com.dornemex.bos.qing.publish.model.PublishDashboardModel;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSchemaModel;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;
import com.dornemex.bos.qing.schema.model.SchemaBO;
import com.dornemex.bos.qing.subject.dao.ISubjectDao;
import com.dornemex.bos.qing.subject.dao.impl.SubjectDaoImpl;
import com.dornemex.bos.qing.subject.model.SubjectDataBO;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Imports a package from the upload folder into the current user's store: its pictures and
 * macros, its subjects and dashboards as themes with their models, data, schemas and references,
 * and its publishes (with the subject data they carry) under new ids.
 */
public class ImportPKGDomain {

    /**
     * Theme type codes stored on the theme. deleteThemeContent treats "0" as a subject and any
     * other value as a dashboard.
     */
    private static final String SUBJECT_THEME_TYPE = "0";
    private static final String DASHBOARD_THEME_TYPE = "1";

    private QingContext qingContext;
    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;
    /**
     * Passed on to DashboardManageDomain when overwriting dashboards, and to the publish manage
     * domain when saving publishes.
     */
    private IScheduleEngine scheduleEngine;

    /**
     * Optional listener; while it is null, imported publishes are reported to no one.
     */
    private IPublishInfoCollector publishInfoCollector;

    public void setQingContext(QingContext qingContext) {
        this.qingContext = qingContext;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }

    public void setScheduleEngine(IScheduleEngine scheduleEngine) {
        this.scheduleEngine = scheduleEngine;
    }

    /**
     * The collector told of each publish the next imports store; it is cleared first.
     */
    public void registerPublishInfoCollector(IPublishInfoCollector collector) {
        this.publishInfoCollector = collector;
        // Clearing on registration means the collector afterwards holds only the publishes of the
        // imports that follow.
        if (collector != null) {
            collector.clear();
        }
    }

    /**
     * Imports the package's resources, its subjects and dashboards (only those whose ids are
     * selected, all for null) into the group of their own name, or into groupName when given,
     * and the publishes of the selected themes; the strategy decides what happens to a theme
     * whose name is taken. Runs in one transaction.
     */
    public void importSelected(String pkgFileName, List<String> selectedIds, String sourceStrategy, boolean importResources,
            String groupName, Map<String, String> importedRefToIdMap) throws ImportException {
        ImportedModel importedModel = QHFPackageHelper.readPackage(pkgFileName);
        PackageMeta meta = importedModel.getPackageMeta();
        ImportParamModel param = readParam(importedModel, sourceStrategy);
        // When the caller passes a map, it is the one filled with the picture mapping, so the
        // caller sees the package picture ids with their stored file names after the import.
        Map<String, String> pictureIds = importedRefToIdMap == null ? new HashMap<String, String>() : importedRefToIdMap;
        try {
            // Every path out of the try reaches tx.end in the finally block, so the begin and end
            // always pair.
            tx.beginRequired();
            if (importResources) {
                importResources(param, pictureIds);
            }
            // A null selection imports everything; otherwise subjects and dashboards are matched
            // by their theme id in the package.
            for (SubjectObject subject : meta.getSubjectObjs()) {
                if (selectedIds == null || selectedIds.contains(subject.getThemeVO().getThemeID())) {
                    importSubject(importedModel, subject, groupName, param);
                }
            }
            for (DashboardObject dashboard : meta.getDashboardObjs()) {
                if (selectedIds == null || selectedIds.contains(dashboard.getThemeVO().getThemeID())) {
                    importDashboard(importedModel, dashboard, groupName, sourceStrategy, param.getImportIds(), pictureIds);
                }
            }
            // Publishes are matched by tag id, the package id of the theme they publish, so
            // selecting a theme also brings its publishes. They run last because importIds must
            // already hold the new theme ids.
            for (AbstractPublishObject publishObject : meta.getPublishObjs()) {
                if (selectedIds == null || selectedIds.contains(publishObject.getPublishPO().getTagId())) {
                    importPublish(importedModel, publishObject, param, pictureIds);
                }
            }
        } catch (ImportException e) {
            tx.markRollback();
            FileFactory.clearFile(param.getSuccessImportFiles());
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            FileFactory.clearFile(param.getSuccessImportFiles());
            // Any other failure, unchecked ones included, is wrapped so that callers only ever see
            // ImportException.
            throw new ImportException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * Imports a package of bill publishes: its resources and the publishes with their schemas.
     */
    public void importBillPublish(String pkgFileName, String sourceStrategy) throws ImportException {
        // Bill publishes import with no selection (so everything), with resources, into the groups
        // named in the package, and with a fresh picture map.
        importSelected(pkgFileName, null, sourceStrategy, true, null, null);
    }

    /**
     * The unpacked files by their names without folders, as the importers look them up.
     */
    private static Map<String, String> getTempFileByName(ImportedModel importedModel) {
        Map<String, String> tempFile = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : importedModel.getTempFileMap().entrySet()) {
            // Keeps the text after the last '/': "Resources/a.png" becomes "a.png", and a key
            // without '/' stays whole because lastIndexOf answers -1. When two folders hold the
            // same base name, only one of them stays in the map.
            tempFile.put(entry.getKey().substring(entry.getKey().lastIndexOf('/') + 1), entry.getValue());
        }
        return tempFile;
    }

    private void importResources(ImportParamModel param, Map<String, String> pictureIds) throws Exception {
        // The picture step gets a throwaway ref map; only its result, the package picture ids with
        // their file names, is merged into pictureIds for the dashboards and publishes that
        // follow.
        pictureIds.putAll(importPictures(param, new HashMap<String, String>()));
        MacroImporter macroImporter = new MacroImporter(qingContext, tx, dbExcuter);
        for (ExportMacro macro : param.getPackageMeta().getResources().getMacros()) {
            // Macros are imported one by one in the caller's transaction, each given the package's
            // database connection infos.
            macroImporter.doImportWithoutTx(param, macro, param.getPackageMeta().getResources().getDbConnInfos());
        }
    }

    /**
     * Imports every picture of the package in the caller's transaction and answers the package
     * picture ids with their stored file names (those the strategy ignored left out);
     * importedRefToIdMap collects what PictureImporter records there.
     */
    public Map<String, String> importPictures(ImportParamModel param, Map<String, String> importedRefToIdMap) throws Exception {
        PictureImporter pictureImporter = new PictureImporter();
        pictureImporter.setQingContext(qingContext);
        pictureImporter.setDbExcuter(dbExcuter);
        pictureImporter.setTx(tx);
        Map<String, String> fileNames = new HashMap<String, String>();
        for (Picture picture : param.getPackageMeta().getResources().getPictures()) {
            // The importer answers null for a picture the strategy skipped. Such ids stay out of
            // the result, so toRef keeps the package id for references to them.
            String imageFileName = pictureImporter.doImport(param, picture.getId(), importedRefToIdMap);
            if (imageFileName != null) {
                fileNames.put(picture.getId(), imageFileName);
            }
        }
        return fileNames;
    }

    /**
     * A parameter model of the package read from the upload folder, for importPictures.
     */
    public static ImportParamModel readParam(ImportedModel importedModel, String sourceStrategy) {
        // The unpacked files are keyed by base name as getTempFileByName builds them; the strategy
        // name travels in the model for the importers.
        return new ImportParamModel(importedModel.getPackageMeta(), getTempFileByName(importedModel), sourceStrategy);
    }

    private void importSubject(ImportedModel importedModel, SubjectObject subject, String groupName, ImportParamModel param)
            throws Exception {
        String themeId = saveTheme(subject.getThemeVO(), subject.getThemeGroupVO(), groupName, SUBJECT_THEME_TYPE,
                param.getSourceStrategy(), param.getImportIds());
        // A null id means the name was taken and the strategy ignores it, so the model, data and
        // schemas of this subject are all skipped.
        if (themeId == null) {
            return;
        }
        AnalysisObject analysis = subject.getAnalysisObj();
        // Without an analysis object there is no extracted data to import, only the model and its
        // data source files.
        importSubjectModel(importedModel, subject.getDataModelingObj(), analysis == null ? null : analysis.getSubjectQsInfo(),
                themeId, param.getSuccessImportFiles());
        if (analysis != null && analysis.getSchemaObjs() != null) {
            SchemaManageDao schemaDao = new SchemaManageDao(dbExcuter);
            for (SchemaObject schemaObj : analysis.getSchemaObjs()) {
                // Schema entries missing from the package are skipped without error.
                byte[] content = readFile(importedModel, Constants.SCHEMA_FOLDER + "/" + schemaObj.getSchemaInfo().getSchemaContentFile());
                if (content != null) {
                    SchemaBO schemaBO = schemaObj.getSchemaInfo().getSchemaBO();
                    // Each schema gets a fresh id from the database executor, is tied to the new
                    // theme through its biz tag, and belongs to the importing user.
                    schemaBO.setfId(dbExcuter.genStringId("T_QING_SASCHEMA"));
                    schemaBO.setBizTag(themeId);
                    schemaBO.setUserId(qingContext.getUserId());
                    // The insert, the relation and the outside references all use the id set
                    // above, so that id must be assigned first.
                    schemaDao.insertSchema(schemaBO, content);
                    schemaDao.insertSchemaRelation(schemaBO);
                    if (schemaObj.getOutSideRefs() != null) {
                        for (OutsideReference ref : schemaObj.getOutSideRefs()) {
                            schemaDao.saveSchemaRef(ref, schemaBO.getfId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores a subject's model, the files its sources uploaded and its extracted data under the
     * id (a theme's, or a publish's for the subject it carries).
     */
    private void importSubjectModel(ImportedModel importedModel, DataModelingObject dataModeling, SubjectQsInfo qsInfo, String id,
            List<IQingFile> importedFiles) throws Exception {
        ISubjectDao subjectDao = new SubjectDaoImpl(dbExcuter);
        if (dataModeling != null) {
            // The model entry may be missing; the subject model is saved only when the package has
            // it.
            InputStream model = QHFPackageHelper.openPackageFile(importedModel, Constants.MODEL_FOLDER + "/" + dataModeling.getBoxFileName());
            if (model != null) {
                subjectDao.saveSubjectModel(id, null, model);
            }
            if (dataModeling.getDsFileNames() != null) {
                for (String dsFileName : dataModeling.getDsFileNames()) {
                    // The stored name drops the last extension, so "src.ds" is stored as "src"; a
                    // name without '.' makes substring throw, which fails the whole import.
                    String storedName = dsFileName.substring(0, dsFileName.lastIndexOf('.'));
                    InputStream ds = QHFPackageHelper.openPackageFile(importedModel, Constants.DS_FOLDER + "/" + dsFileName);
                    // A data source file already stored under that name is kept, and the package
                    // copy is not written; its stream is still closed in the else branch.
                    if (ds != null && !FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_DS, storedName).exists()) {
                        OutputStream out = FileFactory.newFileOutputStream(QingPersistentFileType.DATAMODELING_DS, storedName);
                        try {
                            IOUtil.copy(ds, out);
                        } finally {
                            CloseUtil.close(ds);
                            CloseUtil.close(out);
                        }
                    } else {
                        CloseUtil.close(ds);
                    }
                }
            }
        }
        // An empty data map stores no data record at all.
        if (qsInfo != null && !qsInfo.getQs().isEmpty()) {
            SubjectDataBO data = new SubjectDataBO();
            data.setThemeID(id);
            // The creation time is the package's extraction timestamp, and the update time starts
            // out equal to it.
            data.setCreateTime(new Date(qsInfo.getExtractTimestamp()));
            data.setUpdateTime(data.getCreateTime());
            Map<String, String> dataFiles = new HashMap<String, String>();
            for (Map.Entry<String, String> qs : qsInfo.getQs().entrySet()) {
                InputStream in = QHFPackageHelper.openPackageFile(importedModel, Constants.QS_FOLDER + "/" + qs.getValue());
                if (in != null) {
                    // Each data file gets a new temp-named file, is listed in importedFiles so
                    // that a failed import removes it, and is recorded under its key in the
                    // package.
                    IQingFile dataFile = FileFactory.newTempFile(QingPersistentFileType.DATAMODELING_QS);
                    dataFile.write(new CopyWriteCall(in, true), true);
                    importedFiles.add(dataFile);
                    dataFiles.put(qs.getKey(), dataFile.getName());
                }
            }
            data.setDataFile(dataFiles);
            subjectDao.saveSubjectDataBO(qingContext.getUserId(), data);
        }
    }

    /**
     * Saves the theme into the group of its own name (or groupName) and answers its id; null when
     * its name is taken and the strategy ignores it.
     */
    private String saveTheme(ThemeVO themeVO, ThemeGroupVO themeGroupVO, String groupName, String themeType, String sourceStrategy,
            Map<String, String> importIds) throws Exception {
        ThemePO theme = new ThemePO();
        theme.setThemeName(themeVO.getThemeName());
        theme.setThemeType(themeType);
        theme.setDescription(themeVO.getDescription());
        // The package's own group name is used unless the caller forces one group for everything.
        boolean saved = saveTheme(theme, groupName == null ? themeGroupVO.getThemeGroupName() : groupName, sourceStrategy);
        // The mapping is recorded even when the theme is ignored. saveTheme then sets the taken
        // theme's id, so publishes of an ignored theme point at the existing theme.
        importIds.put(themeVO.getThemeID(), theme.getThemeID());
        return saved ? theme.getThemeID() : null;
    }

    /**
     * Saves the theme (its name, type and description set) for the current user into the group of
     * that name, made when the user has none, and sets its group id and id. When its name is taken
     * in the group: ignoring sets the taken theme's id and answers false; overwriting keeps the
     * taken theme's id and removes its content; renaming finds a free name and sets it.
     */
    public boolean saveTheme(ThemePO theme, String groupName, String sourceStrategy) throws Exception {
        String userId = qingContext.getUserId();
        IThemeGroupDao themeGroupDao = new ThemeGroupDaoImpl(dbExcuter);
        // A missing group is created right away, even if the theme later turns out to be ignored.
        ThemeGroupVO group = themeGroupDao.loadThemeGroupByGroupName(userId, groupName);
        if (group == null) {
            ThemeGroupPO groupPO = new ThemeGroupPO();
            groupPO.setThemeGroupName(groupName);
            groupPO.setUserID(userId);
            theme.setGroupID(themeGroupDao.saveThemeGroup(groupPO));
        } else {
            theme.setGroupID(group.getThemeGroupID());
        }
        theme.setUserID(userId);
        IThemeDao themeDao = new ThemeDaoImpl(dbExcuter);
        String themeType = theme.getThemeType();
        // Names collide only within the same user, group and theme type, so a subject and a
        // dashboard may share a name.
        ThemeVO existing = themeDao.loadThemeByName(userId, theme.getGroupID(), theme.getThemeName(), themeType);
        if (existing != null) {
            // The strategy name is parsed only on a collision; a name that is not a StrategyType
            // constant makes valueOf throw there.
            ExportThemeVO.StrategyType strategy = ExportThemeVO.StrategyType.valueOf(sourceStrategy);
            if (strategy == ExportThemeVO.StrategyType.ignore) {
                theme.setThemeID(existing.getThemeID());
                // Returning before saveOrUpdateTheme leaves the taken theme untouched.
                return false;
            } else if (strategy == ExportThemeVO.StrategyType.overwrite) {
                theme.setThemeID(existing.getThemeID());
                // Keeping the taken theme's id makes the save below update that theme. Its old
                // content is deleted first, so the imported content replaces it rather than adding
                // to it.
                deleteThemeContent(existing.getThemeID(), themeType);
            } else {
                String name = ImExportUtil.rename(theme.getThemeName());
                // Renaming repeats on the last result until the group has no theme of that name
                // and type, so the loop ends only once rename yields a free name.
                while (themeDao.loadThemeByName(userId, theme.getGroupID(), name, themeType) != null) {
                    name = ImExportUtil.rename(name);
                }
                theme.setThemeName(name);
            }
        }
        // saveOrUpdateTheme answers the stored id, which callers read back from the theme.
        theme.setThemeID(themeDao.saveOrUpdateTheme(theme));
        return true;
    }

    private void deleteThemeContent(String themeId, String themeType) throws Exception {
        if (SUBJECT_THEME_TYPE.equals(themeType)) {
            new SubjectDaoImpl(dbExcuter).deleteSubject(themeId);
            // Schemas are found by biz tag, the theme id that importSubject gives them.
            new SchemaManageDao(dbExcuter).deleteSchemaByBizTag(themeId);
        } else {
            new DashboardManageDomain(qingContext, tx, dbExcuter, scheduleEngine).deleteDashboardContent(themeId);
        }
    }

    private void importDashboard(ImportedModel importedModel, DashboardObject dashboard, String groupName, String sourceStrategy,
            Map<String, String> importIds, Map<String, String> pictureIds) throws Exception {
        String themeId = saveTheme(dashboard.getThemeVO(), dashboard.getThemeGroupVO(), groupName, DASHBOARD_THEME_TYPE,
                sourceStrategy, importIds);
        if (themeId == null) {
            return;
        }
        DashboardDao dashboardDao = new DashboardDao(dbExcuter);
        // The dashboard model is optional; the references below are imported even without it.
        InputStream model = QHFPackageHelper.openPackageFile(importedModel, Constants.MODEL_FOLDER + "/" + dashboard.getDsbModelFileName());
        if (model != null) {
            dashboardDao.saveImportDsbContent(themeId, model);
        }
        if (dashboard.getDsbRefObjs() != null) {
            for (DsbRefObject dsbRefObject : dashboard.getDsbRefObjs()) {
                // Picture references are repointed at the stored image before they are saved under
                // the new theme.
                ReferenceMap ref = toRef(dsbRefObject.getReferenceMap(), pictureIds);
                dashboardDao.saveRefInfo(ref, themeId);
                byte[] schema = readFile(importedModel, Constants.SCHEMA_FOLDER + "/" + dsbRefObject.getRefSchemaContentFileName());
                if (schema != null) {
                    dashboardDao.saveRefSource(ref, schema, themeId);
                    for (ReferenceMap outerRef : toOuterRefs(dsbRefObject, schema)) {
                        // Outside references are stored under the value the widget reference holds
                        // at "id" after it was saved.
                        dashboardDao.saveRefInfo(outerRef, ref.get("id"));
                    }
                }
            }
        }
    }

    /**
     * Stores the publish under a new id, as the current user's, pointing at the theme imported
     * for its source: its schemas, or its dashboard with the widgets' references, schemas and
     * outside references, its viewers and the subject it carries. The collector is told of it.
     */
    private void importPublish(ImportedModel importedModel, AbstractPublishObject publishObject, ImportParamModel param,
            Map<String, String> pictureIds) throws Exception {
        PublishPO publishPO = publishObject.getPublishPO();
        String oldPublishId = publishPO.getId();
        // The publish always gets a new random-based id; the package id is kept only for the
        // collector.
        publishPO.setId(PublishUtil.getPublishId(UUID.randomUUID().toString()));
        publishPO.setCreatorId(qingContext.getUserId());
        publishPO.setCreateTime(new Date());
        publishPO.setImport(true);
        // The tag id moves to the theme imported for it, or to the taken theme when that was
        // ignored. A publish whose theme was not imported keeps its package tag id.
        if (param.getImportIds().get(publishPO.getTagId()) != null) {
            publishPO.setTagId(param.getImportIds().get(publishPO.getTagId()));
        }
        if (publishObject.getPublishTarget() != null) {
            publishPO.setPublishTargetType(publishObject.getPublishTarget().getType());
        }
        List<AbstractPublishSourceModel> sourceModels = new ArrayList<AbstractPublishSourceModel>();
        // Only LongerSquare and Embedded publishes carry schema lists; every other kind has none
        // here.
        List<SchemaObject> schemaObjs = publishObject instanceof LongerSquarePublishObject
                ? ((LongerSquarePublishObject) publishObject).getSchemaObjs()
                : publishObject instanceof EmbeddedPublishObject ? ((EmbeddedPublishObject) publishObject).getSchemaObjs() : null;
        if (schemaObjs != null) {
            for (SchemaObject schemaObj : schemaObjs) {
                byte[] content = readFile(importedModel, Constants.SCHEMA_FOLDER + "/" + schemaObj.getSchemaInfo().getSchemaContentFile());
                if (content != null) {
                    ModelBook book = DashboardModelUtil.byteToSchemaModel(content);
                    if (schemaObj.getOutSideRefs() != null) {
                        // The schema's outside references are applied to the parsed model before
                        // it is saved with the publish.
                        book.fixReferences(schemaObj.getOutSideRefs());
                    }
                    SchemaAttrVO schemaAttr = new SchemaAttrVO();
                    schemaAttr.setSource(schemaObj.getSchemaInfo().getSchemaBO().getSource());
                    schemaAttr.setIsDefault(schemaObj.getSchemaInfo().getSchemaBO().IsDefault());
                    PublishSchemaModel schemaModel = new PublishSchemaModel();
                    schemaModel.setSchemaAttr(schemaAttr);
                    schemaModel.setSchemaContent(book);
                    sourceModels.add(schemaModel);
                }
            }
        }
        // Only dashboard publishes carry a dashboard model and widget references.
        DsbPublishObject dsbPublish = publishObject instanceof DsbPublishObject ? (DsbPublishObject) publishObject : null;
        byte[] dsbModel = dsbPublish == null ? null
                : readFile(importedModel, Constants.MODEL_FOLDER + "/" + dsbPublish.getDsbModelFileName());
        if (dsbModel != null) {
            sourceModels.add(new PublishDashboardModel(DashboardModelUtil.byteToDashboardModel(dsbModel)));
        }
        List<PermissionInfo> permissionInfos = new ArrayList<PermissionInfo>();
        if (publishObject.getPermissionObjs() != null) {
            for (PermissionObject permissionObj : publishObject.getPermissionObjs()) {
                PermissionInfo permissionInfo = new PermissionInfo();
                // Each viewer permission gets a fresh id and takes the publish's new id and
                // creation time.
                permissionInfo.setId(dbExcuter.genStringId("T_QING_PUBLISH_PERMISSION"));
                permissionInfo.setPublishId(publishPO.getId());
                permissionInfo.setViewerId(permissionObj.getViewerId());
                permissionInfo.setType(permissionObj.getType());
                permissionInfo.setCreateTime(publishPO.getCreateTime());
                permissionInfos.add(permissionInfo);
            }
        }
        // The empty anonymous subclass makes the abstract manage domain usable; files it writes
        // are listed for removal if the import fails.
        new AbstractPublishManageDomain(qingContext, tx, dbExcuter, scheduleEngine) {
        }.savePublishByModel(publishPO.getTagId(), publishPO, permissionInfos, sourceModels, param.getSuccessImportFiles());
        // Widget references are saved after the publish itself, under the new publish id.
        if (dsbPublish != null && dsbPublish.getDsbRefObjs() != null) {
            DashboardPublishDao publishDao = new DashboardPublishDao(dbExcuter);
            for (DsbRefObject dsbRefObject : dsbPublish.getDsbRefObjs()) {
                ReferenceMap ref = toRef(dsbRefObject.getReferenceMap(), pictureIds);
                publishDao.saveRefInfo(ref, publishPO.getId());
                byte[] schema = readFile(importedModel, Constants.SCHEMA_FOLDER + "/" + dsbRefObject.getRefSchemaContentFileName());
                if (schema != null) {
                    publishDao.saveRefContent(publishPO.getId(), ref.getUid(), DashboardModelUtil.byteToSchemaModel(schema));
                    for (ReferenceMap outerRef : toOuterRefs(dsbRefObject, schema)) {
                        publishDao.saveRefInfo(outerRef, ref.get("id"));
                    }
                }
            }
        }
        // The instanceof test is false for null, so a publish without carried data skips this
        // step; carried subjects are stored under the publish id.
        if (publishObject.getCarryDataInfo() instanceof SubjectCarryDataInfo) {
            SubjectCarryDataInfo carryData = (SubjectCarryDataInfo) publishObject.getCarryDataInfo();
            importSubjectModel(importedModel, carryData.getDataModelingObj(), carryData.getSubjectQsInfo(), publishPO.getId(),
                    param.getSuccessImportFiles());
        }
        // Runs last, so the collector is told only of publishes whose import got this far.
        if (publishInfoCollector != null) {
            publishInfoCollector.collectPublishInfo(oldPublishId, publishPO);
        }
    }

    /**
     * The widget's reference as stored, a picture pointed at the picture imported for it.
     */
    private static ReferenceMap toRef(ReferenceMap packageRef, Map<String, String> pictureIds) {
        ReferenceMap ref = new ReferenceMap();
        ref.setUid(packageRef.getUid());
        ref.setRefType(packageRef.getRefType());
        ref.setRefToFullPath(packageRef.getRefToFullPath());
        String refToId = packageRef.getRefToId();
        // Only picture references whose package id was imported are repointed. Example: type
        // "picture", refToId "p1" and pictureIds {"p1": "abc.png"} store "abc.png"; any other
        // reference keeps its package target.
        if (RefTypeEnum.picture.name().equals(ref.getRefType()) && pictureIds.get(refToId) != null) {
            refToId = pictureIds.get(refToId);
        }
        ref.setRefToId(refToId);
        return ref;
    }

    /**
     * The widget's outside references (the package's OutsideRefIds), each with the type its
     * schema gives the reference of that uid, to be stored under the widget reference's id.
     */
    private static List<ReferenceMap> toOuterRefs(DsbRefObject dsbRefObject, byte[] schema) throws Exception {
        List<ReferenceMap> outerRefs = new ArrayList<ReferenceMap>();
        // Without outside references in the package, the schema is not parsed at all.
        if (dsbRefObject.getOuterRefs() == null) {
            return outerRefs;
        }
        List<OutsideReference> schemaRefs = DashboardModelUtil.byteToSchemaModel(schema).pickReferences();
        for (OutsideReference outsideRef : dsbRefObject.getOuterRefs()) {
            ReferenceMap outerRef = new ReferenceMap();
            outerRef.setUid(outsideRef.getUid());
            outerRef.setRefToId(outsideRef.getRefToId());
            outerRef.setRefToFullPath(outsideRef.getRefToFullPath());
            // The type comes from the schema reference with the same uid; if several match, the
            // last one wins, and with no match the type stays unset.
            for (OutsideReference schemaRef : schemaRefs) {
                if (schemaRef.getUid() != null && schemaRef.getUid().equals(outsideRef.getUid())) {
                    outerRef.setRefType(schemaRef.getRefType());
                }
            }
            outerRefs.add(outerRef);
        }
        return outerRefs;
    }

    /**
     * The content of the package entry; null when the package has none.
     */
    private static byte[] readFile(ImportedModel importedModel, String entryName) throws Exception {
        InputStream in = QHFPackageHelper.openPackageFile(importedModel, entryName);
        // A missing entry answers null, which every caller treats as "skip this part".
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            IOUtil.copy(in, content);
        } finally {
            // The package stream is closed even when the copy fails.
            CloseUtil.close(in);
        }
        return content.toByteArray();
    }

    /**
     * Told of each publish an import stores: its id in the package and the stored publish.
     */
    public interface IPublishInfoCollector {

        /**
         * Receives the publish's id in the package together with the stored publish, which carries
         * the new id, tag id and creator.
         */
        void collectPublishInfo(String oldPublishId, PublishPO newPublishPO);

        /**
         * Called by registerPublishInfoCollector before an import starts reporting.
         */
        void clear();
    }
}
