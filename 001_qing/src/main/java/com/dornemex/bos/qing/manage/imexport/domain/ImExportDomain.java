/*
 * Imports the selected themes of an encrypted theme zip, with their content and publishes, into
 * storage. importSelectedTheme reads the zip three times: collectThemes builds one import model
 * per theme folder, then collectContents runs twice, handing each entry to a collector or copying
 * it into an upload temp file keyed by its entry name. Along the way it records the folders of
 * widget schemas and pictures in contentFolders. Saving runs in one transaction: saveTheme stores
 * each theme through ImportPKGDomain, then its subject or dashboard content, then its publishes,
 * taking content from the temp files. Subjects go first, because dashboards resolve references
 * through the subject path-to-id map that all themes share.
 */
package com.dornemex.bos.qing.manage.imexport.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.reference.IExImportable;
import com.dornemex.bos.qing.dashboard.reference.impl.RefHandlerFactory;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.stream.QingEncryptedStreamUtil;
import com.dornemex.bos.qing.imexport.importer.pkg.domain.ImportPKGDomain;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.ICollectable;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.DsbPicturePropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.DsbRefCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.DsbWidgetSchemaPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.subject.SubjectBoxCollector;
import com.dornemex.bos.qing.manage.imexport.collector.subject.SubjectSchemaPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.ExportThemeGroupModel;
import com.dornemex.bos.qing.manage.imexport.model.po.ExportThemeModel;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.AbstractExportRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectSchemaImportModel;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;
import com.dornemex.bos.qing.manage.model.ThemePO;
import com.dornemex.bos.qing.schema.model.SchemaBO;
import com.dornemex.bos.qing.subject.dao.impl.SubjectDaoImpl;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dashboard.model.DashboardModelUtil;
import com.dornemex.bos.qing.dashboard.reference.IExImportPublishable;
import com.dornemex.bos.qing.dashboard.reference.IPublishable;
import com.dornemex.bos.qing.dashboard.reference.IRefHandler;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.imexport.model.po.AbstractPublishModel;
import com.dornemex.bos.qing.manage.imexport.collector.common.PublishInfoCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.publish.PublishDsbPicturePropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.publish.PublishDsbRefCollector;
import com.dornemex.bos.qing.manage.imexport.collector.dashboard.publish.PublishDsbWidgetSchemaPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.subject.publish.PublishQsPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.collector.subject.publish.PublishShcemaPropertyCollector;
import com.dornemex.bos.qing.manage.imexport.model.po.CardPublishModel;
import com.dornemex.bos.qing.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.dornemex.bos.qing.manage.imexport.model.po.ISubjectExportFilePathGetter;
import com.dornemex.bos.qing.manage.imexport.model.po.QingCenterPublishModel;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportPublishQsFileProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractPublishImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardPublishImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectPublishImportModel;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.model.AbstractPublishSourceModel;
import com.dornemex.bos.qing.publish.model.PublishDashboardModel;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSchemaModel;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.schema.model.SchemaAttrVO;
import com.dornemex.bos.qing.util.ModelBookUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Imports themes from a theme package (the format before package-meta.xml packages). The package
 * holds a folder per theme group and in it a folder per theme:
 * <pre>
 * group/qing-theme-group.xml                      ExportThemeGroupModel (optional; else the folder names the group)
 * group/theme/qing-theme.xml                      ExportThemeModel (type "0" subject, "1" dashboard)
 * group/theme/qing-subject.box                    the subject's Box
 * group/theme/schema/analysis|square/name/        a subject schema: qing-schema.xml, name.qing-schema
 * group/theme/qing-dsb.model                      the dashboard's content
 * group/theme/qing-dsb-ref.xml                    the dashboard's references (ExportDsbRefProperty)
 * group/theme/qing-dsb-schema/uid/                a widget schema: qing-dsb-schema.xml, qing-dsb.schema
 * group/theme/qing-dsb-picture/uuid/              a picture: qing-dsb-picture.xml, qing-dsb-ref-picture
 * group/theme/qing-dsb-unsupported/uuid/qing-dsb-unsupported-source
 * group/theme/qingcenter|cardrepository/publish/  a publish: its property file and the files its
 *                                                 model's path getters name (QingCenterPublishModel
 *                                                 for subjects and dashboards, CardPublishModel for
 *                                                 subjects)
 * </pre>
 * Each entry is read by the collector its path names; content files go into upload temp files.
 */
public class ImExportDomain {

    /**
     * Entry names matched against the last segment of an entry path, or used to build the entry
     * names that tempFiles is looked up with, so they must match the package exactly.
     */
    public static final String THEME_GROUP_FILE = "qing-theme-group.xml";
    public static final String THEME_FILE = "qing-theme.xml";
    public static final String SUBJECT_BOX_FILE = "qing-subject.box";
    public static final String SUBJECT_SCHEMA_FOLDER = "schema";
    public static final String SUBJECT_SCHEMA_PROPERTY_FILE = "qing-schema.xml";
    public static final String SUBJECT_SCHEMA_FILE_SUFFIX = ".qing-schema";
    public static final String DSB_MODEL_FILE = "qing-dsb.model";
    public static final String DSB_REF_FILE = "qing-dsb-ref.xml";
    public static final String DSB_SCHEMA_PROPERTY_FILE = "qing-dsb-schema.xml";
    public static final String DSB_SCHEMA_FILE = "qing-dsb.schema";
    public static final String DSB_PICTURE_PROPERTY_FILE = "qing-dsb-picture.xml";
    public static final String DSB_PICTURE_FILE = "qing-dsb-ref-picture";
    public static final String DSB_UNSUPPORTED_SOURCE_FILE = "qing-dsb-unsupported-source";

    /**
     * Publish target types are written into PublishPO and also bound, as strings, in the query
     * that looks for an existing publish to replace.
     */
    private static final int ANALYSIS_CENTER_TARGET_TYPE = 1;
    private static final int CARD_TARGET_TYPE = 5;
    /**
     * Theme type values as compared with getThemeType; importSelectedTheme saves all themes of the
     * first type before any of the second.
     */
    private static final String SUBJECT_THEME_TYPE = "0";
    private static final String DASHBOARD_THEME_TYPE = "1";

    /**
     * The context supplies the user id that owns every stored schema, publish, card group and
     * centre folder. All three fields are handed to each helper domain and DAO, so they must be
     * set before importing.
     */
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

