/*
 * Parses one picture property entry of a dashboard import zip and appends it to the dashboard
 * model's picture content list. Each call adds one DsbPictureProperty, so a dashboard with three
 * picture entries ends with three items. The list is created and registered on the first call. The
 * theme model must be a DashboardImportModel, or the cast throws ClassCastException.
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
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.DsbPictureProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardImportModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class DsbPicturePropertyCollector implements ICollectable{

    @Override
    public void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel exportThemeCollectModel) throws ImportThemeException {
        DashboardImportModel dashboardImportModel = (DashboardImportModel) exportThemeCollectModel;
        // Keyed by RefTypeEnum.picture; null means no picture entry has been collected yet for
        // this dashboard.
        List<AbstractExportRefProperty> picturePropertys = dashboardImportModel.getContentProperties(RefTypeEnum.picture);
        
        if(picturePropertys == null){
            picturePropertys = new ArrayList<AbstractExportRefProperty>();
            // Registered before parsing, so if the first entry fails an empty list is left on the
            // model.
            dashboardImportModel.setContentProperties(RefTypeEnum.picture, picturePropertys);
            
        }
        
        try {
            // Reads only the current entry of zis.
            IXmlElement element = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
            DsbPictureProperty dsbPictureProperty = new DsbPictureProperty();
            dsbPictureProperty.fromXml(element);
            
            // Appended only after fromXml succeeds, so a bad entry adds nothing to the list.
            picturePropertys.add(dsbPictureProperty);
        } catch (ModelParseException e) {
            // All three failure kinds are wrapped in ImportThemeException and end this entry's
            // collection.
            throw new ImportThemeException(e);
        } catch (XmlParsingException e) {
            throw new ImportThemeException(e);
        } catch(IOException e){
        	throw new ImportThemeException(e);
        }
    }
}
