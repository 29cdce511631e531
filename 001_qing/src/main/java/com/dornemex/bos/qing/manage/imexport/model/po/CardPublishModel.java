/*
 * Holds a card's publish settings and extends the shared publish model's XML with card attributes
 * on the "publish" child. It also supplies the file names and schema paths a card uses inside an
 * export zip. toXml lets the parent build the document first and then adds the card attributes.
 * fromXml reads those attributes before handing the same element to the parent.
 */
package com.dornemex.bos.qing.manage.imexport.model.po;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.imexport.model.po.AbstractPublishModel;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 卡片导出的model对象
 *
 */

public class CardPublishModel extends AbstractPublishModel implements ISubjectExportFilePathGetter {

    //卡片qs文件
    public static final String CARD_FILE_QS_XML = "card_qs.xml";//卡片的qs属性文件
    public static final String CARD_FILE_QS = "card.qs";//卡片的qs文件

    //卡片model文件
    public static final String CARD_FILE_SUBJECT_PUB_MODEL = "card.model";
    
    //卡片schema文件
    public static final String FILE_SUBJECT_PUB_CARD_XML = "cardrepositorypublish.xml";
    public static final String FILE_SUBJECT_PUB_CARD_SCHEMA_XML = "subject-pub-card-schema.xml";
    public static final String FILE_SUBJECT_PUB_CARD_SCHEMA = "subject-pub-card.schema";  
    public static final String FILE_SUBJECT_PUB_CARD_PNG = "subject-pub-card.png";   
    
    public static final String CARD_REPOSITORY = "cardrepository";
    
    private String cardGroup;
    private String imagePath;
    private String cardDesc;
    private String isPassive;
    /**
     * Held only in memory: toXml and fromXml neither write nor read these PNG bytes, and isPassive
     * is likewise left out of the XML.
     */
    private byte[] cardPngContent;
    /**
     * Stored in the XML as one JSON string attribute rather than as child elements.
     */
    private List<Map<String, String>> referenceList;
   
    public List<Map<String, String>> getReference() {
        return referenceList;
    }

    public void setReference(List<Map<String, String>> referenceList) {
        this.referenceList = referenceList;
    }

    public String getCardGroup() {
        return cardGroup;
    }

    public void setCardGroup(String cardGroup) {
        this.cardGroup = cardGroup;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }

    public String getIsPassive() {
        return isPassive;
    }

    public void setIsPassive(String isPassive) {
        this.isPassive = isPassive;
    }

    @Override
    public IXmlElement toXml() {
        IXmlElement xml = super.toXml();
        // This expects the parent's XML to contain a "publish" child; null fields are left out
        // rather than written as empty attributes.
        IXmlElement node = xml.getChild("publish");

        if (cardGroup != null) {
            node.setAttribute("cardGroup", cardGroup);
        }
        if (imagePath != null) {
            node.setAttribute("imagePath", imagePath);
        }
        if (cardDesc != null) {
            node.setAttribute("cardDesc", cardDesc);
        }
        if (referenceList != null) {
            node.setAttribute("referenceList", JsonUtil.encodeToString(referenceList));
        }

        return xml;
    }

    @Override
    public void fromXml(IXmlElement xml) {
        IXmlElement node = xml.getChild("publish");
        this.cardGroup = node.getAttribute("cardGroup");
        this.imagePath = node.getAttribute("imagePath");
        this.cardDesc = node.getAttribute("cardDesc");
        // The JSON is decoded as a raw List, so the element types are whatever the JSON parser
        // produces and are not checked against Map<String, String>.
        this.referenceList = JsonUtil.decodeFromString(node.getAttribute("referenceList"), List.class);
        super.fromXml(xml);
    }

    public void setCardPngContent(byte[] cardPngContent) {
        this.cardPngContent = cardPngContent;
    }
    
    public byte[] getCardPngContent() {
        return cardPngContent;
    }
    
    /**
     * These three getters return bare file names with no folder, so the caller decides where in
     * the zip they go.
     */
    @Override
    public String getBoxModelFileNameInZip() {
        return CARD_FILE_SUBJECT_PUB_MODEL;
    }

    @Override
    public String getQsFileNameInZip() {
        return CARD_FILE_QS;
    }

    @Override
    public String getQsFilePropertyFileNameInZip() {
        return CARD_FILE_QS_XML;
    }
    
    /**
     * With prefix "pub" this gives "pub/schema/subject-pub-card.schema".
     */
    @Override
    public String getSchemaFilePathInZip(String publishPrefixPath) {
        return publishPrefixPath + "/schema/" + FILE_SUBJECT_PUB_CARD_SCHEMA;
    }

    /**
     * Uses the same layout as the schema file: prefix "pub" gives
     * "pub/schema/subject-pub-card-schema.xml".
     */
    @Override
    public String getSchemaPropertyFilePathInZip(String publishPrefixPath) {

        return publishPrefixPath + "/schema/" + FILE_SUBJECT_PUB_CARD_SCHEMA_XML;
    }
}
