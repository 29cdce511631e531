/*
 * Supplies the doCollect hook for a published dashboard's reference entry. It parses the entry
 * into a new ExportDsbRefProperty and sets it on the publish model, replacing any property set
 * before.
 */
package com.dornemex.bos.qing.manage.imexport.collector.dashboard.publish;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.dashboard.ExportDsbRefProperty;
import com.dornemex.bos.qing.manage.imexport.model.runtime.DashboardPublishImportModel;

import java.io.IOException;
import java.util.zip.ZipInputStream;

public class PublishDsbRefCollector extends AbstractDashboardPublishModelCollector{

    @Override
    protected void doCollect(ZipInputStream zis, DashboardPublishImportModel publishImportModel) throws ImportThemeException {
        try {
            IXmlElement element = XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis));
            // A new object on each call, not a merge into an existing one; the last entry
            // collected wins.
            ExportDsbRefProperty publishDsbRefProperty = new ExportDsbRefProperty();
            publishDsbRefProperty.fromXml(element);
            // Set only after parsing succeeds, so a bad entry leaves the previous property in
            // place.
            publishImportModel.setDsbRefProperty(publishDsbRefProperty);
            
        } catch (XmlParsingException e) {
            // Errors are wrapped in ImportThemeException.
            throw new ImportThemeException(e);
        } catch (ModelParseException e) {
            throw new ImportThemeException(e);
        } catch(IOException e){
            throw new ImportThemeException(e);
        }
    }
}