    /**
     * Imports the package's themes whose keys (AbstractThemeImportModel.getKey) are selected, all
     * for null, into their groups, or into the group groupNames gives for a group's name. A theme
     * whose name is taken in its group is left, stored under a new name or replaced, as
     * sourceStrategy (ExportThemeVO.StrategyType) says; pictures follow the same strategy. Subjects
     * are stored before dashboards, whose references to a subject of the package go to the stored
     * subject. Runs in one transaction.
     */
    public void importSelectedTheme(IQingFile zipFile, List<String> selectedThemes, String sourceStrategy, boolean isPreset,
            Map<String, String> groupNames) throws ImportThemeException {
        // Maps an entry name, normalized to forward slashes, to the name of its upload temp file.
        // The outer finally deletes these files on success and on failure.
        Map<String, String> tempFiles = new HashMap<String, String>();
        // Persistent files written while saving. If saving throws, they are deleted along with the
        // rollback, so no file outlives its rolled-back rows.
        List<IQingFile> successImportFile = new ArrayList<IQingFile>();
        // The carried-data files of replaced publishes, deleted only once the import has succeeded.
        List<String> replacedFiles = new ArrayList<String>();
        try {
            // First reading: only the group and theme files, giving the selected theme models
            // keyed by their "group/theme" folder.
            Map<String, AbstractThemeImportModel> themes = collectThemes(zipFile, selectedThemes, sourceStrategy, isPreset);
            Map<String, List<String>> contentFolders = new HashMap<String, List<String>>();
            // The second reading must finish before the third. The third reading collects a
            // publish's parts only when its property file registered the publish in the second,
            // and within a single reading a property file may come after its parts in the zip.
            collectContents(zipFile, themes, tempFiles, contentFolders, false);
            collectContents(zipFile, themes, tempFiles, contentFolders, true);
            // The transaction is opened only after all reading is done, so a package that fails to
            // read never starts one.
            tx.beginRequired();
            try {
                // Two passes over the same map: subjects first, so their ids are in the shared
                // subject path map when a dashboard's references are resolved. Within a type,
                // themes follow the zip order of their theme files, which the LinkedHashMap keeps.
                for (String themeType : new String[] { SUBJECT_THEME_TYPE, DASHBOARD_THEME_TYPE }) {
                    for (Map.Entry<String, AbstractThemeImportModel> theme : themes.entrySet()) {
                        if (themeType.equals(theme.getValue().getThemeType())) {
                            saveTheme(theme.getKey(), theme.getValue(), groupNames, tempFiles, contentFolders, successImportFile,
                                    replacedFiles);
                        }
                    }
                }
            } catch (Exception e) {
                // On failure the transaction is marked for rollback and the files already written
                // are deleted before rethrowing; tx.end runs in both cases.
                tx.markRollback();
                FileFactory.clearFile(successImportFile);
                throw e;
            } finally {
                tx.end();
            }
            // The carried-data files of replaced publishes are deleted only once the transaction
            // ended without an exception. A failure skips this loop, so the old files stay with
            // the rolled-back rows that still name them.
            for (String fileName : replacedFiles) {
                FileFactory.clearTempFile(QingPersistentFileType.EMBEDDED_PUB_QS, fileName);
            }
        } catch (ImportThemeException e) {
            // ImportThemeException passes through unchanged; any other exception, from reading or
            // saving, is wrapped in one.
            throw e;
        } catch (Exception e) {
            throw new ImportThemeException(e);
        } finally {
            // Runs whether the import succeeded or failed: the import cache is cleared and every
            // upload temp file of this import is deleted.
            ImportUtil.clearImportCache();
            for (String tempFile : tempFiles.values()) {
                FileFactory.clearTempFile(QingTempFileType.UPLOAD, tempFile);
            }
        }
    }

