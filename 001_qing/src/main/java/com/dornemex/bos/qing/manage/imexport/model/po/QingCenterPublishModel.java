/*
 * Extends the shared publish model with a catalog attribute and names every file that a publish to
 * the center uses in an export zip, for both subjects and dashboards. The subject getters build
 * schema paths under a "schema" subfolder of the given prefix. The dashboard getters put the
 * reference and model files directly under the prefix. The remaining getters return bare file
 * names that the caller places. toXml and fromXml touch only the catalog on the "publish" child
 * and leave everything else to the parent class.
 */
package com.dornemex.bos.qing.manage.imexport.model.po;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.imexport.model.po.AbstractPublishModel;


public class QingCenterPublishModel extends AbstractPublishModel implements ISubjectExportFilePathGetter, IDashboardExportFilePathGetter {

    //导出文件目录名
    public static final String PUB_QINGCENTER_FOLDER = "qingcenter";
    //仪表盘文件名
    public static final String FILE_DSB_PUB_QINGCENTER_XML = "dsb-pub-qingcenter.xml";
    public static final String FILE_DSB_PUB_QINGCENTER_REF_XML = "dsb-pub-qingcenter-ref.xml";
    public static final String FILE_DSB_PUB_QINGCENTER_MODEL = "dsb-pub-qingcenter.model";

    //仪表盘schema文件
    public static final String FILE_DSB_PUB_QINGCENTER_SCHEMA_XML = "dsb-pub-qingcenter-schema.xml";
    public static final String FILE_DSB_PUB_QINGCENTER_SCHEMA = "dsb-pub-qingcenter.schema";
    
    //仪表盘图片文件
    public static final String FILE_DSB_PUB_QINGCENTER_PICTURE_XML = "dsb-pub-qingcenter-picture.xml";
    public static final String FILE_DSB_PUB_QINGCENTER_PICTURE = "dsb-pub-qingcenter-picture";
    
    public static final String FILE_DSB_PUB_QINGCENTER_PROGRAMABLECARD_XML = "dsb-pub-qingcenter-programablecard.xml";
    public static final String FILE_DSB_PUB_QINGCENTER_PROGRAMABLECARD = "dsb-pub-qingcenter-programablecard";
    
    public static final String FILE_DSB_PUB_QINGCENTER_UNSUPPORTED_SOURCE = "dsb-pub-qingcenter-unsupported-source";
    
    public static final String FILE_SUBJECT_PUB_QINGCENTER_XML = "subject-pub-qingcenter.xml";

    public static final String FILE_SUBJECT_PUB_QINGCENTER_SCHEMA_XML = "subject-pub-qingcenter-schema.xml";
    public static final String FILE_SUBJECT_PUB_QINGCENTER_SCHEMA = "subject-pub-qingcenter.schema";

    public static final String QINGCENTER_FILE_QS_XML = "qingcenter_qs.xml";
    public static final String QINGCENTER_FILE_QS = "qingcenter.qs";

    public static final String QINGCENTER_FILE_SUBJECT_PUB_MODEL = "qingcenter.model";


    /**
     * Written to and read from the "catalog" attribute of the publish node; a null catalog is
     * simply not written.
     */
    private String catalog;

    @Override
    public String getBoxModelFileNameInZip() {
        return QINGCENTER_FILE_SUBJECT_PUB_MODEL;
    }

    @Override
    public String getQsFileNameInZip() {
        return QINGCENTER_FILE_QS;
    }

    @Override
    public String getQsFilePropertyFileNameInZip() {
        return QINGCENTER_FILE_QS_XML;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    @Override
    public IXmlElement toXml() {
        IXmlElement xml = super.toXml();
        // This expects the parent's XML to contain a "publish" child.
        IXmlElement node = xml.getChild("publish");

        if (catalog != null) {
            node.setAttribute("catalog", catalog);
        }

        return xml;
    }

    @Override
    public void fromXml(IXmlElement xml) {
        // Reads the catalog before calling the parent, so the element must already carry the
        // "publish" child.
        IXmlElement node = xml.getChild("publish");
        this.catalog = node.getAttribute("catalog");
        super.fromXml(xml);
    }

    @Override
    public String getSchemaFilePathInZip(String publishPrefixPath) {
        // With prefix "pub" this gives
        // "pub/schema/subject-pub-qingcenter.schema".
        return publishPrefixPath + "/schema/" + FILE_SUBJECT_PUB_QINGCENTER_SCHEMA;
    }
    
    @Override
    public String getSchemaPropertyFilePathInZip(String publishPrefixPath) {
        // Prefix "pub" gives "pub/schema/subject-pub-qingcenter-schema.xml".
        return publishPrefixPath + "/schema/" + FILE_SUBJECT_PUB_QINGCENTER_SCHEMA_XML;
    }
    
    @Override
    public String getDsbRefInfoPath(String publishPrefixPath) {
        // No schema subfolder is used here: prefix "pub" gives "pub/dsb-pub-qingcenter-ref.xml",
        // and getDsbModelPath likewise gives "pub/dsb-pub-qingcenter.model".
        return publishPrefixPath + "/" + FILE_DSB_PUB_QINGCENTER_REF_XML;
    }
    
    @Override
    public String getDsbModelPath(String publishPrefixPath) {
        return publishPrefixPath + "/" + FILE_DSB_PUB_QINGCENTER_MODEL;
    }
    
    /**
     * Dashboard schema names carry no prefix, unlike the subject schema paths above; the caller
     * joins them to a folder.
     */
    @Override
    public String getSchemaPropertyFileNameInZip() {
        return FILE_DSB_PUB_QINGCENTER_SCHEMA_XML;
    }

    @Override
    public String getSchemaFileNameInZip() {
        return FILE_DSB_PUB_QINGCENTER_SCHEMA;
    }

    @Override
    public String getPicturePropertyFileNameInZip() {
        return FILE_DSB_PUB_QINGCENTER_PICTURE_XML;
    }

    /**
     * The picture and programmable card data names carry no file extension, while their matching
     * property names end in .xml.
     */
    @Override
    public String getPictureFileInZip() {
        return FILE_DSB_PUB_QINGCENTER_PICTURE;
    }
    
    @Override
    public String getProgramableCardPropertyFileNameInZip() {
        return FILE_DSB_PUB_QINGCENTER_PROGRAMABLECARD_XML;
    }

    @Override
    public String getProgramableCardFileInZip() {
        return FILE_DSB_PUB_QINGCENTER_PROGRAMABLECARD;
    }
    
    /**
     * Returns a name without the .xml extension, unlike the other property file getters in this
     * class.
     */
    @Override
    public String getUnsupportedSourcePropertyFileNameInZip() {
        return FILE_DSB_PUB_QINGCENTER_UNSUPPORTED_SOURCE;
    }
}
