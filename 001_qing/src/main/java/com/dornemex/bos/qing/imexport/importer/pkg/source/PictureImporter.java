/*
 * Imports one picture from a package into the image library for the current user, returning the
 * stored image file name that references should use, or null when nothing was imported. doImport
 * finds the picture by its old id in the package metadata and resolves its namespace to a category
 * type and permissions. It then walks or creates the category path level by level and applies the
 * source strategy when an image with the same name already exists in the final category. saveImage
 * creates thumbnail and image file records and saves the image info without opening its own
 * transaction. The DAOs and image library domain are built lazily from the injected executor,
 * context and transaction, so the setters must be called before doImport.
 */
package com.dornemex.bos.qing.imexport.importer.pkg.source;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.dashboard.dao.DashboardDao;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imagelibrary.domain.QingImageLibraryDomain;
import com.dornemex.bos.qing.imagelibrary.exception.ImageFileSizeLimitException;
import com.dornemex.bos.qing.imagelibrary.exception.ImageTypeException;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;
import com.dornemex.bos.qing.imagelibrary.model.CategoryTypeEnum;
import com.dornemex.bos.qing.imagelibrary.model.ImageCategory;
import com.dornemex.bos.qing.imagelibrary.model.ImageModel;
import com.dornemex.bos.qing.imexport.importer.pkg.model.ImportParamModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.resource.Picture;
import com.dornemex.bos.qing.imexport.model.resource.Resources;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;
import com.dornemex.bos.qing.publish.dao.DashboardPublishDao;
import com.dornemex.bos.qing.publish.target.dsbtimingpush.dao.DsbTimingPushDao;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PictureImporter {

	// 初始化传进来的
	private QingContext qingContext;
	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;


	private QingImageLibraryDomain imageLibraryDomain;
	private ImageLibraryDao imageLibraryDao;
	private DashboardPublishDao dashboardPublishDao;
	private DashboardDao dashboardDao;
	private DsbTimingPushDao dsbTimingPushDao;
	
	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	private DashboardDao getDashboardDao() {
		if(dashboardDao == null){
			dashboardDao = new DashboardDao(dbExcuter);
		}
		return dashboardDao;
	}

	private DsbTimingPushDao getDsbTimingPushDao() {
		if(dsbTimingPushDao == null){
			dsbTimingPushDao = new DsbTimingPushDao(dbExcuter);
		}
		return dsbTimingPushDao;
	}

	/**
	 * The domain captures the executor, context and transaction when first built, so setters
	 * called after the first use do not reach it.
	 */
	private QingImageLibraryDomain getImageLibraryDomain() {
		if(imageLibraryDomain == null){
			imageLibraryDomain = new QingImageLibraryDomain();
			imageLibraryDomain.setDbExcuter(dbExcuter);
			imageLibraryDomain.setQingContext(qingContext);
			imageLibraryDomain.setTx(tx);
		}
		return imageLibraryDomain;
	}


	private ImageLibraryDao getImageLibraryDao() {
		if(imageLibraryDao == null){
			imageLibraryDao = new ImageLibraryDao(dbExcuter);
		}
		return imageLibraryDao;
	}

	protected DashboardPublishDao getDashboardPublishDao() {
		if(dashboardPublishDao == null){
			dashboardPublishDao = new DashboardPublishDao(dbExcuter);
		}
		return dashboardPublishDao;
	}

	/**
	 * Returns null when the picture is absent, not permitted, has no temp file, is of a rejected
	 * type (unless it overwrites an existing image), or is skipped by the strategy. Other errors
	 * propagate to the caller's transaction.
	 */
	public String doImport(ImportParamModel importParamModel, String oldPictureId, Map<String, String> importedRefToIdMap)
			throws AbstractQingIntegratedException, SQLException, IOException, QingImglibException {
		PackageMeta meta = importParamModel.getPackageMeta();
		String sourceStrategy = importParamModel.getSourceStrategy();
		Map<String, String> tempFile = importParamModel.getTempFile();
		List<IQingFile> successImportFiles = importParamModel.getSuccessImportFiles();
		Resources resources = meta.getResources();
		List<Picture> pictures = resources.getPictures();
		String userId = qingContext.getUserId();

		Picture importPicture = null;

		// 是否新建了分类，不导入图片时需要删除新建的分类
		boolean insertCategory = false;
		String imageFileName = null;
		// Linear search by id; if nothing matches, importPicture stays null and the method returns
		// null.
		for(Picture picture : pictures){
			if(oldPictureId.equals(picture.getId())){
				importPicture = picture;
				break;
			}
		}

		if(importPicture != null){
			// Splits the category path into levels: "a/b" gives ["a", "b"], and the first entry is
			// the top-level category.
			String[] fullCategoryName = importPicture.getCategoryName().split("/");
			// 图片一级父分类
			String categoryName = fullCategoryName[0];
			String nameSpace = importPicture.getNameSpace();

			// Imports made by the preset user always go into the system namespace, whatever
			// namespace the package recorded.
			nameSpace = IntegratedHelper.getPresetUserId().equals(userId) ? NameSpace.system.toPersistance() : nameSpace;

			String imageName = importPicture.getImageName();
			String categoryId = null;
			boolean presetPicture = NameSpace.system.toPersistance().equals(nameSpace);
			// 是不是公共空间的（样例）图片
			boolean isPublic = nameSpace.equals(NameSpace.system.toPersistance()) || nameSpace.equals(NameSpace.common.toPersistance()) || nameSpace.equals(NameSpace.gallery_common.toPersistance());
			// 是不是画廊模式的图片
			boolean isGallery = nameSpace.equals(NameSpace.gallery_user.toPersistance()) || nameSpace.equals(NameSpace.gallery_common.toPersistance());

			// "$" characters are stripped before the namespace lookup; an unresolved category type
			// throws just below.
			CategoryTypeEnum categoryType = CategoryTypeEnum.getByNameSpace(NameSpace.getByName(nameSpace.replace("$", "")));

			// Key for importedRefToIdMap built without separators from the namespace, the
			// top-level category only and the image name. For example, namespace "ns", category
			// "a/b" and image "x.png" give "nsax.png".
			String importedFullPath = nameSpace + categoryName + imageName;
			if(categoryType == null){
				throw new QingImglibException("NameSpace type not found");
			}
			// Public namespaces need public permission. Without it the method logs and returns
			// null before any category is created.
			if(isPublic){
				if(!getImageLibraryDomain().checkPublicPermission("qing")){
					LogUtil.info("no permission import the picture: " + nameSpace + "/" + importPicture.getCategoryName() + "/" + imageName + ".");
					return null;
				}
			}
			// For a system-namespace picture imported by another user, an existing preset image
			// with the same top-level category and name is reused. Its file name is returned and
			// nothing is created.
			if(presetPicture){
				if (!IntegratedHelper.getPresetUserId().equals(userId)) {
					// 先检查一下目录和图片都一样的是不是已经存在了
					String presetFileName = getImageLibraryDao().getImageFileNameByFullPath(categoryType, categoryName, imageName, IntegratedHelper.getPresetUserId());
					if(StringUtils.isNotEmpty(presetFileName)){
						return presetFileName;
					}
				}
			}
			List<String> newCreatedCategories = new ArrayList<String>(4);
			// Each level is looked up by name under the previous level's id, with null for the top
			// level, and created if missing. New ids are kept so they can be removed if the
			// picture ends up not imported. After the loop, categoryId is the leaf category.
			for(int i = 0; i < fullCategoryName.length; i++){
				categoryName = fullCategoryName[i];
				ImageCategory imageCategory = getImageLibraryDao().getCategoryByNameAndParentId(categoryType, categoryName, userId, categoryId);
				if(imageCategory == null){

					imageCategory = new ImageCategory(null, fullCategoryName[i], isPublic);
					imageCategory.setUserId(userId);
					imageCategory.setGallery(isGallery);
					imageCategory.setParentId(categoryId);
					categoryId = getImageLibraryDao().saveCategory(userId, imageCategory);
					insertCategory = true;
					newCreatedCategories.add(categoryId);
				}else{
					categoryId = imageCategory.getId();
				}
			}

			ImageModel imageModel = getImageLibraryDao().getImageByCategoryIdAndName(imageName, categoryId);
			// The temp-file key is the picture id plus the image name's extension including the
			// dot: id "p1" with "logo.png" gives "p1.png". A name with no dot makes substring(-1)
			// throw.
			String pictureFileKey = tempFile.get(importPicture.getId() + imageName.substring(imageName.lastIndexOf(".")));
			// Without an extracted file there is nothing to import, so any categories created
			// above are deleted.
			if(pictureFileKey == null){
				if(insertCategory){
					getImageLibraryDao().deleteCategories(newCreatedCategories);
				}
				return null;
			}

			if(imageModel != null){
				// The strategy is parsed only when an image with the same name already exists in
				// the leaf category.
				ExportThemeVO.StrategyType strategyEnum = ExportThemeVO.StrategyType
						.valueOf(sourceStrategy);
				// Under ignore, nothing is saved and imageFileName stays null, so the method
				// returns null after removing the empty categories it created.
				if(ExportThemeVO.StrategyType.ignore == strategyEnum){
					// 忽略就不导图片了，需要删除已经创建的空目录
					if(insertCategory){
						insertCategory = false;
						getImageLibraryDao().deleteCategories(newCreatedCategories);
					}

				}else if(ExportThemeVO.StrategyType.rename == strategyEnum){
					if(isGallery){
						// 画廊模式的图片不能重命名，忽略
						if(insertCategory){
							insertCategory = false;
							getImageLibraryDao().deleteCategories(newCreatedCategories);
						}
					}else{
						// The existing image is kept, and another record with a freshly generated
						// id is saved in the same category.
						String fId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
						try {
							imageFileName = saveImage(successImportFiles, categoryId, pictureFileKey, imageName, fId);
							importedRefToIdMap.put(importedFullPath, imageFileName);
						} catch (ImageTypeException e) {
							return null;
						}
					}
				}else if(ExportThemeVO.StrategyType.overwrite == strategyEnum){
					// 先检查有没有导入过这个图片
					String presetRefToId = importedRefToIdMap.get(importedFullPath);
					if(StringUtils.isNotEmpty(presetRefToId)){
						return presetRefToId;
					}
					String imageId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
					String oldFileName = null;
					// imageModel is non-null in this branch, so the generated id is replaced by
					// the existing id. The old image and thumbnail files and the row are deleted,
					// and the new image is saved under the same id.
					if(imageModel != null){
						imageId = imageModel.getId();
						oldFileName = imageModel.getImageFileName();
						getImageLibraryDomain().deleteImageFile(imageModel.getImageFileName(), isPublic);
						getImageLibraryDomain().deleteImageFile(imageModel.getThumbnailFileName(), isPublic);
						getImageLibraryDao().deleteImage(imageId);
					}
					try {
						imageFileName = saveImage(successImportFiles, categoryId, pictureFileKey, imageName, imageId);
						importedRefToIdMap.put(importedFullPath, imageFileName);
					} catch (ImageTypeException e) {
						// Unlike the other branches, a rejected type is rethrown here, after the
						// old row and files were already deleted, so the caller's transaction
						// decides the outcome.
						throw e;
					}
					// Every reference to the old file name is repointed to the new one, across
					// publish refs, dashboard refs, email timing-push refs and robot timing-push
					// refs. Public images are looked up for all users; other images only for the
					// current user.
					if(oldFileName != null){
						// 替换掉所有使用这个图片的引用
						List<ReferenceMap> oldFileNamePublishRef = null;
						if(isPublic){
							oldFileNamePublishRef = getDashboardPublishDao().loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name());
						}else{
							oldFileNamePublishRef = getDashboardPublishDao().loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
						}
						int publishRefCount = oldFileNamePublishRef.size();
						for(int j = 0;j < publishRefCount; j++){
							ReferenceMap ref = oldFileNamePublishRef.get(j);
							getDashboardPublishDao().updateRefToIdByRefId(ref.get("id"), imageFileName);
						}
						List<ReferenceMap> oldFileNameRef = null;
						if(isPublic){
							oldFileNameRef = getDashboardDao().loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name());
						}else{
							oldFileNameRef = getDashboardDao().loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
						}
						int refCount = oldFileNameRef.size();
						for(int j = 0;j < refCount; j++){
							ReferenceMap ref = oldFileNameRef.get(j);
							getDashboardDao().updateRefToIdByRefId(ref.get("id"), imageFileName);
						}
						List<ReferenceMap> oldFileNameEmailTimingPushRef = null;
						if(isPublic){
							oldFileNameEmailTimingPushRef = getDsbTimingPushDao().loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name());
						}else{
							oldFileNameEmailTimingPushRef = getDsbTimingPushDao().loadRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
						}
						int emailPushRefCount = oldFileNameEmailTimingPushRef.size();
						for(int j = 0;j < emailPushRefCount; j++){
							ReferenceMap ref = oldFileNameEmailTimingPushRef.get(j);
							getDsbTimingPushDao().updateRefToIdByRefId(ref.get("id"), imageFileName);
						}
						List<ReferenceMap> oldFileNameRobotTimingPushRef = null;

						if(isPublic){
							oldFileNameRobotTimingPushRef = getDsbTimingPushDao().loadRobotPushRefListByRefToId(oldFileName, RefTypeEnum.picture.name());
						}else{
							oldFileNameRobotTimingPushRef = getDsbTimingPushDao().loadRobotPushRefListByRefToId(oldFileName, RefTypeEnum.picture.name(), userId);
						}
						int robotPushRefCount = oldFileNameRobotTimingPushRef.size();
						for(int j = 0;j < robotPushRefCount; j++){
							ReferenceMap ref = oldFileNameRobotTimingPushRef.get(j);
							getDsbTimingPushDao().updateRefToIdByRefId(ref.get("id"), imageFileName);
						}
					}
				}
			}else{
				// No same-named image exists in the leaf category, so the picture is saved under a
				// new id whatever the strategy.
				String fId = dbExcuter.genStringId("T_QING_IMGLIB_IMG_INFO");
				try {
					imageFileName = saveImage(successImportFiles, categoryId, pictureFileKey, imageName, fId);
					importedRefToIdMap.put(importedFullPath, imageFileName);
				} catch (ImageTypeException e) {
					return null;
				}
			}

		}

		// Null when no picture matched, when the ignore strategy applied, or when a gallery
		// picture met the rename strategy.
		return imageFileName;
	}

	/**
	 * Builds the image model with the temp-file key as its file name, creates the thumbnail file
	 * (name suffixed "_thumbnail") and the image file under the same id, and saves the info in the
	 * caller's transaction.
	 */
	private String saveImage(List<IQingFile> successImportFile,
			String categoryId, String pictureFileKey, String imageName,
			String imageId) throws ImageTypeException,
			ImageFileSizeLimitException, AbstractQingIntegratedException,
			SQLException, IOException {
		String userId = qingContext.getUserId();
		ImageModel imageModel = new ImageModel();

		imageModel.setId(imageId);
		imageModel.setCategoryId(categoryId);
		imageModel.setUserId(userId);
		imageModel.setImageName(imageName);
		imageModel.setImageFileName(pictureFileKey);

		IQingFile thumbnailFile = getImageLibraryDomain().createImageFile(imageName + "_thumbnail", imageId, true);
		IQingFile imageFile = getImageLibraryDomain().createImageFile(imageName, imageId, false);

		// The created files are added to the shared success list before the info is saved, so they
		// are tracked even if the save throws.
		successImportFile.add(thumbnailFile);
		successImportFile.add(imageFile);

		getImageLibraryDomain().saveImageInfoWithNoTX(imageModel, thumbnailFile, imageFile);
		// The file name is read back from the model after the save, and this value is what callers
		// store in importedRefToIdMap.
		return imageModel.getImageFileName();
	}
}