    /**
     * The first reading: the groups and the selected themes, by the folder path "group/theme".
     */
    private Map<String, AbstractThemeImportModel> collectThemes(IQingFile zipFile, List<String> selectedThemes,
            String sourceStrategy, boolean isPreset) throws Exception {
        // Group folder to group name, taken from the group file. A file without a name falls back
        // to the folder name.
        Map<String, String> groupNameByFolder = new HashMap<String, String>();
        // Parallel lists: index i of themeFolders is the "group/theme" folder of the theme file
        // parsed into index i of themeModels.
        List<ExportThemeModel> themeModels = new ArrayList<ExportThemeModel>();
        List<String> themeFolders = new ArrayList<String>();
        ZipInputStream zis = QingEncryptedStreamUtil.createZipInputStream(zipFile.getInputStream());
        try {
            // Only two shapes are read: "group/qing-theme-group.xml" (2 segments) and
            // "group/theme/qing-theme.xml" (3). Group names are applied only after the whole
            // stream is read, because a group file may come after its themes.
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                // Backslashes are turned into slashes before splitting, so packages written with
                // either separator give the same path.
                String[] path = splitEntryName(entry);
                if (path.length == 2 && THEME_GROUP_FILE.equals(path[1])) {
                    ExportThemeGroupModel group = ExportThemeGroupModel.parseFromZipFile(ImportUtil.getInputStreamFromZipInputStream(zis));
                    groupNameByFolder.put(path[0], group.getName() == null ? path[0] : group.getName());
                } else if (path.length == 3 && THEME_FILE.equals(path[2])) {
                    themeModels.add(ExportThemeModel.parseFromZipFile(ImportUtil.getInputStreamFromZipInputStream(zis), path));
                    themeFolders.add(path[0] + "/" + path[1]);
                }
            }
        } finally {
            CloseUtil.close(zis);
        }
        // Insertion order is the zip order of the theme files, which becomes the saving order
        // within each theme type.
        Map<String, AbstractThemeImportModel> themes = new LinkedHashMap<String, AbstractThemeImportModel>();
        Map<String, String> importSubjectPathAndId = new HashMap<String, String>();
        for (int i = 0; i < themeModels.size(); i++) {
            ExportThemeModel themeModel = themeModels.get(i);
            // The group folder is the part before the first slash; for example "Sales/Q1" gives
            // "Sales".
            String groupFolder = themeFolders.get(i).substring(0, themeFolders.get(i).indexOf('/'));
            // Only the dashboard type value gives a dashboard model; any other or missing type is
            // imported as a subject.
            AbstractThemeImportModel theme = DASHBOARD_THEME_TYPE.equals(themeModel.getThemeType()) ? new DashboardImportModel()
                    : new SubjectImportModel();
            theme.setZipFile(zipFile);
            theme.setThemeID(themeModel.getId());
            theme.setThemeName(themeModel.getName());
            theme.setThemeType(themeModel.getThemeType());
            theme.setDescription(themeModel.getDescription());
            // A group folder without a group file is named by the folder itself.
            theme.setGroupName(groupNameByFolder.containsKey(groupFolder) ? groupNameByFolder.get(groupFolder) : groupFolder);
            theme.setStrategy(sourceStrategy);
            theme.setSourceStrategy(sourceStrategy);
            // Publishes have no rename: a taken publish name is replaced only when themes are.
            theme.setPublishStrategy(ExportThemeVO.StrategyType.overwrite.name().equals(sourceStrategy)
                    ? ExportThemeVO.PublishConflictStrategy.overwrite.name() : ExportThemeVO.PublishConflictStrategy.ignore.name());
            // A namespace in the theme file wins. Otherwise preset imports get the system
            // namespace and others the user namespace.
            theme.setNameSpace(themeModel.getNameSpace() != null ? themeModel.getNameSpace()
                    : (isPreset ? NameSpace.system : NameSpace.user).toPersistance());
            // One map for all themes, so a dashboard finds the subjects stored before it.
            theme.setImportSubjectPathAndId(importSubjectPathAndId);
            // Selection compares the model's key, not its folder. A null list selects every theme,
            // while an empty list selects none.
            if (selectedThemes == null || selectedThemes.contains(theme.getKey())) {
                themes.put(themeFolders.get(i), theme);
            }
        }
        return themes;
    }

    /**
     * The second and third readings: every entry of a selected theme goes to the collector its path
     * names, or, for content, into a temp file; the second reads the theme's own entries and the
     * property files of its publishes, the third the other entries of the publishes. The folders of
     * the collected widget schemas and pictures go into contentFolders, per theme (and publish) and
     * type, in the order their properties were collected.
     */
    private void collectContents(IQingFile zipFile, Map<String, AbstractThemeImportModel> themes,
            Map<String, String> tempFiles, Map<String, List<String>> contentFolders, boolean publishParts) throws Exception {
        // Each reading opens a new stream, since a ZipInputStream only moves forward.
        ZipInputStream zis = QingEncryptedStreamUtil.createZipInputStream(zipFile.getInputStream());
        try {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                String[] path = splitEntryName(entry);
                // Only entries below a theme folder can belong to a theme. For example,
                // "G/T/qing-dsb.model" looks up theme "G/T", while "G/qing-theme-group.xml" and
                // the theme file itself get null. Entries of unselected themes also get null and
                // are skipped.
                AbstractThemeImportModel theme = path.length > 3 || (path.length == 3 && !THEME_FILE.equals(path[2]))
                        ? themes.get(path[0] + "/" + path[1]) : null;
                if (theme == null || entry.isDirectory()) {
                    continue;
                }
                // The folder is the entry name without its last segment. For example,
                // "G/T/qing-dsb-schema/u1/qing-dsb-schema.xml" gives "G/T/qing-dsb-schema/u1",
                // which getFileKeys later joins with a content file name to find that file's temp
                // file.
                String fileName = path[path.length - 1];
                String folder = entry.getName().replace('\\', '/');
                folder = folder.substring(0, folder.lastIndexOf('/'));
                // A publish entry has at least the five segments
                // "group/theme/target/publish/file", and its third segment is the analysis centre
                // or the card folder.
                boolean publishEntry = path.length >= 5
                        && (QingCenterPublishModel.PUB_QINGCENTER_FOLDER.equals(path[2]) || CardPublishModel.CARD_REPOSITORY.equals(path[2]));
                ICollectable collector = null;
                if (publishEntry) {
                    ICollectable publishInfoCollector = getPublishInfoCollector(theme, path[2], fileName);
                    // Chooses the reading. Property files (a non-null info collector) are read
                    // only in the second reading and every other publish entry only in the third;
                    // the matching combinations skip the entry here.
                    if (publishParts == (publishInfoCollector != null)) {
                        continue;
                    } else if (!publishParts) {
                        collector = publishInfoCollector;
                    } else if (theme.getPublishImportModels() == null || !theme.getPublishImportModels().containsKey(path[3])) {
                        continue;
                    } else {
                        // A null result means the part is content and falls through to a temp
                        // file.
                        collector = getPublishPartCollector(zis, path, theme, folder, contentFolders);
                    }
                } else if (publishParts) {
                    // All of a theme's own entries are handled in the second reading only.
                    continue;
                } else if (SUBJECT_BOX_FILE.equals(fileName)) {
                    collector = new SubjectBoxCollector();
                } else if (SUBJECT_SCHEMA_PROPERTY_FILE.equals(fileName) && path.length == 6) {
                    collector = new SubjectSchemaPropertyCollector();
                } else if (DSB_REF_FILE.equals(fileName)) {
                    collector = new DsbRefCollector();
                } else if (DSB_SCHEMA_PROPERTY_FILE.equals(fileName)) {
                    collector = new DsbWidgetSchemaPropertyCollector();
                    // Folders are recorded in the order their property files arrive. saveDashboard
                    // pairs the i-th folder with the i-th widget schema property the collector
                    // gathered, so both must come from the same files in the same order.
                    addContentFolder(contentFolders, theme.getKey() + DsbWidgetSchemaPropertyCollector.refType, folder);
                } else if (DSB_PICTURE_PROPERTY_FILE.equals(fileName)) {
                    collector = new DsbPicturePropertyCollector();
                    addContentFolder(contentFolders, theme.getKey() + RefTypeEnum.picture, folder);
                } else if (DSB_UNSUPPORTED_SOURCE_FILE.equals(fileName)) {
                    // The unsupported source is parsed here and stored directly on the dashboard
                    // model. NOTHING_TO_COLLECT then marks the entry as handled, so it is not also
                    // copied into a temp file.
                    ExportDsbSchemaProperty unsupportedSource = new ExportDsbSchemaProperty();
                    unsupportedSource.fromXml(XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis)));
                    ((DashboardImportModel) theme).getUnsupportedSourceProperties().add(unsupportedSource);
                    collector = NOTHING_TO_COLLECT;
                }
                // Any entry without a collector, such as the dashboard model, schema contents or
                // pictures, is copied into a new upload temp file registered under its normalized
                // entry name.
                if (collector != null) {
                    collector.collect(zis, path, theme);
                } else {
                    IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
                    tempFile.write(new CopyWriteCall(zis, false), true);
                    tempFiles.put(entry.getName().replace('\\', '/'), tempFile.getName());
                }
            }
        } finally {
            CloseUtil.close(zis);
        }
    }

    /**
     * The collector of a publish's property file, which registers the publish under its folder
     * name; null for the publish's other entries.
     */
    private static ICollectable getPublishInfoCollector(AbstractThemeImportModel theme, String targetFolder, String fileName) {
        // A publish is registered by its property file alone. Subjects may publish to the analysis
        // centre or the cards, dashboards only to the analysis centre.
        boolean subject = theme instanceof SubjectImportModel;
        if (QingCenterPublishModel.PUB_QINGCENTER_FOLDER.equals(targetFolder)) {
            if (subject && QingCenterPublishModel.FILE_SUBJECT_PUB_QINGCENTER_XML.equals(fileName)) {
                return new PublishInfoCollector(new QingCenterPublishModel(), new SubjectPublishImportModel());
            } else if (!subject && QingCenterPublishModel.FILE_DSB_PUB_QINGCENTER_XML.equals(fileName)) {
                return new PublishInfoCollector(new QingCenterPublishModel(), new DashboardPublishImportModel());
            }
        } else if (subject && CardPublishModel.FILE_SUBJECT_PUB_CARD_XML.equals(fileName)) {
            return new PublishInfoCollector(new CardPublishModel(), new SubjectPublishImportModel());
        }
        return null;
    }

    /**
     * The collector of another entry of a publish, by the names its publish model's path getter
     * gives; null for content, which goes into a temp file.
     */
    private static ICollectable getPublishPartCollector(ZipInputStream zis, String[] path, AbstractThemeImportModel theme,
            String folder, Map<String, List<String>> contentFolders) throws Exception {
        // The publish registered in the second reading under its folder name; collectContents only
        // calls here when that registration exists.
        AbstractPublishImportModel publishImportModel = theme.getPublishImportModels().get(path[3]);
        String fileName = path[path.length - 1];
        // The entry name is rebuilt from the folder and file name, so it compares with getter
        // paths once they are normalized by toEntryName.
        String entryName = folder + "/" + fileName;
        // The publish's own folder, "group/theme/target/publish", from which the getters build the
        // full paths of its files.
        String prefix = path[0] + "/" + path[1] + "/" + path[2] + "/" + path[3];
        if (publishImportModel instanceof SubjectPublishImportModel) {
            ISubjectExportFilePathGetter getter = (ISubjectExportFilePathGetter) publishImportModel.getPublishModel();
            // The carried-data property is matched by file name anywhere under the publish, while
            // the schema property must sit at the full path its getter gives.
            if (getter.getQsFilePropertyFileNameInZip().equals(fileName)) {
                return new PublishQsPropertyCollector();
            } else if (toEntryName(getter.getSchemaPropertyFilePathInZip(prefix)).equals(entryName)) {
                return new PublishShcemaPropertyCollector();
            }
            return null;
        }
        IDashboardExportFilePathGetter getter = (IDashboardExportFilePathGetter) publishImportModel.getPublishModel();
        // Content folders of a publish are keyed by the theme key, a slash, the publish folder and
        // then the reference type. This keeps them apart from the theme's own, which have no slash
        // part.
        String key = theme.getKey() + "/" + path[3];
        if (toEntryName(getter.getDsbRefInfoPath(prefix)).equals(entryName)) {
            return new PublishDsbRefCollector();
        } else if (getter.getSchemaPropertyFileNameInZip().equals(fileName)) {
            addContentFolder(contentFolders, key + PublishDsbWidgetSchemaPropertyCollector.refType, folder);
            return new PublishDsbWidgetSchemaPropertyCollector();
        } else if (getter.getPicturePropertyFileNameInZip().equals(fileName)) {
            addContentFolder(contentFolders, key + RefTypeEnum.picture, folder);
            return new PublishDsbPicturePropertyCollector();
        } else if (getter.getUnsupportedSourcePropertyFileNameInZip().equals(fileName)) {
            ExportDsbSchemaProperty unsupportedSource = new ExportDsbSchemaProperty();
            unsupportedSource.fromXml(XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis)));
            ((DashboardPublishImportModel) publishImportModel).getUnsupportedSourceProperties().add(unsupportedSource);
            return NOTHING_TO_COLLECT;
        }
        return null;
    }

    /**
     * Returned for entries whose content the caller has already read, so the entry gets neither a
     * collector call nor a temp file.
     */
    private static final ICollectable NOTHING_TO_COLLECT = new ICollectable() {
        public void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel themeImportModel) {
        }
    };

    /**
     * A path the getters build with the file separator, as entry names are read here.
     */
    private static String toEntryName(String path) {
        // Getter paths are normalized to slashes so they compare equal to the normalized entry
        // names used as tempFiles keys.
        return path.replace('\\', '/');
    }

    /**
     * Appends to the folder list of the key, creating the list on first use; each list keeps the
     * order in which its folders were recorded.
     */
    private static void addContentFolder(Map<String, List<String>> contentFolders, String key, String folder) {
        if (!contentFolders.containsKey(key)) {
            contentFolders.put(key, new ArrayList<String>());
        }
        contentFolders.get(key).add(folder);
    }

    /**
     * The temp files of the contents beside the collected properties, in their order.
     */
    private static List<String> getFileKeys(Map<String, List<String>> contentFolders, Map<String, String> tempFiles,
            String key, String fileName) {
        // Gives one temp file name per recorded folder, in the same order, with null where the
        // folder has no such file. For example, folders "G/T/s/a" and "G/T/s/b" where only "a"
        // holds the file give [tempA, null]. Callers therefore check each index for null, and an
        // unknown key gives an empty list.
        List<String> fileKeys = new ArrayList<String>();
        List<String> folders = contentFolders.get(key);
        if (folders != null) {
            for (String folder : folders) {
                fileKeys.add(tempFiles.get(folder + "/" + fileName));
            }
        }
        return fileKeys;
    }

    private static String[] splitEntryName(ZipEntry entry) {
        // split drops trailing empty segments, so a directory entry "G/T/" gives the two segments
        // "G" and "T".
        return entry.getName().replace('\\', '/').split("/");
    }

    private void saveTheme(String themeFolder, AbstractThemeImportModel theme, Map<String, String> groupNames, Map<String, String> tempFiles,
            Map<String, List<String>> contentFolders, List<IQingFile> successImportFile, List<String> replacedFiles) throws Exception {
        // groupNames renames a group by its package name. A missing map or a null mapping keeps
        // the package name.
        String groupName = groupNames != null && groupNames.get(theme.getGroupName()) != null ? groupNames.get(theme.getGroupName())
                : theme.getGroupName();
        ThemePO themePO = new ThemePO();
        themePO.setThemeName(theme.getThemeName());
        themePO.setThemeType(theme.getThemeType());
        themePO.setDescription(theme.getDescription());
        // The package domain gets this domain's context, transaction and executor, so the theme
        // row is written in the same transaction as everything that follows.
        ImportPKGDomain importPKGDomain = new ImportPKGDomain();
        importPKGDomain.setQingContext(qingContext);
        importPKGDomain.setTx(tx);
        importPKGDomain.setDbExcuter(dbExcuter);
        // Saving may rename the theme under the strategy and fills in the group and theme ids of
        // themePO. A false result means the theme was left as it was.
        boolean saved = importPKGDomain.saveTheme(themePO, groupName, theme.getStrategy());
        theme.setThemeGroupId(themePO.getGroupID());
        if (!saved) {
            // A theme that was left still records the theme id ImportPKGDomain set in themePO
            // under its path, so later dashboards can resolve references to it. None of its
            // content or publishes is stored.
            theme.getImportSubjectPathAndId().put(theme.getThemePath(), themePO.getThemeID());
            return;
        }
        // A name differing from the package name means the strategy stored the theme under a new
        // name.
        if (!themePO.getThemeName().equals(theme.getThemeName())) {
            theme.setThemeNewName(themePO.getThemeName());
        }
        String themeId = themePO.getThemeID();
        if (theme instanceof SubjectImportModel) {
            // The subject's id is recorded before its content is saved, so dashboards saved later
            // in the same import find it.
            theme.getImportSubjectPathAndId().put(theme.getThemePath(), themeId);
            saveSubject(themeFolder, themeId, (SubjectImportModel) theme, tempFiles);
        } else {
            DashboardImportModel dashboard = (DashboardImportModel) theme;
            // File keys are attached before saveDashboard. Each recorded folder contributes its
            // picture file or widget schema file, aligned by position with the collected
            // properties.
            dashboard.setFileKeys(RefTypeEnum.picture, getFileKeys(contentFolders, tempFiles, theme.getKey() + RefTypeEnum.picture,
                    DSB_PICTURE_FILE));
            dashboard.setFileKeys(DsbWidgetSchemaPropertyCollector.refType, getFileKeys(contentFolders, tempFiles,
                    theme.getKey() + DsbWidgetSchemaPropertyCollector.refType, DSB_SCHEMA_FILE));
            saveDashboard(themeFolder, themeId, dashboard, tempFiles, successImportFile);
        }
        // Publishes are saved after the theme's own content and are tagged with the new theme id.
        if (theme.getPublishImportModels() != null) {
            for (Map.Entry<String, AbstractPublishImportModel> publish : theme.getPublishImportModels().entrySet()) {
                savePublish(themeFolder, themeId, theme, publish.getKey(), publish.getValue(), tempFiles, contentFolders,
                        successImportFile, replacedFiles);
            }
        }
    }

    /**
     * The subject's Box and its schemas, which belong to the subject (bizTag) and the importing user.
     */
    private void saveSubject(String themeFolder, String themeId, SubjectImportModel subject, Map<String, String> tempFiles) throws Exception {
        // A subject whose Box entry was not collected gets no Box stored, but its schemas are
        // still imported.
        if (subject.getBox() != null) {
            new SubjectDaoImpl(dbExcuter).saveSubjectModel(themeId, subject.getBox(), null);
        }
        String prefix = themeFolder + "/" + SUBJECT_SCHEMA_FOLDER + "/";
        // Keys have the form "analysis/name" or "square/name", relative to the schema folder.
        LinkedHashMap<String, SubjectSchemaImportModel> schemas = collectSchemaContents(prefix, subject, tempFiles);
        SchemaImExportDomain schemaImExportDomain = new SchemaImExportDomain();
        schemaImExportDomain.setDbExcuter(dbExcuter);
        schemaImExportDomain.setTx(tx);
        for (Map.Entry<String, SubjectSchemaImportModel> schema : schemas.entrySet()) {
            // The folder name is the key after its first slash. For example, "square/Sales" gives
            // "Sales", whose content entry is "group/theme/schema/square/Sales/Sales.qing-schema".
            String folderName = schema.getKey().substring(schema.getKey().indexOf('/') + 1);
            String content = tempFiles.get(prefix + schema.getKey() + "/" + folderName + SUBJECT_SCHEMA_FILE_SUFFIX);
            // A schema whose folder has no content file is skipped, even if its property file was
            // collected.
            if (content == null) {
                continue;
            }
            ExportSchemaProperty property = schema.getValue().getSchemaProperty();
            SchemaBO bo = new SchemaBO();
            bo.setSchemaName(property.getName());
            // Schemas under the square folder get source 1, all others 0.
            bo.setSource(schema.getKey().startsWith("square/") ? 1 : 0);
            bo.setBizTag(themeId);
            bo.setUserId(qingContext.getUserId());
            bo.setIsDefault("true".equals(property.getIsDefault()));
            schemaImExportDomain.importSchema(bo, property.getReference(), FileFactory.getFileContent(QingTempFileType.UPLOAD, content));
        }
    }

    /**
     * The subject's schemas: those with a property file as collected, then those whose folder
     * holds only the schema file, named by their folder.
     */
    private static LinkedHashMap<String, SubjectSchemaImportModel> collectSchemaContents(String prefix,
            SubjectImportModel subject, Map<String, String> tempFiles) {
        // The subject's own map is extended when it has one, so schemas found here are also added
        // to the model. They come after the collected ones, in the unspecified key order of
        // tempFiles.
        LinkedHashMap<String, SubjectSchemaImportModel> schemas = subject.getSchemaImportModels() == null
                ? new LinkedHashMap<String, SubjectSchemaImportModel>() : subject.getSchemaImportModels();
        for (String entryName : tempFiles.keySet()) {
            String[] path = entryName.split("/");
            // For example, "G/T/schema/analysis/Sales/Sales.qing-schema" splits into 6 segments,
            // and the last equals the folder name plus the suffix. It is added under
            // "analysis/Sales", named "Sales", unless a property file already supplied that key.
            if (entryName.startsWith(prefix) && path.length == 6 && path[5].equals(path[4] + SUBJECT_SCHEMA_FILE_SUFFIX)
                    && !schemas.containsKey(path[3] + "/" + path[4])) {
                ExportSchemaProperty property = new ExportSchemaProperty();
                property.setName(path[4]);
                SubjectSchemaImportModel schema = new SubjectSchemaImportModel();
                schema.setSchemaProperty(property);
                schemas.put(path[3] + "/" + path[4], schema);
            }
        }
        return schemas;
    }

    /**
     * The dashboard's content; its widget references with their schemas and outer references, a
     * reference to a subject of the package going to the stored subject; its pictures and
     * unsupported sources through their reference handlers.
     */
    private void saveDashboard(String themeFolder, String themeId, DashboardImportModel dashboard, Map<String, String> tempFiles,
            List<IQingFile> successImportFile) throws Exception {
        DashboardDao dashboardDao = new DashboardDao(dbExcuter);
        // Without a dashboard model entry, no content is saved, but references, pictures and
        // unsupported sources still are.
        String model = tempFiles.get(themeFolder + "/" + DSB_MODEL_FILE);
        if (model != null) {
            dashboardDao.saveImportDsbContent(themeId, FileFactory.newFileVisitor(QingTempFileType.UPLOAD, model).getInputStream());
        }
        List<AbstractExportRefProperty> widgetSchemas = dashboard.getContentProperties(DsbWidgetSchemaPropertyCollector.refType);
        List<String> schemaFileKeys = dashboard.getFileKeys(DsbWidgetSchemaPropertyCollector.refType);
        for (int i = 0; widgetSchemas != null && i < widgetSchemas.size(); i++) {
            ExportDsbSchemaProperty widgetSchema = (ExportDsbSchemaProperty) widgetSchemas.get(i);
            // Widget schema i is paired with file key i. Each reference is owned by the dashboard,
            // and its outer references are owned by the id the widget reference carries after it
            // is saved.
            ReferenceMap ref = toReferenceMap(dashboard, widgetSchema.getUid(), widgetSchema.getRefType(), widgetSchema.getFullPath());
            dashboardDao.saveRefInfo(ref, themeId);
            // Schema content is stored only when the widget schema's folder held the schema file.
            if (schemaFileKeys.get(i) != null) {
                dashboardDao.saveRefSource(ref, FileFactory.getFileContent(QingTempFileType.UPLOAD, schemaFileKeys.get(i)), themeId);
            }
            if (widgetSchema.getReference() != null) {
                for (Map<String, String> outerRef : widgetSchema.getReference()) {
                    dashboardDao.saveRefInfo(toReferenceMap(dashboard, outerRef.get("uid"), outerRef.get("refType"),
                            outerRef.get("fullPath")), ref.get("id"));
                }
            }
        }
        // Pictures are imported through the picture reference handler only when a reference
        // property was collected.
        if (dashboard.getDsbRefProperty() != null) {
            ((IExImportable) RefHandlerFactory.createHandler(RefTypeEnum.picture, dbExcuter, qingContext, tx)).importRefContent(
                    themeId, dashboard, successImportFile);
        }
        // The handler that createHandler gives for a null type imports the unsupported sources
        // collected for this dashboard.
        if (!dashboard.getUnsupportedSourceProperties().isEmpty()) {
            ((IExImportable) RefHandlerFactory.createHandler(null, dbExcuter, qingContext, tx)).importRefContent(themeId,
                    dashboard, successImportFile);
        }
    }

    /**
     * A reference of the package: to the id of what its path points at when the import stored it,
     * else (the id left empty) to the path.
     */
    private static ReferenceMap toReferenceMap(AbstractThemeImportModel theme, String uid, String refType, String fullPath) {
        ReferenceMap ref = new ReferenceMap();
        ref.setUid(uid);
        ref.setRefType(refType);
        ref.setRefToFullPath(fullPath);
        // For the reference type whose name equals refType, the id comes from the theme's
        // path-to-id map of that type, looked up by fullPath. An unknown type, a null path, a
        // missing map or a path the import did not store leaves the id unset, and the reference
        // keeps only its path.
        for (RefTypeEnum type : RefTypeEnum.values()) {
            if (type.name().equals(refType) && fullPath != null && theme.getPathAndIdByType(type) != null) {
                ref.setRefToId(theme.getPathAndIdByType(type).get(fullPath));
            }
        }
        return ref;
    }

    /**
     * A publish of the stored theme into the analysis centre (its catalog) or the cards (its card
     * group): a subject publish with its schema and carried data, a dashboard publish with its
     * content, widget references, pictures and unsupported sources. A publish whose name is taken
     * in its path is replaced when the publish strategy overwrites, else left out.
     */
    private void savePublish(String themeFolder, String themeId, AbstractThemeImportModel theme, String publishFolder,
            AbstractPublishImportModel publishImportModel, Map<String, String> tempFiles, Map<String, List<String>> contentFolders,
            List<IQingFile> successImportFile, List<String> replacedFiles) throws Exception {
        String userId = qingContext.getUserId();
        AbstractPublishModel publishModel = publishImportModel.getPublishModel();
        boolean card = publishModel instanceof CardPublishModel;
        // Must give the same "group/theme/target/publish" prefix that collectContents handed to
        // the path getters, since temp files are looked up by paths built from it.
        String prefix = themeFolder + "/" + (card ? CardPublishModel.CARD_REPOSITORY : QingCenterPublishModel.PUB_QINGCENTER_FOLDER)
                + "/" + publishFolder;
        PublishPO publishPO = new PublishPO();
        // A publish without a name in its model is named after its folder.
        publishPO.setName(publishModel.getName() == null ? publishFolder : publishModel.getName());
        publishPO.setPublishTargetType(card ? CARD_TARGET_TYPE : ANALYSIS_CENTER_TARGET_TYPE);
        // For cards the path is the card group id; for the analysis centre it is the centre
        // relation id, made on demand.
        publishPO.setPath(card ? loadOrCreateCardGroup(((CardPublishModel) publishModel).getCardGroup(), userId)
                : loadOrCreateCenterPath(((QingCenterPublishModel) publishModel).getCatalog(), userId));
        publishPO.setPublishSourceType(theme instanceof SubjectImportModel ? PublishSourceEnum.subject : PublishSourceEnum.dashboard);
        publishPO.setTagId(themeId);
        publishPO.setCreatorId(userId);
        publishPO.setCreateTime(new Date());
        publishPO.setImport(true);
        // An empty anonymous subclass, only to get an instance of the abstract publish domain.
        AbstractPublishManageDomain publishManageDomain = new AbstractPublishManageDomain(qingContext, tx, dbExcuter, null) {
        };
        // An existing publish is one with the same target type, name, path and creator; the type
        // is bound as a string.
        String existingId = dbExcuter.query("SELECT FID FROM T_QING_PUBLISH WHERE FTYPE = ? AND FNAME = ? AND FPATH = ? AND FCREATORID = ?",
                new Object[] { String.valueOf(publishPO.getPublishTargetType()), publishPO.getName(), publishPO.getPath(), userId },
                new ResultHandler<String>() {
                    public String handle(ResultSet rs) throws SQLException {
                        return rs.next() ? rs.getString("FID") : null;
                    }
                });
        // A taken publish that is not to be overwritten is skipped entirely, so none of its files
        // or references are stored.
        if (existingId != null && !theme.publishOverwrite()) {
            return;
        } else if (existingId != null) {
            DashboardPublishDao dashboardPublishDao = new DashboardPublishDao(dbExcuter);
            for (String refId : dashboardPublishDao.getRefPKList(existingId)) {
                dashboardPublishDao.deletePublishedByPublishId(refId);
            }
            dashboardPublishDao.deletePublishedSchemaContent(existingId);
            replacedFiles.addAll(new PublishInfoDao(dbExcuter).loadFileNames(existingId));
            new PublishInfoDao(dbExcuter).deleteFileResource(existingId);
            publishManageDomain.deletePublishInfoNoTx(existingId);
            publishPO.setId(existingId);
        } else {
            publishPO.setId(dbExcuter.genStringId("T_QING_PUBLISH"));
        }
        List<AbstractPublishSourceModel> sourceModels = new ArrayList<AbstractPublishSourceModel>();
        if (publishImportModel instanceof SubjectPublishImportModel) {
            SubjectPublishImportModel subjectPublish = (SubjectPublishImportModel) publishImportModel;
            ISubjectExportFilePathGetter getter = (ISubjectExportFilePathGetter) publishModel;
            // The schema content is looked up by the full path the getter builds from the publish
            // prefix.
            String schemaFile = tempFiles.get(toEntryName(getter.getSchemaFilePathInZip(prefix)));
            if (schemaFile != null) {
                SchemaAttrVO schemaAttr = new SchemaAttrVO();
                // The source comes from the collected schema property, or 0 without one; the
                // published schema is always marked default.
                schemaAttr.setSource(subjectPublish.getPublishSchemaProperty() == null ? 0 : subjectPublish.getPublishSchemaProperty().getSource());
                schemaAttr.setIsDefault(true);
                PublishSchemaModel schemaModel = new PublishSchemaModel();
                schemaModel.setSchemaAttr(schemaAttr);
                schemaModel.setSchemaContent(ModelBookUtil.fromFile(QingTempFileType.UPLOAD, schemaFile));
                sourceModels.add(schemaModel);
            }
            String qsFile = tempFiles.get(prefix + "/" + getter.getQsFileNameInZip());
            // The carry-data flag is set before the publish is saved; it is true only when the
            // carried-data entry was in the package.
            publishPO.setCarryData(qsFile != null);
            publishManageDomain.savePublishByModel(themeId, publishPO, null, sourceModels, successImportFile);
            if (qsFile != null) {
                // The persistent file is registered for cleanup before it is written, so a failure
                // from here on deletes it with the rollback.
                IQingFile file = FileFactory.newTempFile(QingPersistentFileType.EMBEDDED_PUB_QS);
                successImportFile.add(file);
                file.write(new CopyWriteCall(FileFactory.newFileVisitor(QingTempFileType.UPLOAD, qsFile).getInputStream(), true), true);
                List<ExportPublishQsFileProperty> qsProperties = subjectPublish.getPublishQsFileProperties();
                // The resource is named after the first carried-data property's entity, or the
                // publish name when none was collected. Its size is the length of the content just
                // written.
                new PublishInfoDao(dbExcuter).insertFileResource(publishPO.getId(), userId, qsProperties == null
                        ? publishPO.getName() : qsProperties.get(0).getEntityName(), ResourceFromType.PUBLISHED.toPersistance(),
                        file.getName(), FileFactory.getFileContent(QingPersistentFileType.EMBEDDED_PUB_QS, file.getName()).length);
            }
            // Subject publishes end here; the rest is for dashboard publishes.
            return;
        }
        DashboardPublishImportModel dashboardPublish = (DashboardPublishImportModel) publishImportModel;
        IDashboardExportFilePathGetter getter = (IDashboardExportFilePathGetter) publishModel;
        // Without a dashboard model entry, the publish is saved with no source models.
        String model = tempFiles.get(toEntryName(getter.getDsbModelPath(prefix)));
        if (model != null) {
            sourceModels.add(new PublishDashboardModel(DashboardModelUtil.byteToDashboardModel(
                    FileFactory.newFileVisitor(QingTempFileType.UPLOAD, model).getInputStream())));
        }
        publishManageDomain.savePublishByModel(themeId, publishPO, null, sourceModels, successImportFile);
        String key = theme.getKey() + "/" + publishFolder;
        // Picture file keys are attached to the publish model before the picture handler reads
        // them below.
        dashboardPublish.setFileKeys(RefTypeEnum.picture, getFileKeys(contentFolders, tempFiles, key + RefTypeEnum.picture,
                getter.getPictureFileInZip()));
        DashboardPublishDao dashboardPublishDao = new DashboardPublishDao(dbExcuter);
        List<AbstractExportRefProperty> widgetSchemas = dashboardPublish.getContentProperties(PublishDsbWidgetSchemaPropertyCollector.refType);
        // Like saveDashboard, but keyed by the publish. Widget schema i is paired with file key i,
        // and references are owned by the publish id instead of the theme.
        List<String> schemaFileKeys = getFileKeys(contentFolders, tempFiles, key + PublishDsbWidgetSchemaPropertyCollector.refType,
                getter.getSchemaFileNameInZip());
        for (int i = 0; widgetSchemas != null && i < widgetSchemas.size(); i++) {
            ExportDsbSchemaProperty widgetSchema = (ExportDsbSchemaProperty) widgetSchemas.get(i);
            ReferenceMap ref = toReferenceMap(theme, widgetSchema.getUid(), widgetSchema.getRefType(), widgetSchema.getFullPath());
            dashboardPublishDao.saveRefInfo(ref, publishPO.getId());
            if (schemaFileKeys.get(i) != null) {
                dashboardPublishDao.saveRefContent(publishPO.getId(), ref.getUid(),
                        ModelBookUtil.fromFile(QingTempFileType.UPLOAD, schemaFileKeys.get(i)));
            }
            for (int j = 0; widgetSchema.getReference() != null && j < widgetSchema.getReference().size(); j++) {
                Map<String, String> outerRef = widgetSchema.getReference().get(j);
                dashboardPublishDao.saveRefInfo(toReferenceMap(theme, outerRef.get("uid"), outerRef.get("refType"),
                        outerRef.get("fullPath")), ref.get("id"));
            }
        }
        DashboardImportModel dashboard = (DashboardImportModel) theme;
        // The picture handler runs first, then the handler for a null type. Each returns the
        // references it imported, which are then saved as references of the publish.
        for (RefTypeEnum refType : new RefTypeEnum[] { RefTypeEnum.picture, null }) {
            IRefHandler handler = RefHandlerFactory.createHandler(refType, dbExcuter, qingContext, tx);
            for (ReferenceMap ref : ((IExImportPublishable) handler).importPublishedRefContent(publishPO.getId(), dashboard,
                    dashboardPublish, successImportFile)) {
                ((IPublishable) handler).savePublishReference(themeId, publishPO.getId(), ref, null);
            }
        }
    }

    /**
     * The id of the user's card group of the name, made when the user has none.
     */
    private String loadOrCreateCardGroup(String groupName, String userId) throws SQLException, AbstractQingIntegratedException {
        // A card group is found by name and user only; a new one is inserted with a generated id
        // when the user has none of that name.
        String groupId = dbExcuter.query("SELECT FID FROM T_QING_PUBLISH_GROUP WHERE FNAME = ? AND FUSERID = ?",
                new Object[] { groupName, userId }, new ResultHandler<String>() {
                    public String handle(ResultSet rs) throws SQLException {
                        return rs.next() ? rs.getString("FID") : null;
                    }
                });
        if (groupId == null) {
            groupId = dbExcuter.genStringId("T_QING_PUBLISH_GROUP");
            dbExcuter.execute("INSERT INTO T_QING_PUBLISH_GROUP (FID, FNAME, FUSERID) VALUES (?, ?, ?)",
                    new Object[] { groupId, groupName, userId });
        }
        return groupId;
    }

    /**
     * The analysis centre path of the catalog "folder/folder/...": the user's folder of each name,
     * made when the user has none, and the path through them, made when there is none.
     */
    private String loadOrCreateCenterPath(String catalog, String userId) throws SQLException, AbstractQingIntegratedException {
        // The relation holds at most four levels. Catalog names beyond the fourth are ignored, and
        // unused levels stay null; for example, "A/B" gives [idA, idB, null, null], and a null
        // catalog gives all nulls.
        final Object[] levels = new Object[4];
        String[] names = catalog == null ? new String[0] : catalog.split("/");
        for (int i = 0; i < names.length && i < levels.length; i++) {
            // Each folder is found by name and user alone, not by its parent, so the same name at
            // two depths uses the same folder row.
            String centerId = dbExcuter.query("SELECT FID FROM T_QING_CENTER WHERE FNAME = ? AND FUSERID = ?",
                    new Object[] { names[i], userId }, new ResultHandler<String>() {
                        public String handle(ResultSet rs) throws SQLException {
                            return rs.next() ? rs.getString("FID") : null;
                        }
                    });
            if (centerId == null) {
                centerId = dbExcuter.genStringId("T_QING_CENTER");
                dbExcuter.execute("INSERT INTO T_QING_CENTER (FID, FNAME, FUSERID) VALUES (?, ?, ?)", new Object[] { centerId, names[i], userId });
            }
            levels[i] = centerId;
        }
        // Candidate relations share the first level, and all four columns must then match the
        // levels, with blank columns read as null. For example, levels [a, b, null, null] match a
        // row (a, b, "", null) but not (a, b, c, null).
        String pathId = dbExcuter.query("SELECT FID, FCENTERID, FCENTERID1, FCENTERID2, FCENTERID3 FROM T_QING_CENTER_RELATION"
                + " WHERE FCENTERID = ?", new Object[] { levels[0] }, new ResultHandler<String>() {
                    public String handle(ResultSet rs) throws SQLException {
                        while (rs.next()) {
                            boolean same = true;
                            for (int i = 0; i < levels.length; i++) {
                                String level = StringUtils.isBlank(rs.getString(i + 2)) ? null : rs.getString(i + 2);
                                same &= level == null ? levels[i] == null : level.equals(levels[i]);
                            }
                            if (same) {
                                return rs.getString("FID");
                            }
                        }
                        return null;
                    }
                });
        // When no relation matches every level, a new one is inserted holding exactly these four
        // levels.
        if (pathId == null) {
            pathId = dbExcuter.genStringId("T_QING_CENTER_RELATION");
            dbExcuter.execute("INSERT INTO T_QING_CENTER_RELATION (FID, FCENTERID, FCENTERID1, FCENTERID2, FCENTERID3) VALUES (?, ?, ?, ?, ?)",
                    new Object[] { pathId, levels[0], levels[1], levels[2], levels[3] });
        }
        return pathId;
    }
}
