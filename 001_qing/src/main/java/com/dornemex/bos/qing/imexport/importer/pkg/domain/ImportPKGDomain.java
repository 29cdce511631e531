package com.dornemex.bos.qing.imexport.importer.pkg.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.importer.pkg.model.ImportParamModel;
import com.dornemex.bos.qing.imexport.importer.pkg.source.MacroImporter;
import com.dornemex.bos.qing.imexport.importer.pkg.source.PictureImporter;
import com.dornemex.bos.qing.imexport.importer.qhf.domain.QHFPackageHelper;
import com.dornemex.bos.qing.imexport.model.Constants;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.dashboard.DashboardObject;
import com.dornemex.bos.qing.imexport.model.dashboard.DsbRefObject;
import com.dornemex.bos.qing.imexport.model.publish.AbstractPublishObject;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.Picture;
import com.dornemex.bos.qing.imexport.util.ImExportUtil;
import com.dornemex.bos.qing.manage.dao.IThemeDao;
import com.dornemex.bos.qing.manage.dao.IThemeGroupDao;
import com.dornemex.bos.qing.manage.dao.impl.ThemeDaoImpl;
import com.dornemex.bos.qing.manage.dao.impl.ThemeGroupDaoImpl;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;
import com.dornemex.bos.qing.manage.model.ThemeGroupPO;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Imports a package from the upload folder into the current user's store: its pictures and
 * macros, and its dashboards as themes with their content and references. Publishes carried by
 * the package are not stored by this build; they are logged and left out.
 */
public class ImportPKGDomain {

    private static final String DASHBOARD_THEME_TYPE = "1";

