/*
 * Parses one publish QS file property entry and appends it to the publish import model's list. It
 * implements the doCollect hook of AbstractSubjectPublishModelCollector, which supplies the stream
 * and the publish model. The entry is read fully into memory, parsed as an XML root element and
 * loaded into a new ExportPublishQsFileProperty.
 */
package com.dornemex.bos.qing.manage.imexport.collector.subject.publish;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportPublishQsFileProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.SubjectPublishImportModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class PublishQsPropertyCollector extends AbstractSubjectPublishModelCollector {

	@Override
    protected void doCollect(ZipInputStream zis, SubjectPublishImportModel publishImportModel) throws ImportThemeException {
		try {
			IXmlElement element = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
			ExportPublishQsFileProperty exportThemeCarryData = new ExportPublishQsFileProperty();
			exportThemeCarryData.fromXml(element);
			// The list is created on first use and then only grows, so each entry of this kind
			// adds one element in reading order.
			List<ExportPublishQsFileProperty> carryDataProperty = publishImportModel.getPublishQsFileProperties();
			if(carryDataProperty==null){
				carryDataProperty = new ArrayList<ExportPublishQsFileProperty>();
				publishImportModel.setPublishQsFileProperties(carryDataProperty);
			}
			carryDataProperty.add(exportThemeCarryData);
		} catch (XmlParsingException e) {
			throw new ImportThemeException(e);
		} catch (IOException e) {
			throw new ImportThemeException(e);
		}
	}

}
