/*
 * Handles dashboard references whose source type is unsupported, where a reference carries only a
 * refType and a uid. Copying, importing and publishing store those two values as a reference row.
 * Deleting removes that row. Export writes them to a small XML entry in the zip. On import,
 * separateImportModel first puts each unsupported schema property into the import model's list,
 * and importRefContent or importPublishedRefContent later turns that list back into ReferenceMaps.
 * Creating a reference or adding content throws UnsupportedDsbRefSourceException, and several
 * publish and QHF hooks do nothing or return null or false.
 */
package com.dornemex.bos.qing.dashboard.reference.impl;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.ISwitchPathAndIdHandler;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.exception.PersistentModelParseException;
import com.dornemex.bos.qing.core.exception.PersistentModelTooModernException;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.dashboard.exception.DashboardException;
import com.dornemex.bos.qing.dashboard.exception.UnsupportedDsbRefSourceException;
import com.dornemex.bos.qing.dashboard.model.ReferenceMap;
import com.dornemex.bos.qing.dashboard.reference.AbstractRefHandler;
import com.dornemex.bos.qing.dashboard.reference.IExImportPublishable;
import com.dornemex.bos.qing.dashboard.reference.IExImportable;
import com.dornemex.bos.qing.dashboard.reference.IPublishable;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.imagelibrary.exception.QingImglibException;
import com.dornemex.bos.qing.imexport.importer.qhf.model.datasourceinfovo.AbstractDataSourceInfoVO;
import com.dornemex.bos.qing.imexport.model.ImportedModel;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.manage.domain.AbstractThemeManageDomain;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.model.po.IDashboardExportFilePathGetter;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.AbstractExportRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardPublishImportModel;
import com.dornemex.bos.qing.preparedata.exception.PublishedPrepareDataException;
import com.dornemex.bos.qing.preparedata.exception.SubjectModelParseException;
import com.dornemex.bos.qing.publish.model.PublishPO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 不支持的引用
 * 
 * dsbref 的数据只有refType和uid
 */

public class UnsupportedWidgetSourceHandler extends AbstractRefHandler implements IExImportable, IPublishable, IExImportPublishable {

	@Override
	public void saveOrUpdateReference(String dsbId, ReferenceMap refMap) throws DashboardException,
	        AbstractQingIntegratedException, SQLException {
		// 更新引用时，对于“不支持的dsbRef”，no effect

	}

	@Override
	public void updatePublishedRef(String publishId, ReferenceMap refMap) throws AbstractQingIntegratedException,
	        SQLException, DashboardException {
		// no effect

	}

	@Override
	public ISwitchPathAndIdHandler getSwitchPathAndIdHandler() {
		
		// Callers get no path and id switch handler for this reference type, only null.
		return null;
	}

	@Override
	public void copyReference(String fromDsbId, String toDsbId, ReferenceMap refMap,
	        List<AbstractThemeManageDomain.IFileRollback> rollbackCollector) throws AbstractQingIntegratedException, SQLException {
		// Copying only stores the same refMap under the target dashboard; fromDsbId is not read
		// and nothing is added to rollbackCollector, since there is no content to duplicate.
		getDashboardDao().saveRefInfo(refMap, toDsbId);
	}

	@Override
	public void copyExecutionReference(String fromDsbId, String toDsbId, ReferenceMap refMap,
	        List<AbstractThemeManageDomain.IFileRollback> rollbackCollector, int type) throws AbstractQingIntegratedException, SQLException {
		// Same as copyReference: the type argument is ignored and only the reference row is
		// written for toDsbId.
		getDashboardDao().saveRefInfo(refMap, toDsbId);
	}

	@Override
	public void deleteReference(String dsbId, ReferenceMap refMap) throws AbstractQingIntegratedException, SQLException {
		// Removes only the reference row, matched by dashboard id and the reference's uid; there
		// is no other content to delete.
		getDashboardDao().deleteDsbRef(dsbId, refMap.getUid());
	}

	/**
	 * 不支持的引用无法新建
	 */
	@Override
	public ReferenceMap createRefMap(String refToId) throws AbstractQingException {
		throw new UnsupportedDsbRefSourceException();
	}

