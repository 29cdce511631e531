/*
 * Imports bundled preset resources (maps, fonts and theme or publish packages) into the preset
 * user's space for the current account. The import runs at most once per account in this JVM.
 * importFiles guards the work with a shared set of finished account ids and a per-account lock.
 * doImportFiles then switches the context user to the preset user and runs maps, fonts and
 * packages in that order, restoring the user afterwards. Each kind reads config XML per resource
 * directory, compares each listed file's version with the versions PresetManageDao stores for that
 * directory, imports unseen or newer files and records the new version. Failures in one directory
 * or file are logged so the rest still run.
 */
package com.dornemex.bos.qing.preset.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.domain.AbstractDomain;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.stream.QingEncryptedStreamUtil;
import com.dornemex.bos.qing.fontlibrary.domain.FontLibDomain;
import com.dornemex.bos.qing.imagelibrary.domain.QingImageLibraryDomain;
import com.dornemex.bos.qing.imagelibrary.domian.PictureImExportDomain;
import com.dornemex.bos.qing.imexport.importer.pkg.domain.ImportPKGDomain;
import com.dornemex.bos.qing.manage.domain.AbstractThemeManageDomain;
import com.dornemex.bos.qing.manage.domain.ThemeDomain;
import com.dornemex.bos.qing.manage.domain.ThemeGroupDomain;
import com.dornemex.bos.qing.manage.domain.impl.ThemeMangeDomainFactory;
import com.dornemex.bos.qing.manage.exception.ThemeGroupNotEmptyException;
import com.dornemex.bos.qing.manage.exception.ThemeManagementException;
import com.dornemex.bos.qing.manage.imexport.domain.ImExportDomain;
import com.dornemex.bos.qing.manage.imexport.model.vo.ExportThemeVO;
import com.dornemex.bos.qing.manage.model.ThemeGroupVO;
import com.dornemex.bos.qing.manage.model.ThemeVO;
import com.dornemex.bos.qing.map.domain.MapManageDomain;
import com.dornemex.bos.qing.map.exception.MapException;
import com.dornemex.bos.qing.map.imexport.MapImExportDomain;
import com.dornemex.bos.qing.map.imexport.exception.ImExportException;
import com.dornemex.bos.qing.preset.dao.PresetManageDao;
import com.dornemex.bos.qing.preset.strategy.IQingPresetStrategy;
import com.dornemex.bos.qing.publish.domain.AbstractPublishManageDomain;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.target.analysiscenter.domain.AnalysisCenterManageDomain;
import com.dornemex.bos.qing.publish.target.card.domain.AbstractCardManageDomain;
import com.dornemex.bos.qing.publish.target.card.domain.CardRuntimeDomain;
import com.dornemex.bos.qing.publish.target.card.exception.CardException;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.PresetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Collaborating domains are built lazily on first use and share this instance's qingContext,
 * dbExcuter and, where passed, tx and scheduleEngine; a cached collaborator keeps the values these
 * fields had when it was created.
 */
public class PresetManageDomain extends AbstractPresetManageDomain {
	/**
	 * The account id is appended to this prefix, so accounts lock independently and two accounts
	 * can import at the same time.
	 */
	public static final String PRESET_IMPORT_LOCK_KEY = "qing_preset_import_lock_";
	/**
	 * Static and synchronized, so every instance and thread sees the same accounts; an account is
	 * added only after doImportFiles returns without throwing, so a failed import is attempted
	 * again on the next call.
	 */
	private static final Set<String> IS_IMPORTED_ACCOUNTIDS = Collections.synchronizedSet(new HashSet<String>());
	private ImExportDomain exportDomain;
	private ThemeDomain themeDomain;
	private ThemeGroupDomain themeGroupDomain;
	private QingImageLibraryDomain imageLibraryDomain;
	private PictureImExportDomain pictureImExportDomain;
	private FontLibDomain fontLibDomain;
	private AnalysisCenterManageDomain analysisCenterDomain;
	private MapImExportDomain mapImExportDomain;
	private ImportPKGDomain importPKGDomain;
	private MapManageDomain mapManageDomain;
	private CardRuntimeDomain cardRuntimeDomain;
	private PresetManageDao presetManageDao;
	
	/**
	 * Filled by deleteItem while revoke items are processed and read once by cleanGroupName after
	 * every package directory has been handled, so a group emptied by several revokes is checked
	 * only once.
	 */
	private final Set<String> deleteGroupNames = new HashSet<String>();
	
	private ThemeDomain getThemeDomain() {
		if(themeDomain == null) {
			themeDomain = new ThemeDomain(qingContext,dbExcuter);
		}
		return themeDomain;
	}
	
	public PresetManageDao getPresetManageDao() {
		if (presetManageDao == null) {
			presetManageDao = new PresetManageDao(dbExcuter);
		}
		return presetManageDao;
	}
	
