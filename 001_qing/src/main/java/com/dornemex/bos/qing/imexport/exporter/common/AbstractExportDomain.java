/*
 * Serves as the base for exporters. A subclass builds a PackageMeta in export, and doExport then
 * fills in its resource details (maps, pictures, thumbnails, macros and database connections) and
 * writes the package to a temporary zip file whose name it returns. The package's own files are
 * cleaned up whether or not this succeeds. Helper DAOs and domains are created lazily from the
 * context, executor and transaction, so all setters must be called before doExport.
 */
package com.dornemex.bos.qing.imexport.exporter.common;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.imagelibrary.dao.ImageLibraryDao;
import com.dornemex.bos.qing.imexport.exporter.exception.ExportException;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.imexport.model.resource.Picture;
import com.dornemex.bos.qing.imexport.model.resource.QingMap;
import com.dornemex.bos.qing.imexport.model.resource.Resources;
import com.dornemex.bos.qing.imexport.model.resource.Thumbnail;
import com.dornemex.bos.qing.macro.domain.MacroCommonDomain;
import com.dornemex.bos.qing.macro.domain.MacroManageDomain;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.map.dao.MapManageDao;
import com.dornemex.bos.qing.map.domain.MapDesignerDomain;
import com.dornemex.bos.qing.map.exception.MapException;
import com.dornemex.bos.qing.map.model.MapModelContent;
import com.dornemex.bos.qing.map.model.MapVO;
import com.dornemex.bos.qing.schedule.IScheduleEngine;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipOutputStream;

public abstract class AbstractExportDomain {
	
	protected QingContext qingContext;
	protected IDBExcuter dbExcuter;
	protected ITransactionManagement tx;
	protected IScheduleEngine scheduleEngine;
	
	/**
	 * Each helper keeps the executor, transaction and context it was built with. A setter called
	 * after a helper has been built does not reach that helper.
	 */
	private MapManageDao mapManageDao;
	private ImageLibraryDao imageLibraryDao;
	private MapDesignerDomain mapDesignerDomain;
	private MacroCommonDomain macroCommonDomain;
	private DBConnectionDomain dbConnDomain;
	private MacroManageDomain macroManageDomain;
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
	 * Protected so that subclasses share the same lazily built DAO.
	 */
	protected MapManageDao getMapManageDao() {
		if(this.mapManageDao == null){
			mapManageDao = new MapManageDao();
			mapManageDao.setDbExcuter(this.dbExcuter);
		}
		
		return mapManageDao;
	}
	private MapDesignerDomain getMapDesignerDomain(){
		if(mapDesignerDomain == null){
			mapDesignerDomain = new MapDesignerDomain();
			mapDesignerDomain.setDbExcuter(dbExcuter);
			mapDesignerDomain.setTx(tx);
			mapDesignerDomain.setQingContext(qingContext);
		}
		
		return mapDesignerDomain;
	}
	private ImageLibraryDao getImageLibraryDao(){
		if(imageLibraryDao == null){
			imageLibraryDao = new ImageLibraryDao(dbExcuter);
		}
		
		return imageLibraryDao;
	}
	private MacroCommonDomain getMacroCommonDomain(){
		if(this.macroCommonDomain == null){
			macroCommonDomain = new MacroCommonDomain(dbExcuter, qingContext);
		}
		return macroCommonDomain;
	}
	private MacroManageDomain getMacroManageDomain() throws QingMacroException{
		if(this.macroManageDomain == null){
			macroManageDomain = new MacroManageDomain(dbExcuter, qingContext, tx);
		}
		return macroManageDomain;
	}
	private DBConnectionDomain getDBConnDomain(){
		if(dbConnDomain == null){
			dbConnDomain = new DBConnectionDomain(dbExcuter, tx, qingContext);
		}
		
		return dbConnDomain;
	}
	
	/**
	 * Must return a PackageMeta whose Resources sets are filled in. Those sets drive
	 * attachResources.
	 */
	protected abstract PackageMeta export(Map<String, String> params) throws SQLException, AbstractQingException, IOException, XmlParsingException;

	/**
	 * Returns the temporary export file name. A failure in export or in zipping propagates after
	 * the cleanup.
	 */
	public String doExport(Map<String, String> params) throws SQLException, AbstractQingException, IOException, XmlParsingException {
		PackageMeta packageMeta = null;
		try {
			packageMeta = export(params);
			return exportZip(packageMeta);
		} finally{
			// Cleanup errors are logged so they cannot replace the result or the original
			// exception.
			try {
				endCleanFiles(packageMeta);
			} catch (Exception e) {
				LogUtil.error("endCleanFiles error", e);
			}
		}
	}
	
	/**
	 * packageMeta is still null when export threw before returning.
	 */
	private void endCleanFiles(PackageMeta packageMeta) {
		if(packageMeta == null){
			return;
		}
		packageMeta.endCleanFiles();
	}

	protected String exportZip(PackageMeta meta) throws ExportException{
		attachResources(meta);
		return writeToZip(meta);
	}
	
