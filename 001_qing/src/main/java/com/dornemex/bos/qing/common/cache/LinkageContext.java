package com.dornemex.bos.qing.common.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The linkages of a data source's entities to host forms, by entity name, and whether the data
 * source is shown embedded in a host page.
 */
public class LinkageContext {

    private Map<String, LinkageFormInfo> linkageFormInfos = new HashMap<String, LinkageFormInfo>();
    private boolean embed;

    public void addLinkageFormInfo(String entityName, LinkageFormInfo formInfo) {
        linkageFormInfos.put(entityName, formInfo);
    }

    public void addAllLinkageFormInfo(Map<String, LinkageFormInfo> formInfos) {
        linkageFormInfos.putAll(formInfos);
    }

    /**
     * The live map.
     */
    public Map<String, LinkageFormInfo> getLinkageFormInfos() {
        return linkageFormInfos;
    }

    public boolean isEmbed() {
        return embed;
    }

    public void setEmbed(boolean embed) {
        this.embed = embed;
    }
}
