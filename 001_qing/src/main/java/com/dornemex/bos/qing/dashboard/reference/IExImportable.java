/*
 * Declares how a reference type takes part in dashboard export and import. It covers writing its
 * content into a zip stream, reading it back from imported files and exporting its source into a
 * package. It also covers caching or describing the data source found in a QHF package.
 */
package com.dornemex.bos.qing.dashboard.reference;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imexport.importer.exception.ImportException;
import com.dornemex.bos.qing.imexport.importer.qhf.model.datasourceinfovo.AbstractDataSourceInfoVO;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.zip.ZipOutputStream;

public interface IExImportable {
	
	/**
	 * isWithThumbnail says whether thumbnails are included; the implementer writes its entries
	 * into zos, which the caller supplies.
	 */
	void exportRefContent(String refPath, String userId, boolean isWithThumbnail, ReferenceMap ref, ZipOutputStream zos)
			throws IOException, AbstractQingIntegratedException, SQLException, QingImglibException;
	
	/**
	 * Reads the content for refPath back into the dashboard import model from the given imported
	 * files.
	 */
	void importRefContent(String refPath, DashboardImportModel model, List<IQingFile> reference)
			throws PersistentModelParseException, PersistentModelTooModernException,
			AbstractQingIntegratedException, SQLException, QingImglibException, IOException;
	
	void exportSource(String refPath, ReferenceMap ref, PackageMeta packageMeta) throws AbstractQingException, SQLException, IOException, XmlParsingException;
	
	void separateImportModel(DashboardImportModel model, ExportDsbSchemaProperty exportSchemaProperty, String refPath);
	
	/**
	 * The two QHF methods take the same inputs. One caches the data source and the other returns
	 * its description. Both report failure as ImportException.
	 */
	void cacheQHFDataSource(String refPath, ReferenceMap ref, ImportedModel importedModel) throws ImportException;
	
	AbstractDataSourceInfoVO getQHFDataSourceInfo(String refPath, ReferenceMap ref, ImportedModel importedModel) throws ImportException;
	
}
