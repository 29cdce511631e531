/*
 * Reads one publish entry of a theme import zip and records it in the theme model. The theme model
 * gets a map of publish import models, keyed by the fourth path segment. The entry's XML is parsed
 * into the publish model that this collector holds. Both models come from the constructor, so an
 * instance always fills the same publish model; calling collect again overwrites that object's
 * content.
 */
package com.dornemex.bos.qing.manage.imexport.collector.common;

import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.model.po.AbstractPublishModel;
import com.dornemex.bos.qing.manage.exception.ImportThemeException;
import com.dornemex.bos.qing.manage.imexport.collector.ICollectable;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractPublishImportModel;
import com.dornemex.bos.qing.manage.imexport.model.runtime.AbstractThemeImportModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

public class PublishInfoCollector implements ICollectable{

    /**
     * Filled from the entry XML by collect and then attached to whichever import model is
     * registered under the publish name.
     */
    private AbstractPublishModel publishModel;
    /**
     * Put into the theme's map only when no model is registered yet under the publish name.
     */
    private AbstractPublishImportModel publishImportModel;
    
    public PublishInfoCollector(AbstractPublishModel publishModel, AbstractPublishImportModel publishImportModel){
        this.publishModel = publishModel;
        this.publishImportModel = publishImportModel;
    }
    
    @Override
    public void collect(ZipInputStream zis, String[] zipEntryPath, AbstractThemeImportModel themeImportModel) throws ImportThemeException {
        Map<String, AbstractPublishImportModel> publishImportModels = themeImportModel.getPublishImportModels();
        // The map is created and stored back before use, so the collectors that run after this one
        // find it on the theme model.
        if(publishImportModels == null){
            publishImportModels = new HashMap<String, AbstractPublishImportModel>();
            themeImportModel.setPublishImportModels(publishImportModels);
        }
        
        // The path needs at least four segments, or this throws ArrayIndexOutOfBoundsException.
        // For example, segments [a, b, c, "sales"] register under "sales".
        String publishName = zipEntryPath[3];
        AbstractPublishImportModel publishImportModel = publishImportModels.get(publishName);
        
        // If a model already exists under the name, that model is kept and this collector's
        // publishModel is set on it.
        if(publishImportModel == null){
            publishImportModel = this.publishImportModel;
            publishImportModels.put(publishName, publishImportModel);
        }
        
        try {
            publishModel.fromXml(XmlUtil.loadRootElement(ImportUtil.getInputStreamFromZipInputStream(zis))); 
            publishImportModel.setPublishModel(publishModel);
        } catch (XmlParsingException e) {
            throw new ImportThemeException(e);
        } catch(IOException e){
            throw new ImportThemeException(e);
        }
    }
}
