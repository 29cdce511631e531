/*
 * Stores embedded data properties as string entries of a HashMap under fixed keys, so the typed
 * getters and setters and raw map access see the same data. toXml writes every non-blank entry
 * except the filter content as an attribute of an "EmbeddedData" node, and writes the filter
 * content as a CDATA child. fromXml reads them back the same way, and getDataSourceInfoVO hands
 * the map itself to a value object tagged as an embedded source.
 */
package com.dornemex.bos.qing.imexport.model.embeddeddata;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.imexport.importer.qhf.model.SourceTypeVO;
import com.dornemex.bos.qing.imexport.importer.qhf.model.datasourceinfovo.EmbededDataSourceInfoVO;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmbeddedDataInfo extends HashMap<String, String>{
    
    private static final long serialVersionUID = 2092753705267052122L;

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_BIZ_TAG = "bizTag";
    private static final String FILTER_CONTENT = "filterContent";
    
    public String getId() {
        return get(KEY_ID);
    }
    public void setId(String id) {
        put(KEY_ID, id);
    }
    public String getName() {
        return get(KEY_NAME);
    }
    public void setName(String name) {
        put(KEY_NAME, name);
    }
    public String getBizTag() {
        return get(KEY_BIZ_TAG);
    }
    public void setBizTag(String bizTag) {
        put(KEY_BIZ_TAG, bizTag);
    }
    public String getFilterContent() {
        return get(FILTER_CONTENT);
    }
    public void setFilterContent(String filterContent) {
        put(FILTER_CONTENT, filterContent);
    }
    
    public IXmlElement toXml() {
        IXmlElement embeddedDataElement = XmlUtil.createNode("EmbeddedData");
        for (Map.Entry<String, String> entry : this.entrySet()) {
            // Filter content is skipped here because it is written once as CDATA below; blank
            // values are dropped, so a key set to "" or "  " does not survive a round trip.
            if (StringUtils.isNotBlank(entry.getValue()) && !entry.getKey().equals(FILTER_CONTENT)) {
                embeddedDataElement.setAttribute(entry.getKey(), entry.getValue());
            }
        }
        IXmlElement filterContentElement = XmlUtil.createNode("FilterContent");
        XmlUtil.addCdata(filterContentElement, this.getFilterContent());
        embeddedDataElement.addChild(filterContentElement);
        return embeddedDataElement;
    }
    public void fromXml(IXmlElement embeddedDataObjElement, String type, String version) {
        List<String> attributeKeys = embeddedDataObjElement.getAttributeKeys();
        for (String attributeKey : attributeKeys) {
            // Every attribute is copied, including keys beyond the four named ones, so extra
            // attributes in the XML stay in the map and are written again by toXml.
            this.put(attributeKey, embeddedDataObjElement.getAttribute(attributeKey));
        }
        // This expects a FilterContent child, which toXml always writes.
        setFilterContent(embeddedDataObjElement.getChild("FilterContent").getText());
    }
    
    public EmbededDataSourceInfoVO getDataSourceInfoVO() {
        EmbededDataSourceInfoVO embededDataSourceInfoVO = new EmbededDataSourceInfoVO();
        embededDataSourceInfoVO.setSourceType(SourceTypeVO.SourceTypeEnum.embedded.name());
        embededDataSourceInfoVO.setEmbeddedDataInfo(this);
        return embededDataSourceInfoVO;
    }
}