	private QingImageLibraryDomain getImageLibraryDomain() {
		if(imageLibraryDomain == null) {
			imageLibraryDomain = new QingImageLibraryDomain();
			imageLibraryDomain.setDbExcuter(dbExcuter);
			imageLibraryDomain.setQingContext(qingContext);
			imageLibraryDomain.setTx(tx);
		}
		return imageLibraryDomain;
	}
	
	private FontLibDomain getFontLibDomain() {
		if (fontLibDomain == null) {
			// A tool must have been registered through PresetFontLibFactory.register before the
			// first font operation, since its prefix path is passed into the font domain.
			AbstractFontLibIntegratedTool tool = PresetFontLibFactory.getTool();
			fontLibDomain = new FontLibDomain(qingContext, dbExcuter, tx, tool.getPrefixPath());
		}
		return fontLibDomain;
	}
	
	
	
	private PictureImExportDomain getPictureImExportDomain() {
		if (pictureImExportDomain == null) {
			pictureImExportDomain = new PictureImExportDomain(qingContext, tx, dbExcuter);
		}
		return pictureImExportDomain;
	}
	
	private ThemeGroupDomain getThemeGroupDomain() {
		if(themeGroupDomain == null) {
			themeGroupDomain = new ThemeGroupDomain();
			themeGroupDomain.setDbExcuter(dbExcuter);
			themeGroupDomain.setQingContext(qingContext);
			themeGroupDomain.setTx(tx);
		}
		return themeGroupDomain;
	}
	
	private ImExportDomain getExportDomain() {
		if (exportDomain == null) {
			exportDomain = new ImExportDomain();
			exportDomain.setTx(tx);
			exportDomain.setDbExcuter(dbExcuter);
			exportDomain.setQingContext(qingContext);
		}
		return exportDomain;
	}
	
	private MapImExportDomain getMapImExportDomain() {
		if (mapImExportDomain == null) {
			mapImExportDomain = new MapImExportDomain();
			mapImExportDomain.setDbExcuter(dbExcuter);
			mapImExportDomain.setQingContext(qingContext);
			mapImExportDomain.setTx(tx);
		}
		return mapImExportDomain;
	}
	
	private ImportPKGDomain getImportPKGDomain() {
		if (importPKGDomain == null) {
			importPKGDomain = new ImportPKGDomain();
			importPKGDomain.setDbExcuter(dbExcuter);
			importPKGDomain.setQingContext(qingContext);
			importPKGDomain.setScheduleEngine(scheduleEngine);
			importPKGDomain.setTx(tx);
		}
		return importPKGDomain;
	}
	
	private MapManageDomain getMapManageDomin() {
		if (mapManageDomain == null) {
			mapManageDomain = new MapManageDomain();
			mapManageDomain.setDbExcuter(dbExcuter);
			mapManageDomain.setQingContext(qingContext);
			mapManageDomain.setTx(tx);
		}
		return mapManageDomain;
	}
	
	private CardRuntimeDomain getCardRuntimeDomain() {
		if (cardRuntimeDomain == null) {
			cardRuntimeDomain = new CardRuntimeDomain(qingContext, tx, dbExcuter);
		}
		return cardRuntimeDomain;
	}
	
