/*
 * Parses one widget schema property entry of a dashboard import zip and appends it to the
 * dashboard model's content list stored under the subject reference type. The flow is the same as
 * for picture properties. The list is looked up, or created and registered if missing, before
 * parsing. One ExportDsbSchemaProperty is added per successful call. The theme model must be a
 * DashboardImportModel, or the cast fails.
 */
package com.dornemex.bos.qing.manage.imexport.collector.dashboard;

import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.ICollectable;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.AbstractExportRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbSchemaProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * 【仪表板控件 】属性 收集器 接口 实现类
 * 
 *
 */
public class DsbWidgetSchemaPropertyCollector implements ICollectable{

    /**
     * The key under which schema properties are stored; the publish variant of this collector uses
     * the same subject key.
     */
    public static final RefTypeEnum refType = RefTypeEnum.subject;
    
    @Override
    public void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel exportThemeCollectModel) throws ImportThemeException {
        DashboardImportModel dashboardImportModel = (DashboardImportModel) exportThemeCollectModel;
        // Null means this is the first schema entry for the dashboard.
        List<AbstractExportRefProperty> dsbSchemaPropertys = dashboardImportModel.getContentProperties(refType);
        
        if(dsbSchemaPropertys == null){
            dsbSchemaPropertys = new ArrayList<AbstractExportRefProperty>();
            // Stored back right away, so the list is visible on the model even if this entry's XML
            // turns out to be invalid.
            dashboardImportModel.setContentProperties(refType, dsbSchemaPropertys);
            
        }
        
        try {
            // Reads the current zip entry only; the path segments are not consulted.
            IXmlElement element = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
            ExportDsbSchemaProperty dsbSchemaProperty = new ExportDsbSchemaProperty();
            dsbSchemaProperty.fromXml(element);
            
            // Added only after fromXml completes without throwing, so two entries give a list of
            // two.
            dsbSchemaPropertys.add(dsbSchemaProperty);
        } catch (ModelParseException e) {
            // Every failure is wrapped in ImportThemeException.
            throw new ImportThemeException(e);
        } catch (XmlParsingException e) {
            throw new ImportThemeException(e);
        } catch(IOException e){
            throw new ImportThemeException(e);
        }
    }

}