    private QingContext qingContext;
    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;
    private IScheduleEngine scheduleEngine;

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
        if (collector != null) {
            collector.clear();
        }
    }

    /**
     * Imports the package's resources and its dashboards (only those whose ids are selected, all
     * for null) into the group of their own name, or into groupName when given; the strategy
     * decides what happens to a dashboard whose name is taken. Runs in one transaction.
     */
    public void importSelected(String pkgFileName, List<String> selectedIds, String sourceStrategy, boolean importResources,
            String groupName, Map<String, String> importedRefToIdMap) throws ImportException {
        ImportedModel importedModel = QHFPackageHelper.readPackage(pkgFileName);
        PackageMeta meta = importedModel.getPackageMeta();
        ImportParamModel param = new ImportParamModel(meta, getTempFileByName(importedModel), sourceStrategy);
        Map<String, String> pictureIds = importedRefToIdMap == null ? new HashMap<String, String>() : importedRefToIdMap;
        try {
            tx.beginRequired();
            if (importResources) {
                importResources(param, pictureIds);
            }
            for (DashboardObject dashboard : meta.getDashboardObjs()) {
                if (selectedIds == null || selectedIds.contains(dashboard.getThemeVO().getThemeID())) {
                    importDashboard(importedModel, dashboard, groupName, sourceStrategy, param.getImportIds(), pictureIds);
                }
            }
            logPublishesLeftOut(meta);
        } catch (ImportException e) {
            tx.markRollback();
            FileFactory.clearFile(param.getSuccessImportFiles());
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            FileFactory.clearFile(param.getSuccessImportFiles());
            throw new ImportException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * Imports the resources of a package of bill publishes; the publishes themselves are not
     * stored by this build.
     */
    public void importBillPublish(String pkgFileName, String sourceStrategy) throws ImportException {
        importSelected(pkgFileName, null, sourceStrategy, true, null, null);
    }

    private void logPublishesLeftOut(PackageMeta meta) {
        for (AbstractPublishObject publishObject : meta.getPublishObjs()) {
            LogUtil.warn("publish not imported: " + publishObject.getPublishPO().getName());
        }
    }

    /**
     * The unpacked files by their names without folders, as the importers look them up.
     */
    private static Map<String, String> getTempFileByName(ImportedModel importedModel) {
        Map<String, String> tempFile = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : importedModel.getTempFileMap().entrySet()) {
            tempFile.put(entry.getKey().substring(entry.getKey().lastIndexOf('/') + 1), entry.getValue());
        }
        return tempFile;
    }

    private void importResources(ImportParamModel param, Map<String, String> pictureIds) throws Exception {
        Map<String, String> importedRefToIdMap = new HashMap<String, String>();
        for (Picture picture : param.getPackageMeta().getResources().getPictures()) {
            PictureImporter pictureImporter = new PictureImporter();
            pictureImporter.setQingContext(qingContext);
            pictureImporter.setDbExcuter(dbExcuter);
            pictureImporter.setTx(tx);
            String imageFileName = pictureImporter.doImport(param, picture.getId(), importedRefToIdMap);
            if (imageFileName != null) {
                pictureIds.put(picture.getId(), imageFileName);
            }
        }
        MacroImporter macroImporter = new MacroImporter(qingContext, tx, dbExcuter);
        for (ExportMacro macro : param.getPackageMeta().getResources().getMacros()) {
            macroImporter.doImportWithoutTx(param, macro, param.getPackageMeta().getResources().getDbConnInfos());
        }
    }

    private void importDashboard(ImportedModel importedModel, DashboardObject dashboard, String groupName, String sourceStrategy,
            Map<String, String> importIds, Map<String, String> pictureIds) throws Exception {
        String userId = qingContext.getUserId();
        ThemeVO themeVO = dashboard.getThemeVO();
        String themeGroupName = groupName == null ? dashboard.getThemeGroupVO().getThemeGroupName() : groupName;
        IThemeGroupDao themeGroupDao = new ThemeGroupDaoImpl(dbExcuter);
        ThemeGroupVO group = themeGroupDao.loadThemeGroupByGroupName(userId, themeGroupName);
        String groupId;
        if (group == null) {
            ThemeGroupPO groupPO = new ThemeGroupPO();
            groupPO.setThemeGroupName(themeGroupName);
            groupPO.setUserID(userId);
            groupId = themeGroupDao.saveThemeGroup(groupPO);
        } else {
            groupId = group.getThemeGroupID();
        }
        IThemeDao themeDao = new ThemeDaoImpl(dbExcuter);
        DashboardDao dashboardDao = new DashboardDao(dbExcuter);
        ThemePO theme = new ThemePO();
        theme.setGroupID(groupId);
        theme.setUserID(userId);
        theme.setThemeName(themeVO.getThemeName());
        theme.setThemeType(DASHBOARD_THEME_TYPE);
        theme.setDescription(themeVO.getDescription());
        ThemeVO existing = themeDao.loadThemeByName(userId, groupId, theme.getThemeName(), DASHBOARD_THEME_TYPE);
        if (existing != null) {
            ExportThemeVO.StrategyType strategy = ExportThemeVO.StrategyType.valueOf(sourceStrategy);
            if (strategy == ExportThemeVO.StrategyType.ignore) {
                return;
            } else if (strategy == ExportThemeVO.StrategyType.overwrite) {
                theme.setThemeID(existing.getThemeID());
                dashboardDao.deleteDashboard(existing.getThemeID());
            } else {
                String name = ImExportUtil.rename(theme.getThemeName());
                while (themeDao.loadThemeByName(userId, groupId, name, DASHBOARD_THEME_TYPE) != null) {
                    name = ImExportUtil.rename(name);
                }
                theme.setThemeName(name);
            }
        }
        String themeId = themeDao.saveOrUpdateTheme(theme);
        importIds.put(themeVO.getThemeID(), themeId);
        InputStream model = openFile(importedModel, Constants.MODEL_FOLDER + "/" + dashboard.getDsbModelFileName());
        if (model != null) {
            dashboardDao.saveImportDsbContent(themeId, model);
        }
        if (dashboard.getDsbRefObjs() != null) {
            for (DsbRefObject dsbRefObject : dashboard.getDsbRefObjs()) {
                ReferenceMap ref = new ReferenceMap();
                ref.setUid(dsbRefObject.getReferenceMap().getUid());
                ref.setRefType(dsbRefObject.getReferenceMap().getRefType());
                ref.setRefToFullPath(dsbRefObject.getReferenceMap().getRefToFullPath());
                String refToId = dsbRefObject.getReferenceMap().getRefToId();
                if (RefTypeEnum.picture.name().equals(ref.getRefType()) && pictureIds.get(refToId) != null) {
                    refToId = pictureIds.get(refToId);
                }
                ref.setRefToId(refToId);
                dashboardDao.saveRefInfo(ref, themeId);
                InputStream schema = openFile(importedModel, Constants.SCHEMA_FOLDER + "/"
                        + dsbRefObject.getRefSchemaContentFileName());
                if (schema != null) {
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    try {
                        IOUtil.copy(schema, content);
                    } finally {
                        CloseUtil.close(schema);
                    }
                    dashboardDao.saveRefSource(ref, content.toByteArray(), themeId);
                }
            }
        }
    }

    private static InputStream openFile(ImportedModel importedModel, String entryName) throws Exception {
        String tempFileName = importedModel.getTempFileMap().get(entryName);
        return tempFileName == null ? null : FileFactory.newFileVisitor(QingTempFileType.UPLOAD, tempFileName).getInputStream();
    }

    /**
     * Told of each publish an import stores: its id in the package and the stored publish.
     */
    public interface IPublishInfoCollector {

        void collectPublishInfo(String oldPublishId, PublishPO newPublishPO);

        void clear();
    }
}
