/*
 * Reads a schema property entry of a subject import and attaches it to a per-schema model in the
 * subject model's schema map. collect first makes sure the map and this schema's entry exist.
 * parseSchemaProperty then reads the whole zip entry, parses it as XML and fills an
 * ExportSchemaProperty, which replaces any property that schema model held.
 */
package com.dornemex.bos.qing.manage.imexport.collector.subject;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.ICollectable;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectSchemaImportModel;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.zip.ZipInputStream;

public class SubjectSchemaPropertyCollector implements ICollectable {

	@Override
    public void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel exportThemeCollectModel) throws ImportThemeException {
		SubjectImportModel subjectCollectModel = (SubjectImportModel) exportThemeCollectModel;
		
		// The map is created lazily and is a LinkedHashMap, so schemas keep the order in which
		// their first entry was met.
		LinkedHashMap<String, SubjectSchemaImportModel> schemaImportModels = subjectCollectModel.getSchemaImportModels();
		if(schemaImportModels == null){
			schemaImportModels = new LinkedHashMap<String, SubjectSchemaImportModel>();
			subjectCollectModel.setSchemaImportModels(schemaImportModels);
		}
		
		// 以压缩包路径中的第4、5段作为方案的键
		String schemaKey = zipEntryPath[3] + "/" + zipEntryPath[4];
		// Get-or-create: a later entry with the same two path segments reuses this model. Segments
		// "a" and "b" give the key "a/b". The path needs at least five segments or indexing
		// throws.
		SubjectSchemaImportModel schemaImportModel = schemaImportModels.get(schemaKey);
		if(schemaImportModel == null){
			schemaImportModel = new SubjectSchemaImportModel();
			schemaImportModels.put(schemaKey, schemaImportModel);
		}
		
		// The model is already in the map here, so it stays there even if parsing below fails.
		try {
			ExportSchemaProperty schemaProperty = parseSchemaProperty(zis, zipEntryPath);
			schemaImportModel.setSchemaProperty(schemaProperty);
		} catch (XmlParsingException e) {
			throw new ImportThemeException(e);
		} catch (IOException e) {
			throw new ImportThemeException(e);
		}
	}

	private ExportSchemaProperty parseSchemaProperty(ZipInputStream zis, String[] zipEntryPath) throws XmlParsingException, IOException {
		IXmlElement schemaPropertyElement = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
		ExportSchemaProperty schemaProperty = new ExportSchemaProperty();
		schemaProperty.fromXml(schemaPropertyElement);
		
		String schemaName = zipEntryPath[4];
		// Only when the XML gave neither id nor name does the fifth path segment, "b" in the
		// example above, become the name.
		if(schemaProperty.getId() == null && schemaProperty.getName() == null){
			schemaProperty.setName(schemaName);
		}
		return schemaProperty;
	}
}