	@Override
	public void addRefContent(Map<String, String> params, Map<String, Object> result) throws AbstractQingException {
		// Adding content is rejected with the same exception as createRefMap.
		throw new UnsupportedDsbRefSourceException();
	}

	@Override
	public void exportRefContent(String dsbId, String dsbFolderPath, boolean isPreset, ReferenceMap referenceMap,
	        ZipOutputStream zos) throws IOException, AbstractQingIntegratedException, SQLException, QingImglibException {
		// The exported property holds just the refType and uid entries of the reference map.
		ExportRefProperty refProperty = new ExportRefProperty();
		refProperty.setRefType(referenceMap.get("refType"));
		refProperty.setUid(referenceMap.get("uid"));

		String folder = dsbFolderPath + "/qing-dsb-unsupported";
		// A fresh UUID folder per reference keeps entry names distinct when a dashboard has
		// several unsupported references, e.g.
		// dsbFolderPath/qing-dsb-unsupported/<uuid>/qing-dsb-unsupported-source; ZipOutputStream
		// rejects duplicate entry names.
		String refPropertyPath = folder + "/" + UUID.randomUUID().toString() + "/"
		        + "qing-dsb-unsupported-source";

		zos.putNextEntry(new ZipEntry(refPropertyPath));
		XmlUtil.save(refProperty.toXml(), zos);

	}

	@Override
	public void importRefContent(String dsbId, DashboardImportModel dsbImportModel, List<IQingFile> successImportFile)
	        throws PersistentModelParseException, PersistentModelTooModernException, AbstractQingIntegratedException,
	        SQLException, QingImglibException, IOException {
		// 导入不受支持的引用
		List<ExportDsbSchemaProperty> unsupportedSourceProperties = dsbImportModel.getUnsupportedSourceProperties();
		// The list was filled by separateImportModel; each property becomes a new ReferenceMap
		// with its uid from the package and is saved under the new dsbId, and an empty list saves
		// nothing.
		for (ExportDsbSchemaProperty unsupportedSourceProperty : unsupportedSourceProperties) {
			ReferenceMap refItem = new ReferenceMap();
			refItem.setRefType(unsupportedSourceProperty.getRefType());
			refItem.setUid(unsupportedSourceProperty.getUid());
			getDashboardDao().saveRefInfo(refItem, dsbId);
		}
	}

	/*********************************************************演示仪表盘相关************************************************************/

	@Override
	public void savePublishReference(String dsbId, String publishId, ReferenceMap refMap, ModelBook modelBook)
	        throws PersistentModelParseException, PersistentModelTooModernException, SQLException,
	        AbstractQingIntegratedException {
		// The dashboard's reference map is stored unchanged under the publish id; modelBook and
		// dsbId are not used.
		getDashboardPublishDao().saveRefInfo(refMap, publishId);
	}

	/**
	 * Left empty: for this type the only publish data is the reference row written by
	 * savePublishReference.
	 */
	@Override
	public void deletePublishContent(String publishId) throws AbstractQingIntegratedException, SQLException {

	}

	@Override
	public void deletePublishedRef(String publishId, String refUid, String refToId)
	        throws AbstractQingIntegratedException, SQLException {

	}

	@Override
	public void exportPublishedRefContent(String publishId, String folderPath, ReferenceMap refMap,
	        IDashboardExportFilePathGetter dashboardExportFilePathGetter, ZipOutputStream zos) throws IOException,
	        SQLException, QingImglibException, AbstractQingIntegratedException {
		// Unlike exportRefContent, the entry name comes from the path getter rather than a UUID
		// folder, so it is placed directly under folderPath.
		String entryPath = dashboardExportFilePathGetter.getUnsupportedSourcePropertyFileNameInZip();
		String fullEntryPath = folderPath + "/" + entryPath;
		ExportRefProperty refProperty = new ExportRefProperty();
		refProperty.setRefType(refMap.get("refType"));
		refProperty.setUid(refMap.get("uid"));
		zos.putNextEntry(new ZipEntry(fullEntryPath));
		XmlUtil.save(refProperty.toXml(), zos);
	}

