/*
 * Ties together the embedded data properties, their qs file info and an optional list of schemas,
 * and drives their XML serialization, zip export and cleanup. toXml nests the qs info and a
 * "Schemas" node inside the EmbeddedData node built by EmbeddedDataInfo. fromXml reverses this: it
 * reads properties from the same element, then looks up its QsInfo and Schemas children. toXml
 * needs both embeddedDataInfo and embeddedDataQsInfo set, while exportFile and endCleanFiles
 * tolerate a null qs info and a null schema list.
 */
package com.dornemex.bos.qing.imexport.model.embeddeddata;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.model.SchemaObject;
import com.dornemex.bos.qing.util.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class EmbeddedDataObject {
    private EmbeddedDataInfo embeddedDataInfo;
    private EmbeddedDataQsInfo embeddedDataQsInfo;
    private List<SchemaObject> schemaObjs;
    public EmbeddedDataInfo getEmbeddedDataInfo() {
        return embeddedDataInfo;
    }
    public void setEmbeddedDataInfo(EmbeddedDataInfo embeddedDataInfo) {
        this.embeddedDataInfo = embeddedDataInfo;
    }
    public EmbeddedDataQsInfo getEmbeddedDataQsInfo() {
        return embeddedDataQsInfo;
    }
    public void setEmbeddedDataQsInfo(EmbeddedDataQsInfo embeddedDataQsInfo) {
        this.embeddedDataQsInfo = embeddedDataQsInfo;
    }
    public List<SchemaObject> getSchemaObjs() {
        return schemaObjs;
    }
    public void setSchemaObjs(List<SchemaObject> schemaObjs) {
        this.schemaObjs = schemaObjs;
    }
    
    public IXmlElement toXml(){
        IXmlElement embedDataElement = embeddedDataInfo.toXml();
        embedDataElement.addChild(embeddedDataQsInfo.toXml());
        // An empty schema list writes no Schemas node, so fromXml on the result leaves schemaObjs
        // null rather than empty.
        if(schemaObjs != null && !schemaObjs.isEmpty()){
            IXmlElement schemasElement = XmlUtil.createNode("Schemas");
            for (SchemaObject schemaObj : schemaObjs) {
                schemasElement.addChild(schemaObj.toXml());
            }
            embedDataElement.addChild(schemasElement);
        }
        return embedDataElement;
    }
    
    public void exportFile(ZipOutputStream zos,boolean hasSchemaExported) throws IOException{
        // hasSchemaExported lets a caller that has already written these schemas to the archive
        // skip them, so the same schema files are not written into the zip twice.
        if(schemaObjs != null && !hasSchemaExported){
            for (SchemaObject schemaObj : schemaObjs) {
                schemaObj.exportFile(zos);
            }
        }
        if (embeddedDataQsInfo != null) {
            embeddedDataQsInfo.exportFile(zos);
        }
        
    }
    public void fromXml(IXmlElement embeddedDataObjElement, String type, String version) {
        embeddedDataInfo = new EmbeddedDataInfo();
        // Properties come from the element's own attributes and FilterContent child, so the whole
        // element is passed on before its QsInfo and Schemas children are read.
        embeddedDataInfo.fromXml(embeddedDataObjElement,type,version);
        
        IXmlElement schemasElement = embeddedDataObjElement.getChild("Schemas");
        IXmlElement qsInfoElement = embeddedDataObjElement.getChild("QsInfo");
        if(qsInfoElement!=null){
            embeddedDataQsInfo = new EmbeddedDataQsInfo();
            embeddedDataQsInfo.fromXml(qsInfoElement,type,version);
        }
        if(schemasElement != null){
            schemaObjs = new ArrayList<SchemaObject>(10);
            List<IXmlElement> schemaObjElements = schemasElement.searchChildren("Schema");
            for (IXmlElement schemaObjElement : schemaObjElements) {
                SchemaObject schemaObj = new SchemaObject();
                schemaObj.fromXml(schemaObjElement,type,version);
                schemaObjs.add(schemaObj);
            }
        }
    }
    
    public void endCleanFiles() {
        if(CollectionUtils.isNotEmpty(schemaObjs)){
            for (SchemaObject schemaObj : schemaObjs) {
                schemaObj.endCleanFiles();
            }
        }
        if(embeddedDataQsInfo!=null){
            embeddedDataQsInfo.endCleanFiles();
        }
    }

}
