/*
 * Supplies the doCollect hook of AbstractDashboardPublishModelCollector for picture entries of a
 * published dashboard. It parses the entry into a DsbPictureProperty and appends it to the publish
 * model's picture list. The parse runs first and the list is fetched afterwards, so a failed entry
 * neither creates the list nor adds to it.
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
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.DsbPictureProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardPublishImportModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class PublishDsbPicturePropertyCollector extends AbstractDashboardPublishModelCollector{
    
    @Override
    protected void doCollect(ZipInputStream zis, DashboardPublishImportModel publishImportModel) throws ImportThemeException {
        try {
            // Reads only the current zip entry.
            IXmlElement element = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
            DsbPictureProperty dsbPictureProperty = new DsbPictureProperty();
            dsbPictureProperty.fromXml(element);
            
            List<AbstractExportRefProperty> picturePropertys = publishImportModel.getContentProperties(RefTypeEnum.picture);
            // The list is created and registered on the first successful entry only; later entries
            // append to it.
            if(picturePropertys == null){
                picturePropertys = new ArrayList<AbstractExportRefProperty>();
                publishImportModel.setContentProperties(RefTypeEnum.picture, picturePropertys); 
            }
            // Each successful call adds one item, so two picture entries give a list of two.
            picturePropertys.add(dsbPictureProperty);
        } catch (ModelParseException e) {
            // Parse and read failures are wrapped in ImportThemeException.
            throw new ImportThemeException(e);
        } catch (XmlParsingException e) {
            throw new ImportThemeException(e);
        } catch(IOException e){
            throw new ImportThemeException(e);
        }
    }
}