	/**
	 * Replaces the raw ids and paths in Resources with full resource objects. Map, integrated and
	 * SQL failures become ExportException, while QingMacroException is rethrown unchecked as
	 * RuntimeException and so skips ExportException handling.
	 */
	private void attachResources(PackageMeta meta) throws ExportException{
		try {
			Resources resource = meta.getResources();
			List<QingMap> qingMaps = getQingMaps(resource.getMapIds());
			resource.setQingMaps(qingMaps);
			List<Picture> pictures = getPictures(resource.getPictureFileNames());
			resource.setPictures(pictures);
			
			List<Thumbnail> cardThumbnails = getThumbnails(resource.getThumbnailImagePaths());
			List<Thumbnail> lappThumbnails = getThumbnails(resource.getLappImagePaths());
			resource.setCardThumbnails(cardThumbnails);
			resource.setLappThumbnails(lappThumbnails);
			addMacrosAndDBConnInfo(resource.getMacroUids(), resource);
		} catch (MapException e) {
			throw new ExportException(e);
		} catch (AbstractQingIntegratedException e1) {
			throw new ExportException(e1);
		} catch (SQLException e) {
			throw new ExportException(e);
		} catch (QingMacroException e) {
			// 导出报错QingMacroException
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * On failure the temporary file is cleared and the exception is handed to the writer's close.
	 * The file name is returned before finally runs, so the archive is finished only by the closes
	 * that follow.
	 */
	private String writeToZip(PackageMeta meta) throws ExportException {
		IQingFileWriter zipFileWriter = null;
		OutputStream fos = null;
		ZipOutputStream zos = null;
		Exception exception = null;
		IQingFile exportFile = null;
		try{
			exportFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
			zipFileWriter = exportFile.createWriter();
			fos = zipFileWriter.getOutputStream();
			zos = new ZipOutputStream(fos);
			meta.exportToZip(zos);
			return exportFile.getName();
		}catch (Exception e) {
			FileFactory.clearFile(exportFile);
			exception = e;
			throw new ExportException(e);
		}finally{
			// The zip stream is closed before the underlying stream, because closing
			// ZipOutputStream writes the archive's central directory.
			CloseUtil.close(new Closeable[]{zos});
			CloseUtil.close(new Closeable[]{fos});
			if (zipFileWriter != null){
				zipFileWriter.close(exception);
				zipFileWriter = null;
			}
		}
	}
	
	/**
	 * Each map is loaded in the user namespace, and its content is loaded before the filter. Maps
	 * that cannot be found or that belong to the system namespace are left out. When there is no
	 * content, the file name fields stay unset.
	 */
	private List<QingMap> getQingMaps(Set<String> mapIds) throws AbstractQingIntegratedException, SQLException, MapException{
		List<QingMap> qingMaps = new ArrayList<QingMap>(10);
		for(Iterator<String> iterator = mapIds.iterator(); iterator.hasNext(); ){
			String mapId = iterator.next();
			MapVO mapVO = this.getMapManageDao().loadMapForExport(mapId, NameSpace.user.getCode());
			MapModelContent mapModelContent = this.getMapDesignerDomain().loadMapContent(mapId);
			//过滤掉系统图形
			if(mapVO == null || (mapVO != null && (NameSpace.getNameSpace(mapVO.getNameSpace()) == NameSpace.system))){
				continue;
			}
			QingMap qingMap = new QingMap();
			qingMap.setId(mapVO.getMapId());
			qingMap.setCategoryName(mapVO.getMapGroupName());
			qingMap.setDesc(mapVO.getMapDescription());
			qingMap.setName(mapVO.getMapName());
			qingMap.setVersion(mapVO.getVersion());
			qingMap.setNameSpace(mapVO.getNameSpace());
			if(mapModelContent != null){
				qingMap.setModelFileName(mapModelContent.getMapModelFileName());
				qingMap.setSvgFileName(mapModelContent.getMapSvgFileName());
				qingMap.setConfigFileName(mapModelContent.getMapConfigFileName());
				qingMap.setThumbnailFileName(mapModelContent.getMapThumbnailFileName());
				qingMap.setBackgroundImageFileName(mapModelContent.getImageFileName());
			}
			qingMaps.add(qingMap);
		}
		return qingMaps;
	}
	
	/**
	 * Image files without a path model are skipped. The picture id is the file name itself.
	 */
	private List<Picture> getPictures(Set<String> pictureFileNames) throws AbstractQingIntegratedException, SQLException{
		List<Picture> pictures = new ArrayList<Picture>(pictureFileNames.size());
		for(Iterator<String> iterator = pictureFileNames.iterator(); iterator.hasNext(); ){
			String pictureFileName = iterator.next();
			PathModel pathModel = this.getImageLibraryDao().getPathModel(pictureFileName);
			if(pathModel == null){
				continue;
			}
			Picture picture = new Picture();
			picture.setCategoryName(pathModel.getGroupName());
			picture.setId(pictureFileName);
			picture.setImageName(pathModel.getName());
			picture.setNameSpace(pathModel.getNameSpaceWithSign());
			pictures.add(picture);
		}
		return pictures;
	}
	
	/**
	 * Thumbnails carry only their image path as id, with no lookup and no filtering.
	 */
	private List<Thumbnail> getThumbnails(Set<String> thumbnailImagePaths){
		List<Thumbnail> thumbnails = new ArrayList<Thumbnail>(thumbnailImagePaths.size());
		for(Iterator<String> iterator = thumbnailImagePaths.iterator(); iterator.hasNext(); ){
			String imagePath = iterator.next();
			Thumbnail thumbnail = new Thumbnail();
			thumbnail.setId(imagePath);
			thumbnails.add(thumbnail);
		}
		return thumbnails;
	}

	/**
	 * Copies the set into a list so the macro domain can attach macro and database connection
	 * details to the same Resources.
	 */
	private void addMacrosAndDBConnInfo(Set<String> macroUids, Resources resource) throws QingMacroException, AbstractQingIntegratedException, SQLException{
		this.getMacroManageDomain().attachResources(new ArrayList<String>(macroUids), resource);
	}
}
