/*
 * Imports and exports saved schemas through SchemaManageDao, and uses MapManageDao to resolve map
 * references. importSchema renames a schema until its name is free, saves its outside references,
 * then inserts the schema and its relation, and returns the new id. exportSchema loads every
 * schema for a biz tag and user and fills in readable paths for references that lack one. It then
 * hands each schema to exportDataToZipOutputStream, which writes property XML and the schema bytes
 * into the caller's zip stream. Both DAOs are built lazily from dbExcuter, so setDbExcuter must
 * run before either public method.
 */
package com.dornemex.bos.qing.manage.imexport.domain;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.core.model.analysis.common.OutsideReference;
import com.dornemex.bos.qing.manage.imexport.collector.util.ImportUtil;
import com.dornemex.bos.qing.manage.imexport.model.po.subject.ExportSchemaProperty;
import com.dornemex.bos.qing.map.dao.MapManageDao;
import com.dornemex.bos.qing.map.model.MapVO;
import com.dornemex.bos.qing.schema.dao.SchemaManageDao;
import com.dornemex.bos.qing.schema.model.SchemaBO;
import com.dornemex.bos.qing.util.NameUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SchemaImExportDomain  {

    /**
     * The DAOs get this executor only when they are first built, so a later setDbExcuter is not
     * passed on to a DAO that already exists.
     */
    private IDBExcuter dbExcuter;
    protected ITransactionManagement tx;

    private SchemaManageDao schemaDao;
    
    private SchemaManageDao getSchemaDao() {
        if (schemaDao == null) {
            schemaDao = new SchemaManageDao(dbExcuter);
        }
        return schemaDao;
    }

    public void setDbExcuter(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public void setTx(ITransactionManagement tx) {
        this.tx = tx;
    }
    
    private MapManageDao mapManageDao;
    private MapManageDao getMapManageDao(){
        if(mapManageDao==null){
            mapManageDao = new MapManageDao();
            mapManageDao.setDbExcuter(dbExcuter);
        }
        return mapManageDao;
    }
    
    public String importSchema(SchemaBO bo, List<Map<String,String>> outSideRefMap, byte[] content) 
            throws AbstractQingIntegratedException, SQLException{
        
        int source = bo.getSource();
        String schemaName = bo.getSchemaName();
        String userId = bo.getUserId();
        String bizTag = bo.getBizTag();
        // Every imported schema is stored with type 1, and that type takes part in the
        // duplicate-name check below.
        bo.setSchemaType(1);
        // The id is generated up front because the outside references below are saved under it
        // before the schema row itself is inserted.
        String fId = dbExcuter.genStringId("T_QING_SASchema");
        bo.setfId(fId);
        // Only the text after the last underscore is treated as a counter: "sales_2" becomes
        // "sales_3", while "sales" or "_x" (underscore at index 0) gets "_1" appended. A
        // non-numeric suffix is replaced, so "a_b" becomes "a_1". The bo name changes only when a
        // clash was found.
        while(getSchemaDao().isNameExist(schemaName, bizTag, userId, source,bo.getSchemaType())){
            //重命名
            if(schemaName.lastIndexOf("_")>0){
                String indexStr = schemaName.substring(schemaName.lastIndexOf("_")+1, schemaName.length());
                schemaName = schemaName.substring(0, schemaName.lastIndexOf("_"));
                try{
                    Integer index = Integer.parseInt(indexStr);
                    schemaName += "_"+ (++index);
                }catch(NumberFormatException e){
                    schemaName += "_1";
                }
            }else{
                schemaName+="_1";
            }
            bo.setSchemaName(schemaName);
        }
        
        if (outSideRefMap != null && outSideRefMap.size() > 0) {
            List<OutsideReference> outSideRefList = ImportUtil.createOutSideRef(outSideRefMap, false);
            for (int i = 0; i < outSideRefList.size(); i++) {
                OutsideReference outSideRef = outSideRefList.get(i);
                // The target id is cleared before saving, so no id from the import data is stored
                // with the reference.
                outSideRef.setRefToId(null);
                getSchemaDao().saveSchemaRef(outSideRef, fId);
            }
        }
        
        // insertSchema receives bo with its final name and the fId generated above.
        getSchemaDao().insertSchema(bo,content);
        getSchemaDao().insertSchemaRelation(bo);
        
        return fId;
    }

    public void exportSchema(String userId, String bizTag, String parentFolder, ZipOutputStream zipOutputStream) 
            throws AbstractQingIntegratedException, IOException, SQLException{
        
        ArrayList<SchemaBO> schemaList = getSchemaDao().getSchemaByBiztag(bizTag, userId);
        // An empty list returns without writing any zip entry.
        if(schemaList.size()==0) return;
        for (int i = 0; i < schemaList.size(); i++) {
            SchemaBO schemaBO = schemaList.get(i);
            byte[] schemaContent = getSchemaDao().loadSchemaContent(schemaBO.getfId());
            List<OutsideReference> outSideRefList = null;
            // Only source 1 schemas export outside references; for other sources the list stays
            // null and the writer skips the reference part.
            if(schemaBO.getSource()==1){
                outSideRefList = getSchemaDao().loadSchemaRef(schemaBO.getfId());
                for(int j=0;j<outSideRefList.size();j++){
                    OutsideReference outSideRef = outSideRefList.get(j);
                    // A missing full path is rebuilt from the referenced map as persisted
                    // namespace, group name and map name joined by slashes; for example, namespace
                    // N, group "g" and map "m" give "N/g/m".
                    if(outSideRef.getRefToFullPath()==null){
                        String mapId = outSideRef.getRefToId();
                        MapVO mapVO = getMapManageDao().getMapPath(mapId);
                        String mapNameSpace = NameSpace.getNameSpace(mapVO.getNameSpace()).toPersistance();
                        String mapPath = mapNameSpace + '/' + mapVO.getMapGroupName()+'/'+mapVO.getMapName();
                        outSideRef.setRefToFullPath(mapPath);
                    }
                }
            }
            exportDataToZipOutputStream(schemaBO, schemaContent, outSideRefList, parentFolder, zipOutputStream);
        }
    }

    /**
     * 导出到zipStream
     */
    private static void exportDataToZipOutputStream(SchemaBO schemaBO,
            byte[] schemaContent, List<OutsideReference> outSideRef,String parentFolder, ZipOutputStream zipOutputStream) 
                    throws IOException, AbstractQingIntegratedException, SQLException {
        // For example, folder "exp", source 0 and schema "sales" yield
        // "exp/analysis/sales/sales.qing-schema".
        String folderName = null;
        if (schemaBO.getSource() == 0) {
            folderName = parentFolder + "/analysis";
        } else if (schemaBO.getSource() == 1) {
            folderName = parentFolder + "/square";
        }
        
        String schemaName = schemaBO.getSchemaName();
        // A name that is accepted as a file name is used directly as the folder and file name, and
        // the property file is written only when there is a default flag or there are references
        // to record.
        if(NameUtil.isFileNameAccept(schemaName)){
            //写入属性文件
            ExportSchemaProperty schemaProperty = null;
            if (schemaBO.IsDefault()) {
                schemaProperty = new ExportSchemaProperty();
                schemaProperty.setIsDefault("true");
            }
            if (outSideRef != null && outSideRef.size() > 0) {
                if (schemaProperty == null) {
                    schemaProperty = new ExportSchemaProperty();
                }
                schemaProperty.setReference(ImportUtil.createRefMap(outSideRef));
            }
            if (schemaProperty != null) {
                // putNextEntry closes the stream's previous entry, so neither file needs an
                // explicit closeEntry; the caller still owns the stream and must close it.
                zipOutputStream.putNextEntry(new ZipEntry(folderName + "/" + schemaName + "/qing-schema.xml"));
                IXmlElement propertyElement = schemaProperty.toXml();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                XmlUtil.save(propertyElement, baos);
                zipOutputStream.write(baos.toByteArray());
            }
            
            //写入schema文件
            zipOutputStream.putNextEntry(new ZipEntry(folderName + "/" + schemaName + "/" + schemaName + ".qing-schema"));
            zipOutputStream.write(schemaContent);
        }else{
            // Otherwise a random UUID replaces the name in every path, and the property file is
            // always written, because it is the only place in the zip that records the real name
            // next to the UUID.
            String uuid = UUID.randomUUID().toString();
            //写入属性文件
            zipOutputStream.putNextEntry(new ZipEntry(folderName + "/" + uuid +
                    "/qing-schema.xml"));
            ExportSchemaProperty schemaProperty = new ExportSchemaProperty();
            schemaProperty.setId(uuid);
            schemaProperty.setName(schemaName);
            if(schemaBO.IsDefault()) schemaProperty.setIsDefault("true");
            if (outSideRef != null && outSideRef.size() > 0) {
                schemaProperty.setReference(ImportUtil.createRefMap(outSideRef));
            }
            IXmlElement propertyElement = schemaProperty.toXml();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            XmlUtil.save(propertyElement, baos);
            zipOutputStream.write(baos.toByteArray());
            
            //写入schema文件
            zipOutputStream.putNextEntry(new ZipEntry(folderName + "/" + uuid + "/" + uuid + ".qing-schema"));
            zipOutputStream.write(schemaContent);
        }
    }

}
