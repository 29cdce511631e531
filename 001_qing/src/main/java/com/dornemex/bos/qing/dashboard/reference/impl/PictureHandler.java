/*
 * Handles picture references, which are links from a dashboard widget, its published copy or a
 * timed push to an image in the image library. Every save path keeps either the image id, when the
 * library file exists, or the stored path, never both. Export writes the property XML and bytes of
 * each non-preset image into a zip. It records the exported full paths in the session so the
 * published export skips images already written. Import stores the packaged images under the
 * chosen conflict strategy, caching a namespace-path to file-name map in the session per package
 * so the dashboard and published imports share it, and then rebinds each reference to a stored
 * file name or resolves it by path.
 */
package com.dornemex.bos.qing.dashboard.reference.impl;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.ISwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.session.IQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.exception.DashboardException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.reference.AbstractRefHandler;
import com.dornemex.bos.qing.dashboard.reference.IExImportPublishable;
import com.dornemex.bos.qing.dashboard.reference.IExImportable;
import com.dornemex.bos.qing.dashboard.reference.IPublishable;
import com.dornemex.bos.qing.dashboard.reference.ITimingPushable;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.domain.QingImageLibraryDomain;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryDuplicateNameException;
import com.dornemex.bos.qing.imagelibrary.exception.CategoryPermissionException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageFileSizeLimitException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageNotFoundException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageTypeException;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.imagelibrary.reference.PictureSwitchPathAndIdHandler;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.importer.qhf.model.datasourceinfovo.AbstractDataSourceInfoVO;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.manage.domain.AbstractThemeManageDomain;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.exception.ImportThemeFileSizeLimitException;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.AbstractExportRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.DsbPictureProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardPublishImportModel;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;
import com.dornemex.bos.qing.preparedata.exception.PublishedPrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.SubjectModelParseException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The constructor fixes the reference type to picture. Besides the base reference handling, the
 * class takes part in theme export and import, publishing, export and import of published copies,
 * and timed pushes, which is why the same id-or-path rule recurs for the dashboard, publish and
 * push tables.
 */
