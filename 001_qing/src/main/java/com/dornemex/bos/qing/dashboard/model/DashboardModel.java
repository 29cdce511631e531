package com.dornemex.bos.qing.dashboard.model;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard, kept as the XML document it is stored in, with its widgets' outside references
 * (stored apart from the document). The client exchanges it as the document text and the
 * references.
 */
public class DashboardModel {

    private transient IXmlElement content;

    private String xml;

    private List<ReferenceMap> references = new ArrayList<ReferenceMap>();

    public void fromXml(IXmlElement node) {
        content = node;
    }

    /**
     * The document; one received as text is read on first use.
     */
    public IXmlElement toXml() {
        if (content == null) {
            try {
                content = xml == null ? XmlUtil.createNode("Dashboard")
                        : XmlUtil.loadRootElement(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            } catch (XmlParsingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return content;
    }

    /**
     * The widgets' outside references.
     */
    public List<ReferenceMap> pickReferences() {
        return references;
    }

    /**
     * Gives the dashboard its stored references and makes it ready to go to the client.
     */
    public void fixReferences(List<ReferenceMap> storedReferences) {
        references = storedReferences;
        xml = new String(XmlUtil.toByteArray(toXml()), StandardCharsets.UTF_8);
    }
}
