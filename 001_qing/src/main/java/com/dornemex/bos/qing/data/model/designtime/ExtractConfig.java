package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Who a subject's scheduled extraction runs for besides its owner, and the policy (an
 * ExtractPolicy value) for every other user.
 */
public class ExtractConfig {

    public static final String XML_NODE = "ExtractConfig";

    private List<String> extractUserIds = new ArrayList<String>();
    private String defaultPolicy = ExtractPolicy.USE_THEME_CREATOR.getValue();

    /**
     * The live list.
     */
    public List<String> getExtractUserIds() {
        return extractUserIds;
    }

    public String getDefaultPolicy() {
        return defaultPolicy;
    }

    public void setDefaultPolicy(String defaultPolicy) {
        this.defaultPolicy = defaultPolicy;
    }

    /**
     * The user's id when the extraction runs for him; null otherwise.
     */
    public String findExtractUser(String userId) {
        return extractUserIds.contains(userId) ? userId : null;
    }

    public IXmlElement toXml() {
        IXmlElement node = XmlUtil.createNode(XML_NODE);
        node.setAttribute("defaultPolicy", defaultPolicy);
        for (String userId : extractUserIds) {
            IXmlElement userNode = XmlUtil.createNode("ExtractUser");
            userNode.setAttribute("id", userId);
            node.addChild(userNode);
        }
        return node;
    }

    public void fromXml(IXmlElement node) {
        defaultPolicy = node.getAttribute("defaultPolicy");
        List<String> newUserIds = new ArrayList<String>();
        for (IXmlElement userNode : node.searchChildren("ExtractUser")) {
            newUserIds.add(userNode.getAttribute("id"));
        }
        extractUserIds = newUserIds;
    }
}