	protected AnalysisCenterManageDomain getAnalysisCenterManageDomain() {
		if (analysisCenterDomain == null) {
			analysisCenterDomain = new AnalysisCenterManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		return analysisCenterDomain;
	}
	
	private AbstractCardManageDomain abstractCardManageDomain;
	
	/**
	 * Anonymous subclass whose hooks return null; in this class it is only used to look up publish
	 * ids in deleteEmbeddedItem.
	 */
	private AbstractCardManageDomain getAbstractCardManageDomain() {
		if (abstractCardManageDomain == null) {
			abstractCardManageDomain = new AbstractCardManageDomain(qingContext, tx, dbExcuter, scheduleEngine) {
				
				@Override
				protected String getUserName(String userId) {
					return null;
				}
				
				@Override
				protected AbstractDomain.IDataSourceCreator getDataSourceCreator(String dbType) {
					return null;
				}
			};
		}
		return abstractCardManageDomain;
	}
	
	private AbstractPublishManageDomain abstractPublishManageDomain;
	
	/**
	 * Empty anonymous subclass, needed because the type is abstract; here it only serves
	 * deletePublishInfo.
	 */
	private AbstractPublishManageDomain getAbstractPublishManageDomain() {
		if (abstractPublishManageDomain == null) {
			abstractPublishManageDomain = new AbstractPublishManageDomain(qingContext, tx, dbExcuter, scheduleEngine) {
			};
		}
		return abstractPublishManageDomain;
	}
	
	/**
	 * Entry point, called per request context; returns at once when this JVM has already imported
	 * the current account.
	 */
	public void importFiles() throws SQLException, IOException, AbstractQingException, InterruptedException {
		String accountId = qingContext.getAccountId();
		// Unlocked fast path; the check is repeated under the lock because another thread may
		// finish between this test and acquiring the lock.
		if (IS_IMPORTED_ACCOUNTIDS.contains(accountId)) {
			return ;
		}
		ILock presetLock = LockFactory.createLock(PRESET_IMPORT_LOCK_KEY + accountId);
		boolean isLock = false;
		
		boolean hasPublishedMsg = false;
		try {
			// The first attempt does not wait; while the lock stays busy the loop retries with a
			// wait argument of 10000 and publishes the presetting message only once, so the user
			// is told a preset is running rather than getting one message per retry.
			isLock = presetLock.tryLock();
			while (!isLock) {
				if (!hasPublishedMsg) {
					PresetUtil.publishPresettingMsg(qingContext.getUserId());
					hasPublishedMsg = true;
				}
				isLock = presetLock.tryLock(10000);
			}
			// Covers a caller that waited on the lock while the holder completed the same account;
			// without it the whole import would run twice.
			if (IS_IMPORTED_ACCOUNTIDS.contains(accountId)) {// 如果并发的话
				return ;
			}
			doImportFiles();
			IS_IMPORTED_ACCOUNTIDS.add(accountId);
		} finally {
			// Unlock and tag removal run even when the import throws, so the next caller is not
			// blocked and the user's presetting tag does not linger.
			presetLock.unlock();
			PresetUtil.removePresetTag(qingContext.getUserId());
		}
	}

	private void doImportFiles() throws SQLException, IOException, AbstractQingException {
		String presetUserId = IntegratedHelper.getPresetUserId();
		// The caller's user id is saved because the collaborators read the user from the shared
		// qingContext, and every import must be owned by the preset user.
		String originalUserId = qingContext.getUserId();
		qingContext.setUserId(presetUserId);
		try {
			// Maps and fonts catch and log their own errors, so only presetPkg can throw out of
			// this block; the finally still restores the original user.
			presetMap();
			presetFont();
			presetPkg(presetUserId);
		} finally {
			qingContext.setUserId(originalUserId);
		}
	}
	
	/**
	 * Embedded directories are processed before subject directories, and each directory is
	 * isolated by its own try so one bad config does not stop the rest.
	 */
	private void presetPkg(String presetUserId) throws SQLException, IOException, AbstractQingException {
		IQingPresetStrategy presetResourceStrategy = getPresetResourceStrategyImpl();
		Set<String> embeddedDirectors = presetResourceStrategy.getBizPkgDirectorys(presetResourceStrategy.getEmbeddedPath());
		for (String directoryName : embeddedDirectors) {// 预置内嵌主题
			try {
				parseConfig(directoryName, "embedded");
			} catch (Exception e) {
				//出现异常则不影响后续操作
				LogUtil.error("preset error parseConfig error, directoryName:" + directoryName, e);
			}
		}
		
		Set<String> pkgDirectorys = presetResourceStrategy.getBizPkgDirectorys(presetResourceStrategy.getPath());
		for (String directoryName : pkgDirectorys) {
			try {
				parseConfig(directoryName, "subject");
			} catch (Exception e) {
				//出现异常则不影响后续操作
				LogUtil.error("preset error parseConfig error, directoryName:" + directoryName, e);
			}
		}

		// Cleanup runs only after every directory: theme groups emptied by revokes are removed
		// first, then unreferenced preset images and empty analysis-center, card and map groups
		// owned by the preset user.
		cleanGroupName(deleteGroupNames);
		//清除无引用的预置的图片
		getImageLibraryDomain().deleteNoRefImage(presetUserId);
		
		//清除现在没有引用的预置主题 预置的文件夹
		getAnalysisCenterManageDomain().deleteEmptyCenterGroupByUserId(presetUserId);
		// 清除现在没有引用的预置分析页 预置的卡片文件夹
		getCardRuntimeDomain().cleanEmptyGroupByUserId(presetUserId);
		// 清除预置的地图文件夹
		getMapManageDomin().cleanEmptyGroupByUserId(presetUserId);
	}
	
	/**
	 * Returns false without importing when the path matches more than one packaged resource; any
	 * other failure, including Errors, is rethrown wrapped in ThemeManagementException.
	 */
	public boolean importPkg(String directoryName, String fileName, String type) throws AbstractQingException  {
		try {
			String filePath =directoryName + fileName;
			IQingPresetStrategy presetResourceStrategy = getPresetResourceStrategyImpl();
			List<URL> urls = presetResourceStrategy.getJarUrls(filePath);
			// More than one URL means the same relative path exists in several jars, and choosing
			// one would be arbitrary, so the file is skipped.
			if(urls.size() > 1) {
				LogUtil.error("duplicate pkg fileName: " + filePath);
				return false;
			}
			URL url = urls.get(0);
			InputStream in = null;
			InputStream tempIn = null;
			try {
				in = url.openStream();
				if(in != null) {
					// The resource is copied to a temporary upload file so it can be read twice:
					// once here to peek at the first zip entry and again by the import domain,
					// which opens it by name.
					IQingFile qingZipFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
					qingZipFile.write(new CopyWriteCall(in, false), true);	
					tempIn = qingZipFile.getInputStream();
					ZipInputStream zis = QingEncryptedStreamUtil.createZipInputStream(tempIn);
					ZipEntry zipEntry = zis.getNextEntry();
					// Only the first entry is needed to choose the format, so the peek stream is
					// closed at once; it is closed again in finally, which CloseUtil is relied on
					// to tolerate.
					CloseUtil.close(tempIn);
					// A first entry named package-meta.xml marks the package format; any other
					// archive is handed to the theme import path.
					if (zipEntry != null && zipEntry.getName().equals("package-meta.xml")) {
						importPKGDomain = getImportPKGDomain();
						// The collector receives every old-to-new publish id pair during the
						// import, and update() runs only after the import returns, so remapped
						// card ids are applied once the new publish records exist.
						CardIdCollectAndUpdater publishCollector = PresetCardIdUpdaterFactory.getImpl();
						importPKGDomain.registerPublishInfoCollector(publishCollector);
						// The type passed down from presetPkg picks the path: embedded packages
						// import bill publish data, others import themes selectively; both use the
						// overwrite strategy so an updated preset replaces the earlier copy.
						if (type.equals("embedded")) {
							importPKGDomain.importBillPublish(qingZipFile.getName(), ExportThemeVO.StrategyType.overwrite.toPersistance());
						} else {
							importPKGDomain.importSelected(qingZipFile.getName(), null, ExportThemeVO.StrategyType.overwrite.toPersistance(), true, null, null);
						}
						publishCollector.update();
					} else {
						getExportDomain().importSelectedTheme(qingZipFile, null, ExportThemeVO.StrategyType.overwrite.toPersistance(), true, null);
					}
				}
			} finally {
				CloseUtil.close(in);
				CloseUtil.close(tempIn);
			}
			return true;
		} catch (Exception e) {
			throw new ThemeManagementException(e);
		} catch (Throwable e) {
			throw new ThemeManagementException(e);
		}
		
	}
	
	/**
	 * Reads the revoke child of a config node; each revokeItem deletes one preset theme (subject)
	 * or one published card (embedded), and any other item type is ignored.
	 */
	public void revokeItems(IXmlElement revokeNode, String itemType) throws SQLException, AbstractQingException {
		IXmlElement revoke = revokeNode.getChild("revoke");
		if (revoke != null) {
			List<IXmlElement>  elementList = revoke.searchChildren("revokeItem");
			Iterator<IXmlElement> revokeItemIt = elementList.iterator();
			if (itemType.equals("subject")) {
				while (revokeItemIt.hasNext()) {
					IXmlElement revokeItem = revokeItemIt.next();
					String groupName = revokeItem.getAttribute("groupName");
					String name = revokeItem.getAttribute("name");
					String type = revokeItem.getAttribute("type");
					deleteItem(groupName, name, type);
				}
			} else if (itemType.equals("embedded")) {
				while (revokeItemIt.hasNext()) {
					IXmlElement revokeItem = revokeItemIt.next();
					String groupName = revokeItem.getAttribute("groupName");
					String cardName = revokeItem.getAttribute("cardName");
					// A missing or non-numeric publishTargetType attribute makes Integer.parseInt
					// throw NumberFormatException, which is not caught here and ends the loop.
					int publishTargetType = Integer.parseInt(revokeItem.getAttribute("publishTargetType"));
					try {
						deleteEmbeddedItem(groupName, cardName, publishTargetType);
					} catch (CardException e) {
						//若查不到id，则直接跳过
						LogUtil.warn("Failed to get id for this publish information!");
					} catch (PublishException e) {
						//删卡片失败，直接跳过
						LogUtil.warn("Failed to delete the card when presetting!");
					}
				}
			}
		}
	}

	/**
	 * Looks up the publish id under the preset user; a null or empty id means nothing is published
	 * under that name, so nothing is deleted.
	 */
	private void deleteEmbeddedItem(String groupName, String cardName, int publishTargetType) throws AbstractQingIntegratedException, SQLException, PublishException {
		String presetUserId = IntegratedHelper.getPresetUserId();
		String publishId = getAbstractCardManageDomain().loadPublishId(groupName, presetUserId, cardName, publishTargetType);
		if (publishId != null && !publishId.equals("")) {
			getAbstractPublishManageDomain().deletePublishInfo(publishId);
		}
	}

	/**
	 * A missing theme is a no-op; when one is found its group name is recorded for cleanGroupName
	 * even if the factory returns no manager for the theme type and nothing is deleted.
	 */
	private void deleteItem(String groupName, String themeName, String themeType) throws AbstractQingIntegratedException, SQLException, ThemeManagementException {
		String presetUserId = IntegratedHelper.getPresetUserId();
		ThemeVO theme = getThemeDomain().loadThemeByNameAndGroupNameAndType(presetUserId, groupName, themeName, themeType);
		if (theme != null) {
			AbstractThemeManageDomain themeManageDomain = ThemeMangeDomainFactory.create(themeType,qingContext, tx, dbExcuter, scheduleEngine);
			if(themeManageDomain != null) {
				themeManageDomain.deleteTheme(presetUserId, theme.getThemeID(), true);
			}
			deleteGroupNames.add(groupName);
		}
	}
	
	/**
	 * Each recorded group is looked up under the preset user and deleted; groups that still hold
	 * themes raise ThemeGroupNotEmptyException and are kept.
	 */
	private void cleanGroupName(Set<String> deleteGroupNames) throws AbstractQingIntegratedException, SQLException, ThemeManagementException { 
		String presetUserId = IntegratedHelper.getPresetUserId();
		if (deleteGroupNames != null && !deleteGroupNames.isEmpty()) {
			for (String groupName : deleteGroupNames) {
				ThemeGroupVO themeGroupVO = getThemeGroupDomain().loadThemeGroupByGroupName(presetUserId, groupName);
				if (themeGroupVO != null) {
					try {
						getThemeGroupDomain().deleteThemeGroup(presetUserId, themeGroupVO.getThemeGroupID());
					} catch (ThemeGroupNotEmptyException e) {
						continue;
					}
				}
			}
		}
	}
	
	/**
	 * If the map directory list cannot be read, the empty set stays in place, so no map is
	 * imported and fonts and packages still run.
	 */
	private void presetMap() {
		IQingPresetStrategy presetStrategy = getPresetResourceStrategyImpl();
		Set<String> pkgDirectorys = new HashSet<String>();
		try {
			pkgDirectorys = presetStrategy.getPkgDirectorys(presetStrategy.getMapPath());
		} catch (Exception e) {
			LogUtil.error("get map pkgDirectorys error:", e);
		}
		for (String directoryName : pkgDirectorys) {
			try {
				parseMapConfig(directoryName);
			} catch (Exception e) {
				//不影响后续预置
				LogUtil.error("parse map config error, directoryName:" + directoryName, e);
			}
		}
	}
	
	/**
	 * The whole config is validated before any entry is imported, so a single malformed entry
	 * stops the directory before anything from it is imported.
	 */
	private void parseMapConfig(String directoryName) throws XmlParsingException, IOException, SQLException, AbstractQingException {
		List<IXmlElement> configRoots = loadConfigXml(directoryName);
		if (!configRoots.isEmpty()) {
			checkCommonConfigXml(configRoots);
			parseMapConfigXml(directoryName, configRoots);
		}
	}

	/**
	 * Every child of every root must have a non-blank fileName and version; for example an entry
	 * with version "  " throws RuntimeException, which the caller logs.
	 */
	private void checkCommonConfigXml(List<IXmlElement> configRoots) {
		for (IXmlElement configRoot : configRoots) {
			List<IXmlElement> children = configRoot.getChildren();
			for (IXmlElement packageNode : children) {
				String fileName = packageNode.getAttribute("fileName");
				String versionStr = packageNode.getAttribute("version");
				if (fileName == null || "".equals(fileName.trim()) || (versionStr == null || "".equals(versionStr.trim()))) {
					throw new RuntimeException("config xml info error");
				} 
			}
		}
	}

	private void parseMapConfigXml(String directoryName, List<IXmlElement> configRoots)
			throws SQLException, IOException, AbstractQingException, XmlParsingException {
		// Stored versions are loaded once per directory and kept current in memory, so a file
		// listed twice with the same version in one directory is imported only once.
		Map<String, Long> dbVersionMap = getPresetManageDao().getVersions(getPureDirectoryName(directoryName));
		for (IXmlElement configRoot : configRoots) {
			List<IXmlElement> children = configRoot.getChildren();
			for (IXmlElement childNode : children) {
				handleMapPkgFile(directoryName, dbVersionMap, childNode);			
			}
		}
	}

	private void handleMapPkgFile(String directoryName, Map<String, Long> dbVersionMap,
			IXmlElement childNode)
			throws IOException, ImExportException, MapException, AbstractQingIntegratedException, ModelParseException,
			XmlParsingException, SQLException {
		String fileName = childNode.getAttribute("fileName");
		String versionStr = childNode.getAttribute("version");
		long version = Long.parseLong(versionStr);
		// Stored 3 and listed 4 imports; stored 4 and listed 4 skips; no stored row imports. The
		// version comes from Long.parseLong, so a non-numeric value throws before any import.
		if (!dbVersionMap.containsKey(fileName) || dbVersionMap.get(fileName) < version) {
			PresetUtil.publishPresettingMsg(QingContext.getCurrent().getUserId());
			if (importMapPkg(directoryName, fileName)) {
				// The version is saved only when importMapPkg returns true, so a skipped duplicate
				// path stays unrecorded and is tried again next time.
				updateVersion(directoryName, dbVersionMap, fileName, version);
				dbVersionMap.put(fileName, version);
			}
		}
	}

	/**
	 * Copies the single matching resource to a temporary file unless one already exists at that
	 * location, then hands it to the map import for presets.
	 */
	private boolean importMapPkg(String directoryName, String fileName)
			throws IOException, ImExportException, MapException, AbstractQingIntegratedException, ModelParseException,
			XmlParsingException, SQLException {
		String filePath = directoryName + fileName;
		IQingPresetStrategy presetResourceStrategy = getPresetResourceStrategyImpl();
		List<URL> urls = presetResourceStrategy.getJarUrls(filePath);
		if(urls.size() > 1) {
			LogUtil.error("duplicate mapPkg fileName: " + filePath);
			return false;
		}
		URL url = urls.get(0);
		InputStream in = null;
		try {
			in = url.openStream();
			if(in != null) {
				IQingFile qingZipFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
				if (!qingZipFile.exists()) {
					qingZipFile.write(new CopyWriteCall(in, false), true);
				}
				getMapImExportDomain().doImportForPreset(qingZipFile);
			}
		} finally {
			CloseUtil.close(in);
		}
		return true;
	}
	
	/**
	 * Unlike maps, parseFontConfig catches its own exceptions, so the loop needs no try of its
	 * own.
	 */
	private void presetFont() {
		IQingPresetStrategy presetStrategy = getPresetResourceStrategyImpl();
		Set<String> directories = new HashSet<String>();
		try {
			directories =  presetStrategy.getPkgDirectorys(presetStrategy.getFontPath());
		} catch (Exception e) {
			LogUtil.error("get font pkg directories error:", e);
		}
		
		for (String directory : directories) {
			parseFontConfig(directory);
		}
	}
	
	private void parseFontConfig(String directory) {
		try {
			List<IXmlElement> configRoots = loadConfigXml(directory);
			if(configRoots.size() > 0) {
				checkCommonConfigXml(configRoots);
				parseFontConfigXml(directory,configRoots);
			}
		}catch(Exception e){
			LogUtil.error("parse font config error, directoryName:"+directory,e);
		}
	}

	/**
	 * Versions are loaded once per directory and shared by every config root, so removals and
	 * updates from all roots act on the same map.
	 */
	private void parseFontConfigXml(String directoryName, List<IXmlElement> configRoots) throws Exception {
		Map<String,Long> oldConfigXmlMap = getPresetManageDao().getVersions(getPureDirectoryName(directoryName));
		for(IXmlElement configRoot : configRoots) {
			List<IXmlElement> packagesNode = configRoot.getChildren();
			processPackagesNode(packagesNode,oldConfigXmlMap,directoryName);
		}
	}

	/**
	 * Entries whose file is no longer packaged have their revoked fonts removed, entries still
	 * packaged are imported when newer, and stored versions for files not processed successfully
	 * in this pass are deleted.
	 */
	private void processPackagesNode(List<IXmlElement> packagesNode, Map<String, Long> oldConfigXmlMap,
			String directoryName) throws Exception {
		List<IXmlElement> toDeleteNodes = new ArrayList<IXmlElement>(16);
		List<IXmlElement> otherNodes = new ArrayList<IXmlElement>(16);
		isolateRemoveAndOtherElement(packagesNode,toDeleteNodes,otherNodes,directoryName);
		List<String> currentFileNames = new ArrayList<String>(16);
		processDeleteNodes(toDeleteNodes);
		processOtherNodes(otherNodes,oldConfigXmlMap,directoryName,currentFileNames);
		removeVersion(currentFileNames,oldConfigXmlMap,directoryName);
	}
	
	/**
	 * Sorting depends only on whether the packaged file exists, not on its version.
	 */
	private void isolateRemoveAndOtherElement(List<IXmlElement> packagesNode, List<IXmlElement> toDeleteNodes,
			List<IXmlElement> otherNodes, String directoryName) throws IOException {
		for(IXmlElement packageNode : packagesNode) {
			String fileName = packageNode.getAttribute("fileName");
			if(isImportFileExist(directoryName,fileName)) {
				otherNodes.add(packageNode);
			}else {
				toDeleteNodes.add(packageNode);
			}
		}
	}
	

	
	/**
	 * Collects the number attribute of every revoke child of removed packages and removes them in
	 * one batch call, made even when the list is empty.
	 */
	private void processDeleteNodes(List<IXmlElement> toDeleteNodes) throws Exception {
		List<String> fontCodes = new ArrayList<String>(16);
		for(IXmlElement packageNoe :toDeleteNodes) {
			IXmlElement revokeNode = packageNoe.getChild("revoke");
			if (revokeNode == null) {
				continue;
			}
			List<IXmlElement> revokeItems = revokeNode.getChildren();
			for(IXmlElement revokeItem : revokeItems) {
				String code = revokeItem.getAttribute("number");
				fontCodes.add(code);
			}
		}
		getFontLibDomain().batchRemovePresetFonts(fontCodes);
	}
	
	/**
	 * Each entry has its own try, so one bad font package does not stop the others; a failing
	 * entry is not added to fileNames and its stored version is therefore deleted by
	 * removeVersion.
	 */
	private void processOtherNodes(List<IXmlElement> otherNodes, Map<String, Long> oldConfigXmlMap, String directoryName,
			List<String> fileNames) {
		for(IXmlElement packageNode : otherNodes) {
			String fileName = "";
			try {
				fileName = packageNode.getAttribute("fileName");
				String versionString = packageNode.getAttribute("version");
				// Parsed as int and widened to long, so fonts accept only values in int range,
				// while maps and pictures use Long.parseLong.
				long version = Integer.parseInt(versionString);
				if (!oldConfigXmlMap.containsKey(fileName) || oldConfigXmlMap.get(fileName) < version) {
					PresetUtil.publishPresettingMsg(QingContext.getCurrent().getUserId());
					presetFonts(directoryName,fileName);
					updateVersion(directoryName,oldConfigXmlMap,fileName,version);
					oldConfigXmlMap.put(fileName, version);
				}
				fileNames.add(fileName);
			}catch(Exception e) {
				LogUtil.error("preset fonts error, presetFilePath:" + directoryName + fileName, e);
			}
		}
	}
	
	/**
	 * Stored {a.zip:2, b.zip:1} with current [a.zip] leaves b.zip, so dao.remove is called for
	 * b.zip with version 1; the in-memory map is modified in place.
	 */
	private void removeVersion(List<String> currentFileNames, Map<String, Long> oldConfigXmlMap, String directoryName)
			throws AbstractQingIntegratedException, SQLException {
		for(String fileName : currentFileNames) {
			oldConfigXmlMap.remove(fileName);
		}
		PresetManageDao dao = getPresetManageDao();
		for(Map.Entry<String, Long> entry : oldConfigXmlMap.entrySet()) {
			dao.remove(getPureDirectoryName(directoryName), entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Existence is judged by at least one matching resource URL; duplicates still count as
	 * existing.
	 */
	private boolean isImportFileExist(String directory, String fileName) throws IOException {
		IQingPresetStrategy presetResourceStrategy = getPresetResourceStrategyImpl();
		List<URL> urls = presetResourceStrategy.getJarUrls(directory + fileName);
		return urls.size() > 0;
	}
	
	
	/**
	 * Takes the first matching URL; unlike the map and picture imports this method has no
	 * duplicate check.
	 */
	private void presetFonts(String directory, String fileName) throws Exception {
		IQingPresetStrategy presetResourceStrategy = getPresetResourceStrategyImpl();
		List<URL> urls = presetResourceStrategy.getJarUrls(directory + fileName);
		URL url = urls.get(0);
		InputStream in = null;
		try {
			in = url.openStream();
			if(in != null) {
				IQingFile qingFontZipFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
				if(!qingFontZipFile.exists()) {
					qingFontZipFile.write(new CopyWriteCall(in, true), true);
				}
				getFontLibDomain().presetFonts(qingFontZipFile);
			}
		}finally {
			CloseUtil.close(in);
		}
	}
	
	
	/** 预置图片 */
	private void presetPictures() {
		// Same flow as maps for the picture path: list directories, then parse each one in
		// isolation, logging failures.
		IQingPresetStrategy presetStrategy = getPresetResourceStrategyImpl();
		Set<String> pkgDirectorys = new HashSet<String>();
		try {
			pkgDirectorys = presetStrategy.getPkgDirectorys(presetStrategy.getPicturePath());
		} catch (Exception e) {
			LogUtil.error("get map pkgDirectorys error:", e);
		}
		for (String directoryName : pkgDirectorys) {
			try {
				parsePictureConfig(directoryName);
			} catch (Exception e) {
				//不影响后续预置
				LogUtil.error("parse map config error, directoryName:" + directoryName, e);
			}
		}
	}
	
	/**
	 * Validation happens before import, as in parseMapConfig.
	 */
	private void parsePictureConfig(String directoryName) throws IOException, SQLException, AbstractQingException {
		List<IXmlElement> configRoots = loadConfigXml(directoryName);
		if (!configRoots.isEmpty()) {
			checkCommonConfigXml(configRoots);
			parsePictureConfigXml(directoryName, configRoots);
		}
	}
	

	private void parsePictureConfigXml(String directoryName, List<IXmlElement> configRoots)
			throws SQLException, IOException, AbstractQingException {
		// Loaded once per directory and updated in memory after each recorded import, so stored
		// and listed versions are compared as for maps.
		Map<String, Long> dbVersionMap = getPresetManageDao().getVersions(getPureDirectoryName(directoryName));
		for (IXmlElement configRoot : configRoots) {
			List<IXmlElement> children = configRoot.getChildren();
			for (IXmlElement childNode : children) {
				handlePicturePkgFile(directoryName, dbVersionMap, childNode);
			}
		}
	}

	private void handlePicturePkgFile(String directoryName, Map<String, Long> dbVersionMap,
			IXmlElement childNode) throws IOException, AbstractQingIntegratedException, SQLException {
		String fileName = childNode.getAttribute("fileName");
		String versionStr = childNode.getAttribute("version");
		long version = Long.parseLong(versionStr);
		// Stored 2 and listed 3 imports; equal versions skip; a missing stored row imports.
		if (!dbVersionMap.containsKey(fileName) || dbVersionMap.get(fileName) < version) {
			PresetUtil.publishPresettingMsg(QingContext.getCurrent().getUserId());
			if (importPicturePkg(directoryName, fileName)) {
				updateVersion(directoryName, dbVersionMap, fileName, version);
				dbVersionMap.put(fileName, version);
			}
		}
	}

	/**
	 * A path matching several resources returns false, so that file's version is not recorded.
	 */
	private boolean importPicturePkg(String directoryName, String fileName) throws IOException {
		String filePath = directoryName + fileName;
		IQingPresetStrategy presetResourceStrategy = getPresetResourceStrategyImpl();
		List<URL> urls = presetResourceStrategy.getJarUrls(filePath);
		if(urls.size() > 1) {
			LogUtil.error("duplicate picturePkg fileName: " + filePath);
			return false;
		}
		URL url = urls.get(0);
		InputStream in = null;
		try {
			in = url.openStream();
			if(in != null) {
				IQingFile qingZipFile = FileFactory.newTempFile(QingTempFileType.UPLOAD);
				if (!qingZipFile.exists()) {
					qingZipFile.write(new CopyWriteCall(in, false), true);
				}
				getPictureImExportDomain().doImportAtOnceWithoutTx(qingZipFile, 1, true, null);
			}
		} catch (Exception e) {
			LogUtil.error("import preset pictures error");
			return true;
		} finally {
			CloseUtil.close(in);
		}
		return true ;
	}
	
	
	/**
	 * Supplies the path prefix the font domain is built with; registered through
	 * PresetFontLibFactory.
	 */
	public abstract static class AbstractFontLibIntegratedTool {
		public abstract String getPrefixPath();
	}
	
	/**
	 * Single static slot: each register call replaces the previous tool, and getTool returns null
	 * until one is registered.
	 */
	public static class PresetFontLibFactory {
		private static AbstractFontLibIntegratedTool tool;
		
		public static void register(AbstractFontLibIntegratedTool abstractFontLibIntegratedTool) {
			tool = abstractFontLibIntegratedTool;
		}
		
		public static AbstractFontLibIntegratedTool getTool() {
			return tool;
		}
	}
	
	/**
	 * Records old-to-new publish id pairs only for publish target type 5; update is left to
	 * subclasses, and clear empties the map between uses.
	 */
	public static abstract class CardIdCollectAndUpdater implements ImportPKGDomain.IPublishInfoCollector {
		protected Map<String,String> oldAndNewPublishIdMap = new HashMap<String,String>();
		
		@Override
		public void collectPublishInfo(String oldPublishId, PublishPO newPublishPO) {
			 if (newPublishPO.getPublishTargetType() == 5) {
				 oldAndNewPublishIdMap.put(oldPublishId, newPublishPO.getId());
			 }
		}

		@Override
		public void clear() {
			oldAndNewPublishIdMap.clear();
		}
		
		public abstract void update();
	}
	
	/**
	 * Single static slot like PresetFontLibFactory; importPkg registers whatever instance was last
	 * supplied here.
	 */
	public static class PresetCardIdUpdaterFactory {
		private static CardIdCollectAndUpdater updater;
		public static void register(CardIdCollectAndUpdater cardUpdater) {
			updater = cardUpdater;
		}
		
		public static CardIdCollectAndUpdater getImpl() {
			return updater;
		}
	}
	
	
	
	
	
	
	
	
}
