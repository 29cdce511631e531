/*
 * Supplies the doCollect hook for widget schema entries of a published dashboard. Each entry is
 * parsed into an ExportDsbSchemaProperty and appended to the publish model's list under the
 * subject reference type. Parsing comes before the list lookup, so an invalid entry leaves the
 * model unchanged.
 */
package com.dornemex.bos.qing.manage.imexport.collector.dashboard.publish;

import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.AbstractExportRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardPublishImportModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class PublishDsbWidgetSchemaPropertyCollector extends AbstractDashboardPublishModelCollector{
    
    /**
     * The same key that DsbWidgetSchemaPropertyCollector uses for unpublished dashboards.
     */
    public static final RefTypeEnum refType = RefTypeEnum.subject;
    
    @Override
    protected void doCollect(ZipInputStream zis, DashboardPublishImportModel publishImportModel) throws ImportThemeException {
        try {
            // Reads only the current zip entry.
            IXmlElement element = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
            ExportDsbSchemaProperty schemaProperty = new ExportDsbSchemaProperty();
            schemaProperty.fromXml(element);
            
            // Fetched after a successful parse; null means this is the first schema entry for this
            // publish model.
            List<AbstractExportRefProperty> schemaProperties = publishImportModel.getContentProperties(refType);
            if(schemaProperties == null){
                // Created lazily and registered so that later entries append to the same list.
                schemaProperties = new ArrayList<>();
                publishImportModel.setContentProperties(refType, schemaProperties); 
            }
            // One item is added per successful entry.
            schemaProperties.add(schemaProperty);
        } catch (ModelParseException e) {
            // Every failure kind becomes an ImportThemeException.
            throw new ImportThemeException(e);
        } catch (XmlParsingException e) {
            throw new ImportThemeException(e);
        } catch(IOException e){
            throw new ImportThemeException(e);
        }
    }
}
