package com.dornemex.bos.qing.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads XML documents into IXmlElement trees over the JDK's DOM.
 */
public class XmlUtil {

    public static IXmlElement loadRootElement(InputStream in) throws IOException, XmlParsingException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // With this feature set, any input that contains a DOCTYPE declaration is refused by
            // the parser with a SAXException, which reaches the caller as XmlParsingException; a
            // parser that does not know the feature fails with ParserConfigurationException, which
            // is wrapped the same way.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // An IOException from reading the stream is not caught here and reaches the caller
            // unchanged; only the document element is kept, so comments or processing instructions
            // outside it are dropped.
            return new DomElement(factory.newDocumentBuilder().parse(in).getDocumentElement());
        } catch (SAXException e) {
            // The cause is kept, so the parser's message and position stay available to the
            // caller.
            throw new XmlParsingException(e);
        } catch (ParserConfigurationException e) {
            throw new XmlParsingException(e);
        }
    }

    /**
     * A new element with this tag name, not yet attached to any parent. It becomes the root when
     * it is written, or a child when it is given to addChild.
     */
    public static IXmlElement createNode(String name) {
        try {
            // Each new node gets its own empty document; addChild later adopts it into the
            // parent's document, so a tree can be built from nodes made one by one.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            return new DomElement(document.createElement(name));
        } catch (ParserConfigurationException e) {
            // Turned into an unchecked exception so that callers building trees need not declare a
            // checked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the element and its children as a UTF-8 document with an XML declaration, so the
     * first byte is always '<'.
     */
    public static void save(IXmlElement element, OutputStream out) throws IOException {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            // An empty string allows no protocol, so the transformer fetches no external DTD while
            // writing.
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            // newTransformer without a stylesheet gives the identity transform, which copies the
            // DOM tree to the stream as it is.
            Transformer transformer = factory.newTransformer();
            // The encoding named here is used both for the bytes written and in the XML
            // declaration.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(toDom(element)), new StreamResult(out));
        } catch (TransformerException e) {
            // Transformer failures become IOException, so save declares only one checked
            // exception, the same one that stream writes use.
            throw new IOException(e);
        }
    }

    /**
     * The element written as by save.
     */
    public static byte[] toByteArray(IXmlElement element) {
        // The whole document is held in memory before it is returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            save(element, out);
        } catch (IOException e) {
            // Only the transformer can fail here; writing to memory does not.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Appends the text to the element as a CDATA section.
     */
    public static void addCdata(IXmlElement element, String text) {
        element.addCData(text);
    }

    /**
     * Thrown by the readers that require a child or an attribute which is absent.
     */
    public static class NullException extends Exception {

        private static final long serialVersionUID = 1L;

        public NullException(String message) {
            super(message);
        }
    }

    /**
     * The first child with this name, or null.
     */
    public static IXmlElement getChild(IXmlElement element, String name) {
        return element.getChild(name);
    }

    /**
     * Required-child reader: for a missing Model child of a ModelPage element the message reads
     * "<Model> not found in <ModelPage>".
     */
    public static IXmlElement getChildNotNull(IXmlElement element, String name) throws NullException {
        IXmlElement child = element.getChild(name);
        if (child == null) {
            throw new NullException("<" + name + "> not found in <" + element.getName() + ">");
        }
        return child;
    }

    /**
     * An attribute that is present but empty returns "", because DomElement.getAttribute gives
     * null only when the attribute is absent.
     */
    public static String readAttrNotNull(IXmlElement element, String name) throws NullException {
        String value = element.getAttribute(name);
        if (value == null) {
            throw new NullException("attribute " + name + " not found in <" + element.getName() + ">");
        }
        return value;
    }

    /**
     * The attribute's value, or null when it is absent.
     */
    public static String readAttrWhenExist(IXmlElement element, String name) {
        return element.getAttribute(name);
    }

    /**
     * A present value must be a decimal integer: "12" gives 12, while "1.5" or "" throws
     * NumberFormatException.
     */
    public static Integer readAttrIntWhenExist(IXmlElement element, String name) {
        String value = element.getAttribute(name);
        return value == null ? null : Integer.valueOf(value);
    }

    /**
     * Never throws: "true" in any letter case gives TRUE, and any other present value, such as
     * "yes" or "1", gives FALSE.
     */
    public static Boolean readAttrBoolWhenExist(IXmlElement element, String name) {
        String value = element.getAttribute(name);
        return value == null ? null : Boolean.valueOf(value);
    }

    /**
     * Writes the attribute only when the value is not null.
     */
    public static void writeAttrWhenExist(IXmlElement element, String name, String value) {
        if (value != null) {
            element.setAttribute(name, value);
        }
    }

    /**
     * Writes the decimal form, e.g. 7 becomes "7", which readAttrIntWhenExist reads back.
     */
    public static void writeAttrIntWhenExist(IXmlElement element, String name, Integer value) {
        if (value != null) {
            element.setAttribute(name, value.toString());
        }
    }

    /**
     * Writes "true" or "false", which readAttrBoolWhenExist reads back to the same value.
     */
    public static void writeAttrBoolWhenExist(IXmlElement element, String name, Boolean value) {
        if (value != null) {
            element.setAttribute(name, value.toString());
        }
    }

    private static Element toDom(IXmlElement element) {
        if (!(element instanceof DomElement)) {
            throw new IllegalArgumentException("not an element made by XmlUtil: " + element);
        }
        return ((DomElement) element).element;
    }

    /**
     * Holds one DOM element; every wrapper handed out over the same node reads and changes that
     * one node.
     */
    private static class DomElement implements IXmlElement {
        private final Element element;

        DomElement(Element element) {
            this.element = element;
        }

        /**
         * Returns null, not "", for an absent attribute.
         */
        public String getAttribute(String name) {
            // The DOM's getAttribute returns "" for an absent attribute, so hasAttribute is
            // checked first to tell absent from empty.
            return element.hasAttribute(name) ? element.getAttribute(name) : null;
        }

        public void setAttribute(String name, String value) {
            element.setAttribute(name, value);
        }

        public String getName() {
            return element.getTagName();
        }

        public void addChild(IXmlElement child) {
            // Fails with IllegalArgumentException for a child that is not a DomElement.
            Element domChild = toDom(child);
            // adoptNode moves the node itself between the JDK's documents, so the caller's
            // IXmlElement keeps pointing at the attached child.
            if (domChild.getOwnerDocument() != element.getOwnerDocument()) {
                element.getOwnerDocument().adoptNode(domChild);
            }
            // Under the DOM's rules, appending a node that already has a parent first removes it
            // from that parent, so a child added twice ends up only in its last place.
            element.appendChild(domChild);
        }

        public IXmlElement getChild(String name) {
            // Walks direct children only and skips text, comment and CDATA nodes; the first
            // element whose tag matches wins.
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                    return new DomElement((Element) node);
                }
            }
            return null;
        }

        public List<IXmlElement> getChildren() {
            List<IXmlElement> children = new ArrayList<IXmlElement>();
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    children.add(new DomElement((Element) node));
                }
            }
            return children;
        }

        public List<IXmlElement> searchChildren(String name) {
            List<IXmlElement> children = new ArrayList<IXmlElement>();
            // Matches on the exact tag name, case included, and does not look into grandchildren.
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                    children.add(new DomElement((Element) node));
                }
            }
            return children;
        }

        public String getText() {
            // getTextContent joins the text of all descendants, so text inside nested child
            // elements is included too.
            return element.getTextContent();
        }

        public void addCData(String text) {
            // The section is created by the element's own document, so it can be appended without
            // being adopted.
            element.appendChild(element.getOwnerDocument().createCDATASection(text));
        }

        public List<String> getAttributeKeys() {
            List<String> keys = new ArrayList<String>();
            NamedNodeMap attributes = element.getAttributes();
            // The DOM keeps attributes in no set order, so the names need not come back in the
            // order they were written.
            for (int i = 0; i < attributes.getLength(); i++) {
                keys.add(attributes.item(i).getNodeName());
            }
            return keys;
        }
    }
}