class PictureHandler extends AbstractRefHandler implements IExImportable, IPublishable, IExImportPublishable,
        ITimingPushable {
    /**
     * Built on first use by getImageLibraryDomain and kept for the life of the handler.
     */
    private QingImageLibraryDomain imageLibraryDomain;

    private ImageLibraryDao imageLibraryDao;

    /**
     * Full paths of images written by exportRefContent through this instance. After each addition
     * the whole list is re-encoded as JSON into the session under CACHE_EXPORT_PICTURE, where
     * exportPublishedRefContent reads it back.
     */
    private List<String> cacheExportPic;

    /**
     * Created lazily by getSwitchPathAndIdHandler; the import methods use it to turn a group name
     * and a source name, for a given user, into an image id.
     */
    private ISwitchPathAndIdHandler switchPathAndIdHandler;

    /**
     * Appended to the package zip file name to form the session key of the import cache that
     * importPicture and saveImportImage both read and rewrite.
     */
    private static final String CACHE_IMPORT_PICTURE_SUFFIX = "_dsbPicture";

    /**
     * Session key holding the JSON list of image full paths already written by an export in this
     * session.
     */
    private static final String CACHE_EXPORT_PICTURE = "cacheExportPic";

    public PictureHandler() {
        setRefType(RefTypeEnum.picture);
    }

    /**
     * Created once and then reused. The domain is bound to the dbExcuter, context and tx present
     * at the first call, so reassigning those inherited fields later does not rebind it.
     */
    private QingImageLibraryDomain getImageLibraryDomain() {
        if (imageLibraryDomain == null) {
            imageLibraryDomain = new QingImageLibraryDomain();
            imageLibraryDomain.setDbExcuter(dbExcuter);
            imageLibraryDomain.setQingContext(context);
            imageLibraryDomain.setTx(tx);
        }
        return imageLibraryDomain;
    }

    /**
     * Same lazy pattern, bound only to the dbExcuter present at the first call.
     */
    private ImageLibraryDao getImageLibraryDao() {
        if (imageLibraryDao == null) {
            imageLibraryDao = new ImageLibraryDao(dbExcuter);
        }
        return imageLibraryDao;
    }

    /**
     * Same lazy pattern: a single PictureSwitchPathAndIdHandler per handler, built from the
     * context, tx and dbExcuter present at the first call.
     */
    @Override
    public ISwitchPathAndIdHandler getSwitchPathAndIdHandler() {
        if (switchPathAndIdHandler == null) {
            switchPathAndIdHandler = new PictureSwitchPathAndIdHandler(context, tx, dbExcuter);
        }
        return switchPathAndIdHandler;
    }

    /**
     * Leaves both maps unchanged for picture references.
     */
    @Override
    public void addRefContent(Map<String, String> refItem, Map<String, Object> dsb) throws AbstractQingException {
    }

    /**
     * Each call gets a fresh random uid, so two maps for the same image never share a uid. When
     * the image's path model is found, its JSON encoding goes into refToFullPath. Lookup failures
     * are only logged, and the map is then returned with id, uid and type but no path.
     */
    @Override
    public ReferenceMap createRefMap(String refToId) {
        ReferenceMap refMap = new ReferenceMap();
        String uid = UUID.randomUUID().toString();
        refMap.setUid(uid);
        refMap.setRefToId(refToId);
        refMap.setRefType(RefTypeEnum.picture.name());

        try {
            PathModel pathModel = getImageLibraryDao().getPathModel(refToId);
            if (pathModel != null) {
                refMap.setRefToFullPath(JsonUtil.encodeToString(pathModel));
            }
        } catch (AbstractQingIntegratedException e) {
            LogUtil.error("load image path error", e);
        } catch (SQLException e) {
            LogUtil.error("load image path error", e);
        }
        return refMap;
    }

    /**
     * The widget uid identifies the row: the old row for this dashboard and uid is deleted before
     * the new one is saved, so calling twice still leaves one row. If the library file for refToId
     * exists, the path is cleared; otherwise the id is cleared and the stored path is the only
     * link left to the image.
     */
    @Override
    public void saveOrUpdateReference(String dsbId, ReferenceMap refMap) throws AbstractQingIntegratedException,
            SQLException {
        String dsbWidgetId = refMap.getUid();
        IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, refMap.getRefToId());
        if (file.exists()) {
            refMap.setRefToFullPath(null);
        } else {
            refMap.setRefToId(null);
        }
        super.getDashboardDao().deleteDsbRef(dsbId, dsbWidgetId);
        super.getDashboardDao().saveRefInfo(refMap, dsbId);
    }

    /**
     * Same id-or-path rule and delete-then-save order as saveOrUpdateReference, applied to the
     * published copy's rows keyed by publish id and widget uid.
     */
    @Override
    public void updatePublishedRef(String publishId, ReferenceMap refMap) throws AbstractQingIntegratedException,
            SQLException, DashboardException {
        String dsbWidgetId = refMap.getUid();
        IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, refMap.getRefToId());
        if (file.exists()) {
            refMap.setRefToFullPath(null);
        } else {
            refMap.setRefToId(null);
        }
        getDashboardPublishDao().deleteRefAndContent(publishId, dsbWidgetId);
        getDashboardPublishDao().saveRefInfo(refMap, publishId);
    }

    /**
     * Saves the same reference map under the target dashboard without copying the image, so both
     * dashboards point to the same library image; the id-or-path check is not repeated here.
     */
    @Override
    public void copyReference(String fromDsbId, String toDsbId, ReferenceMap refMap,
            List<AbstractThemeManageDomain.IFileRollback> rollbackCollector) throws AbstractQingIntegratedException,
            SQLException {
        getDashboardDao().saveRefInfo(refMap, toDsbId);
    }

    /**
     * Does the same as copyReference; the execution type does not change what is saved.
     */
    @Override
    public void copyExecutionReference(String fromDsbId, String toDsbId, ReferenceMap refMap,
            List<AbstractThemeManageDomain.IFileRollback> rollbackCollector, int type)
            throws AbstractQingIntegratedException, SQLException {
        getDashboardDao().saveRefInfo(refMap, toDsbId);
    }

    /**
     * Removes only the reference row keyed by dashboard id and widget uid; the image stays in the
     * library.
     */
    @Override
    public void deleteReference(String dsbId, ReferenceMap refMap) throws AbstractQingIntegratedException,
            SQLException {
        getDashboardDao().deleteDsbRef(dsbId, refMap.getUid());
    }

    /**
     * The row is found by publish id and reference uid alone.
     */
    @Override
    public void deletePublishedRef(String publishId, String refUid, String refToId)
            throws AbstractQingIntegratedException, SQLException {
        getDashboardPublishDao().deleteRefAndContent(publishId, refUid);
    }

    /**
     * Writes one folder per call under dsbFolderPath + "/qing-dsb-picture", named by a fresh
     * random UUID. For dsbFolderPath "d1" the entries are
     * "d1/qing-dsb-picture/<uuid>/qing-dsb-picture.xml" and
     * "d1/qing-dsb-picture/<uuid>/qing-dsb-ref-picture". Preset images are skipped and not
     * recorded, and so are images whose model is missing or whose bytes can't be loaded.
     */
    @Override
    public void exportRefContent(String dsbId, String dsbFolderPath, boolean isPreset, ReferenceMap referenceMap,
            ZipOutputStream zos) throws IOException, AbstractQingIntegratedException, SQLException, QingImglibException {
        byte[] imageContent = null;
        String refToId = referenceMap.get("refToId");
        String uid = referenceMap.get("uid");
        String refType = referenceMap.get("refType");
        String pictureFolder = dsbFolderPath + "/qing-dsb-picture";
        if (cacheExportPic == null) {
            cacheExportPic = new ArrayList<String>();
        }
        // A missing image file is logged and leaves imageContent null, which later skips the
        // entries instead of failing the whole export.
        try {
            imageContent = getImageLibraryDomain().loadImage(refToId);
        } catch (ImageNotFoundException e) {
            LogUtil.error("ImageNotFoundException fileName:" + refToId, e);
        }
        ImageModel imageModel = getImageLibraryDomain().loadImageModel(refToId);

        // All three checks must pass before any zip entry is opened, so a skipped picture leaves
        // no partial folder in the archive.
        if (imageContent != null && imageModel != null && !imageModel.isPreset()) {
            String categoryName = getImageLibraryDomain().getCategoryName(refToId); // 目录名称
            String pictureFolderUuid = UUID.randomUUID().toString(); // 图片所在的文件夹
            DsbPictureProperty dsbPictureProperty = new DsbPictureProperty();

            String nameSpace = imageModel.isPreset() ? NameSpace.system.toPersistance() : NameSpace.user
                    .toPersistance();

            dsbPictureProperty.setCategoryName(categoryName);
            dsbPictureProperty.setImageName(imageModel.getImageName());
            dsbPictureProperty.setRefType(refType);
            dsbPictureProperty.setUid(uid);
            dsbPictureProperty.setNameSpace(nameSpace);
            // The property XML and the raw image bytes go into two separate entries of the same
            // UUID folder, properties first.
            IXmlElement dsbPictureElement = dsbPictureProperty.toXml();
            zos.putNextEntry(new ZipEntry(pictureFolder + "/" + pictureFolderUuid + "/"
                    + "qing-dsb-picture.xml"));
            XmlUtil.save(dsbPictureElement, zos);
            zos.putNextEntry(new ZipEntry(pictureFolder + "/" + pictureFolderUuid + "/"
                    + "qing-dsb-ref-picture"));
            zos.write(imageContent);
            // Records the reference's fullPath and pushes the whole list into the session, so
            // exportPublishedRefContent later in the same session can see that this image was
            // already written.
            cacheExportPic.add(referenceMap.get("fullPath"));
            IQingSession session = QingSessionUtil.getQingSessionImpl();
            session.set(CACHE_EXPORT_PICTURE, JsonUtil.encodeToString(cacheExportPic));
        }
    }

    /**
     * Entry names come from the path getter rather than from a random folder. The session list
     * decides whether anything is written: an image whose full path is already listed, by either
     * export method, is skipped.
     */
    @Override
    public void exportPublishedRefContent(String publishId, String folderPath, ReferenceMap refMap,
            IDashboardExportFilePathGetter dashboardExportFilePathGetter, ZipOutputStream zos)
            throws QingImglibException, AbstractQingIntegratedException, IOException {
        // Reads the list back from the session on every call rather than from the field; a null
        // result falls back to an empty list.
        List<String> cacheExportPic = (List<String>) JsonUtil.decodeFromString(
                QingSessionUtil.get(CACHE_EXPORT_PICTURE), List.class);
        if (cacheExportPic == null) {
            cacheExportPic = new ArrayList<String>();
        }

        String picturePath = folderPath + "/" + dashboardExportFilePathGetter.getPictureFileInZip();
        String pictureProperty = folderPath + "/"
                + dashboardExportFilePathGetter.getPicturePropertyFileNameInZip();
        String refToId = refMap.get("refToId");

        // This fullPath is the key compared with the session list and added to it afterwards.
        String imagePath = refMap.get("fullPath");
        ImageModel imageModel = getImageLibraryDomain().loadImageModel(refToId);

        // Proceeds only when the path is not yet listed, the image model exists and the image is
        // not preset.
        if (!(cacheExportPic.indexOf(imagePath) != -1) && imageModel != null
                && (!imageModel.isPreset())) {
            String categoryName = getImageLibraryDomain().getCategoryName(refToId); // 目录名称
            String nameSpace = imageModel.isPreset() ? NameSpace.system.toPersistance() : NameSpace.user
                    .toPersistance();

            // 导出图片dsb组件信息(包括图片信息)

            DsbPictureProperty dsbPictureProperty = new DsbPictureProperty();
            dsbPictureProperty.setCategoryName(categoryName);
            dsbPictureProperty.setImageName(imageModel.getImageName());
            dsbPictureProperty.setRefType(refMap.get("refType"));
            dsbPictureProperty.setUid(refMap.get("uid"));
            dsbPictureProperty.setNameSpace(nameSpace);

            // The property XML is written even when the image bytes turn out to be missing below,
            // and the path is still recorded, so a later call for the same path writes nothing.
            IXmlElement dsbPictureElement = dsbPictureProperty.toXml();
            zos.putNextEntry(new ZipEntry(pictureProperty));
            XmlUtil.save(dsbPictureElement, zos);

            // 导出图片文件（图片）

            byte[] imageContent = null;

            try {
                imageContent = getImageLibraryDomain().loadImage(refToId);
            } catch (ImageNotFoundException e) {
                LogUtil.error("ImageNotFoundException: ", e);
            }
            // Without bytes, no picture entry is opened and only the property entry exists for
            // this image.
            if (imageContent != null) {
                zos.putNextEntry(new ZipEntry(picturePath));
                zos.write(imageContent);
            }
            cacheExportPic.add(imagePath);
            IQingSession session = QingSessionUtil.getQingSessionImpl();
            session.set(CACHE_EXPORT_PICTURE, JsonUtil.encodeToString(cacheExportPic));
        }
    }

    /**
     * Works in two phases. First, importPicture stores every packaged image and returns a map from
     * namespace path to stored file name. Then each picture reference of the dashboard is rebuilt
     * and saved: a reference whose image was imported points to the new file name; otherwise its
     * path is looked up in the library, and if that fails too, the reference is saved with only
     * its path.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void importRefContent(String dsbId, DashboardImportModel dsbImportModel, List<IQingFile> successImportFile)
            throws QingImglibException, AbstractQingIntegratedException, SQLException, IOException {
        Map<String, String> importPicture = importPicture(dsbImportModel, successImportFile); // 导入图片
        ExportDsbRefProperty dsbRefProperty = dsbImportModel.getDsbRefProperty();

        // Every entry must carry a refType naming a RefTypeEnum constant, because valueOf throws
        // on an unknown or null name; entries of other types are passed over.
        List<Map<String, String>> refList = dsbRefProperty.getReference();
        for (int j = 0; j < refList.size(); j++) {
            Map<String, String> refInfo = refList.get(j);
            String newRefToId = null;
            if (RefTypeEnum.picture == RefTypeEnum.valueOf(refInfo.get("refType"))) {

                // A new map is built rather than reusing the packaged one; only type and uid are
                // copied, and unlike the published variant no fileKey is set.
                ReferenceMap item = new ReferenceMap();
                String fullPath = refInfo.get("fullPath");
                String uid = refInfo.get("uid");
                item.setRefType(refInfo.get("refType"));
                item.setUid(uid);

                // 根据旧的图片名得到新的图片名

                fullPath = ImportUtil.getFullPathWithNameSpace(fullPath);
                // A hit in the import map means the image came with the package, so the reference
                // takes the stored file name and drops its path.
                if (importPicture.get(fullPath) != null) {
                    item.setRefToId(importPicture.get(fullPath));
                    item.setRefToFullPath(null);
                } else {
                    // The normalised path needs at least three slash-separated parts;
                    // "$user$/Logos/top.png" splits into namespace "$user$", group "Logos" and
                    // name "top.png", and any further part is ignored.
                    String[] path = fullPath.split("/");
                    String nameSpace = path[0]; // 获取nameSpace
                    String groupName = path[1];
                    String refSourceName = path[2];
                    String userId = context.getUserId();

                    // System-namespace images are looked up as the preset user, and only when the
                    // public permission check for "qing" passes; without it newRefToId stays null.
                    // Other namespaces are looked up as the current user.
                    if (nameSpace.equals(NameSpace.system.toPersistance())) {
                        if (getImageLibraryDomain().checkPublicPermission("qing")) {
                            userId = IntegratedHelper.getPresetUserId();
                            newRefToId = getSwitchPathAndIdHandler().switchRefPathToId(groupName, refSourceName, userId);
                        }
                    } else {
                        newRefToId = getSwitchPathAndIdHandler().switchRefPathToId(groupName, refSourceName, userId);
                    }
                    // A resolved id replaces the path; an unresolved reference keeps its path and
                    // a null id, the same id-or-path shape the save methods produce.
                    if (newRefToId != null) {
                        fullPath = null;
                    }
                    item.setRefToId(newRefToId);
                    item.setRefToFullPath(fullPath);
                }
                // Saved once per picture reference, directly under the new dashboard id.
                getDashboardDao().saveRefInfo(item, dsbId);
            }
        }
    }

    /**
     * Follows the same two phases as importRefContent, but images are stored by saveImportImage,
     * references keep their fileKey, and the rebuilt maps are returned for the caller to save
     * instead of being written here. A null reference property yields an empty list.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ReferenceMap> importPublishedRefContent(String publishId, DashboardImportModel dsbImportModel,
            DashboardPublishImportModel dashboardPublishImportModel, List<IQingFile> successImportFile)
            throws ImportThemeException, AbstractQingIntegratedException {
        Map<String, String> importPic = saveImportImage(dsbImportModel, dashboardPublishImportModel, successImportFile);// 导入文件
        ExportDsbRefProperty dsbRef = dashboardPublishImportModel.getDsbRefProperty();
        List<ReferenceMap> refItems = new ArrayList<ReferenceMap>();
        if (dsbRef != null) {
            List<Map<String, String>> refList = dsbRef.getReference();
            int c = refList.size();
            for (int j = 0; j < c; j++) {
                Map<String, String> ref = refList.get(j);
                String newRefToId = null;
                if (RefTypeEnum.picture == RefTypeEnum.valueOf(ref.get("refType"))) {
                    ReferenceMap item = new ReferenceMap();
                    String fullPath = ref.get("fullPath");
                    item.setFileKey(ref.get("fileKey"));
                    item.setUid(ref.get("uid"));
                    item.setRefType(ref.get("refType"));

                    fullPath = ImportUtil.getFullPathWithNameSpace(fullPath);
                    String imageFileName = importPic.get(fullPath);
                    if (imageFileName != null) {
                        item.setRefToFullPath(null);
                        item.setRefToId(imageFileName);
                    } else {
                        String[] path = fullPath.split("/");
                        String nameSpace = path[0]; // 获取nameSpace
                        String groupName = path[1];
                        String refSourceName = path[2];
                        String userId = context.getUserId();
                        // Lookup failures are split: a database error aborts the import as
                        // ImportThemeException, while permission and image-library errors are only
                        // logged and leave the reference unresolved, with its path kept.
                        try {
                            if (nameSpace.equals(NameSpace.system.toPersistance())) {
                                if (getImageLibraryDomain().checkPublicPermission("qing")) {
                                    userId = IntegratedHelper.getPresetUserId();
                                    newRefToId = getSwitchPathAndIdHandler().switchRefPathToId(groupName, refSourceName,
                                            userId);
                                }
                            } else {
                                newRefToId = getSwitchPathAndIdHandler().switchRefPathToId(groupName, refSourceName,
                                        userId);
                            }
                        } catch (SQLException e) {
                            throw new ImportThemeException(e);
                        } catch (CategoryPermissionException e) {
                            LogUtil.warn("没有权限导入图片：" + Arrays.toString(path));
                        } catch (QingImglibException e) {
                            LogUtil.warn("导入图片失败：" + Arrays.toString(path));
                        }

                        if (newRefToId != null) {
                            fullPath = null;// 映射成功，则使用id
                        }
                        item.setRefToId(newRefToId);
                        item.setRefToFullPath(fullPath);
                    }
                    // Every picture reference is returned, resolved or not.
                    refItems.add(item);
                }
            }
        }
        return refItems;
    }

    /**
     * Stores every image described in the package for a dashboard import and returns the session
     * cache map, updated with what this call stored. Properties and file keys are paired by index,
     * so both lists must be in the same order, and the key list must be at least as long as the
     * property list. Images already in the cache are not stored again.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> importPicture(DashboardImportModel exportDashboardCollectModel,
            List<IQingFile> successImportFile) throws AbstractQingIntegratedException, SQLException,
            CategoryDuplicateNameException, ImageTypeException, ImageFileSizeLimitException, IOException {
        // Maps category name to id for this call only, so several images in one category need a
        // single lookup or creation.
        Map<String, String> categoryNames = new HashMap<String, String>();
        IQingFileVisitor zipFile = exportDashboardCollectModel.getZipFile();
        List<AbstractExportRefProperty> picturePropertys = exportDashboardCollectModel.getContentProperties(refType);
        List<String> pictureFileKeys = exportDashboardCollectModel.getFileKeys(refType);
        // Per-session cache keyed by the package zip name plus the suffix, for example "a.zip"
        // gives "a.zip_dsbPicture". It maps "namespace/category/imageName", the form the references
        // are looked up by, to the stored file name.
        // saveImportImage shares it, so an image used by several dashboards or published copies in
        // one package is stored only once.
        Map<String, String> importPicFileName = (Map<String, String>) JsonUtil.decodeFromString(
                QingSessionUtil.get(zipFile.getName() + CACHE_IMPORT_PICTURE_SUFFIX), Map.class);
        // The same user owns any created category and image, and scopes the reference queries in
        // the overwrite branch.
        String userId = context.getUserId();
        if (importPicFileName == null) {
            importPicFileName = new HashMap<String, String>();
        }

        String sourceStrategy = exportDashboardCollectModel.getSourceStrategy();
        // The source strategy must name an ExportThemeVO.StrategyType constant; it decides what
        // happens when an image name is already taken in its category.
        ExportThemeVO.StrategyType strategyEnum = ExportThemeVO.StrategyType.valueOf(sourceStrategy);

        // True only while the current image's category was created by this call; it is reset for
        // each uncached image and read by the ignore branch.
        boolean insertCategory = false;

        // If either list is null, nothing is stored and the cache is written back unchanged.
        if (picturePropertys != null && pictureFileKeys != null) {
            for (int i = 0; i < picturePropertys.size(); i++) {
                DsbPictureProperty pictureProperty = (DsbPictureProperty) picturePropertys.get(i);
                String pictureFileKey = pictureFileKeys.get(i);
                String categoryName = pictureProperty.getCategoryName();
                String imageName = pictureProperty.getImageName();
                // For example, category "Logos" and image "top.png" give the key "$user$/Logos/top.png".
                String imagePath = ImportUtil.getFullPathWithNameSpace(categoryName + "/" + imageName);
                String imageFileName = importPicFileName.get(imagePath);
                // Only images not yet stored in this session for this package are processed; a
                // cached path keeps its earlier file name.
                if (null == imageFileName) {
                    String categoryId = null;
                    insertCategory = false;
                    if (categoryNames.get(categoryName) == null) {
                        // Categories are public when the importing user is the preset user and
                        // private otherwise; the same flag scopes the lookup of an existing
                        // category by name.
                        boolean isPublic = IntegratedHelper.getPresetUserId().equals(userId);
                        categoryId = getImageLibraryDao().getCategoryIdByName(categoryName, isPublic, userId);
                        if (categoryId == null) {
                            ImageCategory category = new ImageCategory(null, categoryName, isPublic);
                            categoryId = getImageLibraryDao().saveOrUpdateCategory(userId, category);
                            insertCategory = true;
                        }
                        categoryNames.put(categoryName, categoryId);
                    } else {
                        categoryId = categoryNames.get(categoryName);
                    }

                    // A free name is saved with a new id; a taken name goes through the strategy.
                    boolean imageNameDuplicate = getImageLibraryDao().checkImageNameDuplicate(imageName, categoryId);
                    if (imageNameDuplicate) {
                        if (ExportThemeVO.StrategyType.ignore == strategyEnum) { // 忽略
                            // Ignore skips the image. If its category was created just for it, the
                            // category is deleted and dropped from the local map, so a later image
                            // in that category looks it up or creates it again. The skipped path
                            // is not put into the cache.
                            if (insertCategory) { // 删除其中添加产生的的目录
                                insertCategory = false;
                                categoryNames.remove(categoryName);
                                getImageLibraryDao().deleteCategory(categoryId);
                            }
                            continue;
                        } else if (ExportThemeVO.StrategyType.rename == strategyEnum) { // 重命名
                            // Rename stores the image under a new id from the image-info table,
                            // with the same name and in the same category.
                            String fId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
                            imageFileName = saveImage(successImportFile, categoryId, pictureFileKey, imageName, fId);
                        } else if (ExportThemeVO.StrategyType.overwrite == strategyEnum) { // 覆盖
                            // Overwrite finds the existing image by category name and image name
                            // for this user. If found, its id is reused and its file, thumbnail
                            // and database row are deleted before the new image is saved; if not,
                            // a fresh id is used and no references are moved.
                            ImageModel imageModel = getImageLibraryDao().loadModelByImageNameAndCategoryName(
                                    categoryName, imageName, userId);
                            String imageId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
                            String oldFileName = null;
                            if (imageModel != null) {
                                imageId = imageModel.getId();
                                oldFileName = imageModel.getImageFileName();
                                getImageLibraryDomain().deleteImageFile(imageModel.getImageFileName(), false);
                                getImageLibraryDomain().deleteImageFile(imageModel.getThumbnailFileName(), false);
                                getImageLibraryDao().deleteImage(imageId);
                            }
                            imageFileName = saveImage(successImportFile, categoryId, pictureFileKey, imageName, imageId);

                            // After overwriting, every reference that pointed at the old file name
                            // is repointed to the new one: those in published copies, dashboards,
                            // email timing pushes and robot timing pushes.
                            if (oldFileName != null) {
                                List<ReferenceMap> oldFileNamePublishRef = getDashboardPublishDao()
                                        .loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
                                int len = oldFileNamePublishRef.size();
                                for (int j = 0; j < len; j++) {
                                    ReferenceMap ref = oldFileNamePublishRef.get(j);
                                    getDashboardPublishDao().updateRefToIdByRefId(ref.get("id"),
                                            imageFileName);
                                }

                                List<ReferenceMap> oldFileNameRef = getDashboardDao().loadRefListByRefToId(oldFileName,
                                        RefTypeEnum.picture.name(), userId);
                                int len1 = oldFileNameRef.size();
                                for (int j = 0; j < len1; j++) {
                                    ReferenceMap ref = oldFileNameRef.get(j);
                                    getDashboardDao().updateRefToIdByRefId(ref.get("id"), imageFileName);
                                }

                                List<ReferenceMap> oldFileNameEmailTimingPushRef = getDsbTimingPushDao()
                                        .loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
                                int len2 = oldFileNameEmailTimingPushRef.size();
                                for (int j = 0; j < len2; j++) {
                                    ReferenceMap ref = oldFileNameEmailTimingPushRef.get(j);
                                    getDsbTimingPushDao().updateRefToIdByRefId(ref.get("id"), imageFileName);
                                }

                                List<ReferenceMap> oldFileNameRobotTimingPushRef = getDsbTimingPushDao()
                                        .loadRobotPushRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
                                int len3 = oldFileNameRobotTimingPushRef.size();
                                for (int j = 0; j < len3; j++) {
                                    ReferenceMap ref = oldFileNameRobotTimingPushRef.get(j);
                                    getDsbTimingPushDao().updateRefToIdByRefId(ref.get("id"), imageFileName);
                                }
                            }
                        }
                    } else {
                        String fId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
                        imageFileName = saveImage(successImportFile, categoryId, pictureFileKey, imageName, fId);
                    }
                    // Caches the outcome by namespace path so later references, and the published
                    // import of the same package, reuse this stored file.
                    importPicFileName.put(imagePath, imageFileName);
                }
            }
        }
        // The cache is written back after the loop, even when nothing was stored.
        IQingSession session = QingSessionUtil.getQingSessionImpl();
        session.set(zipFile.getName() + CACHE_IMPORT_PICTURE_SUFFIX, JsonUtil.encodeToString(importPicFileName));
        return importPicFileName;
    }

    /**
     * Creates a thumbnail file and an image file for imageId through the domain and records both
     * in the caller's list of written files. It then saves the image info with the model outside a
     * transaction. The model starts with the package file key as its file name, and the name the
     * model holds after saving is returned as the value references should point to.
     */
    private String saveImage(List<IQingFile> successImportFile, String categoryId, String pictureFileKey,
            String imageName, String imageId) throws ImageTypeException, ImageFileSizeLimitException,
            AbstractQingIntegratedException, SQLException, IOException {
        String userId = context.getUserId();
        ImageModel imageModel = new ImageModel();
        imageModel.setId(imageId);
        imageModel.setCategoryId(categoryId);
        imageModel.setUserId(userId);
        imageModel.setImageName(imageName);
        imageModel.setImageFileName(pictureFileKey);
        // The thumbnail file is named imageName + "_thumbnail", so "top.png" gives
        // "top.png_thumbnail".
        IQingFile thumbnailFileNameP = getImageLibraryDomain().createImageFile(imageName + "_thumbnail",
                imageId, true);
        IQingFile imageFileNameP = getImageLibraryDomain().createImageFile(imageName, imageId, false);
        // Both files are listed before the info is saved, so the caller's list already holds them
        // if the save throws.
        successImportFile.add(thumbnailFileNameP);
        successImportFile.add(imageFileNameP);
        getImageLibraryDomain().saveImageInfoWithNoTX(imageModel, thumbnailFileNameP, imageFileNameP);
        return imageModel.getImageFileName();
    }

    /**
     * Counterpart of importPicture for a published copy. It reads image properties and file keys
     * from the publish import model but takes the strategy and zip name from the dashboard import
     * model, and it shares the same session cache, so images already stored by the dashboard
     * import are not stored again. Checked storage exceptions are wrapped as import-theme
     * exceptions.
     */
    @SuppressWarnings("unchecked")
    private Map<String, String> saveImportImage(DashboardImportModel dashboardImportModel,
            DashboardPublishImportModel dashboardPublishImportModel, List<IQingFile> saveSuccessFiles)
            throws AbstractQingIntegratedException, ImportThemeException {
        Map<String, String> categoryNames = new HashMap<String, String>();
        String fileName = dashboardImportModel.getZipFile().getName();
        List<AbstractExportRefProperty> dsbPictureProperty = dashboardPublishImportModel
                .getContentProperties(refType);
        List<String> dsbPictureFileKey = dashboardPublishImportModel.getFileKeys(refType);
        Map<String, String> cacheImportPic = (Map<String, String>) JsonUtil.decodeFromString(
                QingSessionUtil.get(fileName + CACHE_IMPORT_PICTURE_SUFFIX), Map.class);
        if (cacheImportPic == null) {
            cacheImportPic = new HashMap<String, String>();
        }

        String sourceStrategy = dashboardImportModel.getSourceStrategy();
        ExportThemeVO.StrategyType strategyEnum = ExportThemeVO.StrategyType.valueOf(sourceStrategy);

        boolean insertCategory = false;
        try {
            if (dsbPictureProperty != null && dsbPictureFileKey != null) {
                for (int i = 0; i < dsbPictureProperty.size(); i++) {
                    DsbPictureProperty pictureProperty = (DsbPictureProperty) dsbPictureProperty.get(i);
                    String pictureFileKey = dsbPictureFileKey.get(i);
                    String categoryName = pictureProperty.getCategoryName();
                    String imageName = pictureProperty.getImageName();

                    String categoryId = null;
                    String userId = context.getUserId();
                    String imagePath = ImportUtil.getFullPathWithNameSpace(categoryName + "/" + imageName);
                    if (cacheImportPic.get(imagePath) == null) {
                        insertCategory = false;
                        if (categoryNames.get(categoryName) == null) {
                            // Unlike importPicture, both the lookup and any created category
                            // always use isPublic false, so categories here are private to the
                            // current user.
                            categoryId = getImageLibraryDao().getCategoryIdByName(categoryName, false, userId);
                            if (categoryId == null) {
                                categoryId = getImageLibraryDao().saveOrUpdateCategory(userId,
                                        new ImageCategory(null, categoryName, false));
                                insertCategory = true;
                            }
                            categoryNames.put(categoryName, categoryId);
                        } else {
                            categoryId = categoryNames.get(categoryName);
                        }

                        String imageFileName = null;
                        boolean imageNameDuplicate = getImageLibraryDao().checkImageNameDuplicate(imageName, categoryId);
                        if (imageNameDuplicate) {
                            if (ExportThemeVO.StrategyType.ignore == strategyEnum) { // 忽略
                                if (insertCategory) { // 删除其中添加产生的的目录
                                    insertCategory = false;
                                    categoryNames.remove(categoryName);
                                    getImageLibraryDao().deleteCategory(categoryId);
                                }
                                continue;
                            } else if (ExportThemeVO.StrategyType.rename == strategyEnum) { // 重命名
                                String fId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
                                imageFileName = saveImage(saveSuccessFiles, categoryId, pictureFileKey, imageName, fId);
                            } else if (ExportThemeVO.StrategyType.overwrite == strategyEnum) { // 覆盖
                                // Same overwrite steps as importPicture, with the four reference
                                // updates done in a different order, dashboards first.
                                ImageModel imageModel = getImageLibraryDao().loadModelByImageNameAndCategoryName(
                                        categoryName, imageName, userId);
                                String imageId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
                                String oldFileName = null;
                                if (imageModel != null) {
                                    imageId = imageModel.getId();
                                    oldFileName = imageModel.getImageFileName();
                                    getImageLibraryDomain().deleteImageFile(imageModel.getImageFileName(), false);
                                    getImageLibraryDomain().deleteImageFile(imageModel.getThumbnailFileName(), false);
                                    getImageLibraryDao().deleteImage(imageId);
                                }
                                imageFileName = saveImage(saveSuccessFiles, categoryId, pictureFileKey, imageName,
                                        imageId);

                                if (oldFileName != null) {
                                    List<ReferenceMap> oldFileNameRef = getDashboardDao().loadRefListByRefToId(
                                            oldFileName, RefTypeEnum.picture.name(), userId);
                                    int len = oldFileNameRef.size();
                                    for (int j = 0; j < len; j++) {
                                        ReferenceMap ref = oldFileNameRef.get(j);
                                        getDashboardDao().updateRefToIdByRefId(ref.get("id"),
                                                imageFileName);
                                    }

                                    List<ReferenceMap> oldFileNamePublishRef = getDashboardPublishDao()
                                            .loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
                                    int len1 = oldFileNamePublishRef.size();
                                    for (int j = 0; j < len1; j++) {
                                        ReferenceMap ref = oldFileNamePublishRef.get(j);
                                        getDashboardPublishDao().updateRefToIdByRefId(ref.get("id"),
                                                imageFileName);
                                    }

                                    List<ReferenceMap> oldFileNameEmailTimingPushRef = getDsbTimingPushDao()
                                            .loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
                                    int len2 = oldFileNameEmailTimingPushRef.size();
                                    for (int j = 0; j < len2; j++) {
                                        ReferenceMap ref = oldFileNameEmailTimingPushRef.get(j);
                                        getDsbTimingPushDao().updateRefToIdByRefId(ref.get("id"),
                                                imageFileName);
                                    }

                                    List<ReferenceMap> oldFileNameRobotTimingPushRef = getDsbTimingPushDao()
                                            .loadRobotPushRefListByRefToId(oldFileName, RefTypeEnum.picture.name(),
                                                    userId);
                                    int len3 = oldFileNameRobotTimingPushRef.size();
                                    for (int j = 0; j < len3; j++) {
                                        ReferenceMap ref = oldFileNameRobotTimingPushRef.get(j);
                                        getDsbTimingPushDao().updateRefToIdByRefId(ref.get("id"),
                                                imageFileName);
                                    }
                                }
                            }
                        } else {
                            String fId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
                            imageFileName = saveImage(saveSuccessFiles, categoryId, pictureFileKey, imageName, fId);
                        }

                        // Only stored images enter the cache; ignored ones stay absent.
                        if (imageFileName != null) {
                            cacheImportPic.put(imagePath, imageFileName);
                        }
                    }
                }
            }
            // The map cannot be null here, so the session cache is always rewritten once the loop
            // completes.
            if (cacheImportPic != null) {
                IQingSession session = QingSessionUtil.getQingSessionImpl();
                session.set(fileName + CACHE_IMPORT_PICTURE_SUFFIX, JsonUtil.encodeToString(cacheImportPic));
            }
        } catch (SQLException e) {
            throw new ImportThemeException(e);
        } catch (ImageFileSizeLimitException e) {
            // Size-limit failures get their own wrapper type; SQL, duplicate-category,
            // image-library and I/O errors all become ImportThemeException.
            throw new ImportThemeFileSizeLimitException(e);
        } catch (CategoryDuplicateNameException e) {
            throw new ImportThemeException(e);
        } catch (QingImglibException e) {
            throw new ImportThemeException(e);
        } catch (IOException e) {
            throw new ImportThemeException(e);
        }
        return cacheImportPic;
    }

    /**
     * Leaves publish content untouched; picture rows are removed per reference through
     * deletePublishedRef.
     */
    @Override
    public void deletePublishContent(String publishId) throws AbstractQingIntegratedException, SQLException {

    }

    /**
     * Applies the same id-or-path rule as the other save methods, then saves under the publish id
     * without deleting an earlier row; the model book is not consulted.
     */
    @Override
    public void savePublishReference(String dsbId, String publishId, ReferenceMap refMap, ModelBook modelBook)
            throws PersistentModelParseException, PersistentModelTooModernException, SQLException,
            AbstractQingIntegratedException {
        IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, refMap.getRefToId());
        if (file.exists()) {
            refMap.setRefToFullPath(null); // 不使用路径
        } else {
            refMap.setRefToId(null);
        }
        getDashboardPublishDao().saveRefInfo(refMap, publishId);
    }

    /**
     * Applies the id-or-path rule and stores the row under sourceId and sourceType in the timing
     * push table.
     */
    @Override
    public void saveTimingPushReference(String dashboardUniqueId, String sourceId, int sourceType, ReferenceMap refItem)
            throws AbstractQingIntegratedException, SQLException {
        IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, refItem.getRefToId());
        if (file.exists()) {
            refItem.setRefToFullPath(null); // 不使用路径
        } else {
            refItem.setRefToId(null);
        }
        getDsbTimingPushDao().saveRefInfo(sourceId, sourceType, refItem);
    }

    /**
     * Delete-then-save by source id, uid and type, matching the order in updatePublishedRef.
     */
    @Override
    public void updateTimingPushReference(String sourceId, int sourceType, ReferenceMap refItem)
            throws AbstractQingIntegratedException, SQLException {
        String refUid = refItem.getUid();
        IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.IMAGE_LIBRARY, refItem.getRefToId());
        if (file.exists()) {
            refItem.setRefToFullPath(null); // 不使用路径
        } else {
            refItem.setRefToId(null);
        }
        getDsbTimingPushDao().deleteRefAndContent(sourceId, refUid, sourceType);
        getDsbTimingPushDao().saveRefInfo(sourceId, sourceType, refItem);
    }

    /**
     * Removes only this push's reference row, found by source id, uid and type.
     */
    @Override
    public void deleteTimingPushReference(String sourceId, ReferenceMap refMap, int sourceType)
            throws AbstractQingIntegratedException, SQLException {
        getDsbTimingPushDao().deleteRefAndContent(sourceId, refMap.getUid(), sourceType);
    }

    /**
     * No data source is created for picture references.
     */
    @Override
    public void createPublishedCarryDataDataSource(String tag, PublishPO publishPO, ReferenceMap referenceMap)
            throws SubjectModelParseException, PublishedPrepareDataException, ModelParseException,
            AbstractQingIntegratedException, SQLException, IOException {

    }

    /**
     * Builds "category/imageName" from the library, so category "Logos" and image "top.png" give
     * "Logos/top.png". Returns null if either the category name or the image model is missing.
     */
    @Override
    public String loadRefFullPath(ReferenceMap refItem, String userId) throws AbstractQingIntegratedException,
            SQLException {
        String refToId = refItem.getRefToId();
        String categoryName = getImageLibraryDao().getCategoryName(refToId);
        ImageModel imageModel = getImageLibraryDao().loadImageModel(refToId);
        if (categoryName != null && imageModel != null) {
            return categoryName + "/" + imageModel.getImageName();
        }
        return null;
    }

    /**
     * Always false for picture references, whatever refToId is; preset images are filtered out by
     * the export methods instead.
     */
    @Override
    public boolean isRefPreset(String refToId) throws AbstractQingIntegratedException, SQLException {
        return false;
    }

    /**
     * Nothing is split out of the publish import model for picture references.
     */
    @Override
    public void separateImportModel(DashboardPublishImportModel dsbPublishImportModel,
            ExportDsbSchemaProperty dsbSchemaProperty, String schemaFileKey) {
    }

    /**
     * Nothing is split out of the dashboard import model for picture references.
     */
    @Override
    public void separateImportModel(DashboardImportModel dsbImportModel, ExportDsbSchemaProperty dsbSchemaProperty,
            String schemaFileKey) {
    }

    /**
     * No source entries are written for pictures; images travel through exportRefContent and
     * exportPublishedRefContent.
     */
    @Override
    public void exportSource(String refTag, ReferenceMap referenceMap, PackageMeta meta) throws AbstractQingException,
            SQLException, IOException {
    }

    /**
     * Nothing is cached for pictures.
     */
    @Override
    public void cacheQHFDataSource(String refTag, ReferenceMap referenceMap, ImportedModel importedModel)
            throws ImportException {
    }

    /**
     * Always null, because picture references carry no QHF data source info.
     */
    @Override
    public AbstractDataSourceInfoVO getQHFDataSourceInfo(String tag, ReferenceMap referenceMap,
            ImportedModel importedModel) {
        return null;
    }
}
