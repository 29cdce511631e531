/*
 * Parses a dashboard reference entry of an import zip into the dashboard model's single
 * ExportDsbRefProperty. This differs from the list-based collectors: a second call parses into the
 * same object instead of adding a new one. The zipEntryPath argument is not read.
 */
package com.dornemex.bos.qing.manage.imexport.collector.dashboard;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.ICollectable;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;

import java.io.IOException;
import java.util.zip.ZipInputStream;

public class DsbRefCollector implements ICollectable{

    @Override
    public void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel exportThemeCollectModel) throws ImportThemeException {
        DashboardImportModel dashboardImportModel = (DashboardImportModel)exportThemeCollectModel;
        // The existing property is reused. On the first call it is created and registered before
        // parsing, so it stays attached even if parsing then fails.
        ExportDsbRefProperty dsbRefProperty = dashboardImportModel.getDsbRefProperty();
        
        if(dsbRefProperty == null){
            dsbRefProperty = new ExportDsbRefProperty();
            dashboardImportModel.setDsbRefProperty(dsbRefProperty);
        }
        
        try {
            IXmlElement element = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
            // Fills the shared property in place; values from a later entry are applied on top of
            // those already set.
            dsbRefProperty.fromXml(element);
        } catch (XmlParsingException e) {
            // Parse and read errors are rethrown as ImportThemeException.
            throw new ImportThemeException(e);
        } catch (ModelParseException e) {
            throw new ImportThemeException(e);
        } catch(IOException e){
        	throw new ImportThemeException(e);
        }
    }
}