	@Override
	public List<ReferenceMap> importPublishedRefContent(String publishId, DashboardImportModel dsbImportModel,
	        DashboardPublishImportModel dashboardPublishImportModel, List<IQingFile> successImportFile)
	        throws ImportThemeException, AbstractQingIntegratedException {
		List<ExportDsbSchemaProperty> unsupportedSourceProperties = dashboardPublishImportModel
		        .getUnsupportedSourceProperties();
		// Unlike importRefContent, nothing is saved here; the rebuilt maps are returned, one per
		// property, and an empty input yields an empty list.
		List<ReferenceMap> refItems = new ArrayList<ReferenceMap>(unsupportedSourceProperties.size());
		for (ExportDsbSchemaProperty unsupportedSourceProperty : unsupportedSourceProperties) {
			ReferenceMap refItem = new ReferenceMap();
			refItem.setUid(unsupportedSourceProperty.getUid());
			refItem.setRefType(unsupportedSourceProperty.getRefType());
			refItems.add(refItem);
		}
		return refItems;
	}

	/**
	 * XML form of an unsupported reference: a Data root with a version attribute and one schema
	 * child carrying refType and uid, which fromXml reads back.
	 */
	public static class ExportRefProperty extends AbstractExportRefProperty {
		private static final String VERSION = "20200310";

		@Override
		public IXmlElement toXml() {
			IXmlElement xml = XmlUtil.createNode("Data");
			xml.setAttribute("version", VERSION);

			IXmlElement node = XmlUtil.createNode("schema");
			// Null fields are left out, so the schema node then has no such attribute.
			if (refType != null)
				node.setAttribute("refType", refType);

			if (uid != null)
				node.setAttribute("uid", uid);

			xml.addChild(node);

			return xml;
		}

		@Override
		public void fromXml(IXmlElement xml) throws ModelParseException {
			// Only the schema child's two attributes are read; the version attribute on Data is
			// not checked.
			IXmlElement node = xml.getChild("schema");
			refType = node.getAttribute("refType");
			uid = node.getAttribute("uid");
		}

	}

	@Override
	public void createPublishedCarryDataDataSource(String tag, PublishPO publishPO, ReferenceMap referenceMap)
			throws SubjectModelParseException, PublishedPrepareDataException, ModelParseException,
			AbstractQingIntegratedException, SQLException, IOException {
		// always do nothing
	}

	@Override
	public String loadRefFullPath(ReferenceMap refMap, String userId) throws AbstractQingIntegratedException,
			SQLException {
		// No full path exists for this reference type, so null is returned.
		return null;
	}

	@Override
	public boolean isRefPreset(String refToId) throws AbstractQingIntegratedException, SQLException {
		// Unsupported references are never reported as preset.
		return false;
	}

	@Override
	public void separateImportModel(DashboardPublishImportModel dsbPublishImportModel, ExportDsbSchemaProperty dsbSchemaProperty,
									String schemaFileKey) {
		// Routes the property into the publish import model's unsupported list, which
		// importPublishedRefContent reads later; schemaFileKey is not used.
		dsbPublishImportModel.getUnsupportedSourceProperties().add(dsbSchemaProperty);
	}

	@Override
	public void separateImportModel(DashboardImportModel dsbImportModel, ExportDsbSchemaProperty dsbSchemaProperty,
									String schemaFileKey) {
		// Routes the property into the dashboard import model's unsupported list, which
		// importRefContent reads later.
		dsbImportModel.getUnsupportedSourceProperties().add(dsbSchemaProperty);
	}

	/**
	 * Nothing is added to the package for this type.
	 */
	@Override
	public void exportSource(String refTag, ReferenceMap referenceMap, PackageMeta meta)
			throws AbstractQingException, SQLException, IOException {
	
	}

	@Override
	public void cacheQHFDataSource(String refTag, ReferenceMap referenceMap, ImportedModel importedModel) {
	
	}

	@Override
	public AbstractDataSourceInfoVO getQHFDataSourceInfo(String tag, ReferenceMap referenceMap,
			ImportedModel importedModel) {
		
		// Like getQHFPublishUniqueRefId below, this QHF hook returns null for unsupported
		// references.
		return null;
	}

	@Override
	public String getQHFPublishUniqueRefId(PublishPO publishPO, PackageMeta packageMeta) {
		
		return null;
	}

}
