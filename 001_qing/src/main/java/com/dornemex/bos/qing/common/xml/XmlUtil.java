package com.dornemex.bos.qing.common.xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads XML documents into IXmlElement trees over the JDK's DOM.
 */
public class XmlUtil {

    public static IXmlElement loadRootElement(InputStream in) throws IOException, XmlParsingException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return new DomElement(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (SAXException e) {
            throw new XmlParsingException(e);
        } catch (ParserConfigurationException e) {
            throw new XmlParsingException(e);
        }
    }

    private static class DomElement implements IXmlElement {
        private final Element element;

        DomElement(Element element) {
            this.element = element;
        }

        /**
         * Returns null, not "", for an absent attribute.
         */
        public String getAttribute(String name) {
            return element.hasAttribute(name) ? element.getAttribute(name) : null;
        }

        public void setAttribute(String name, String value) {
            element.setAttribute(name, value);
        }
    }
}
