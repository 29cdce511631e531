package com.dornemex.bos.qing.common.xml;

import java.util.List;

/**
 * One element of an XML document.
 */
public interface IXmlElement {

    String getAttribute(String name);

    void setAttribute(String name, String value);

    /**
     * The element's tag name.
     */
    String getName();

    /**
     * Appends the child as the last child element. A child created by XmlUtil.createNode moves
     * into this element's document; it stays the same object, so it can still be changed.
     */
    void addChild(IXmlElement child);

    /**
     * The first direct child element with this tag name, or null when there is none.
     */
    IXmlElement getChild(String name);

    /**
     * Every direct child element with this tag name, in document order; empty when there is none.
     */
    List<IXmlElement> searchChildren(String name);

    /**
     * The element's text content, CDATA included.
     */
    String getText();

    /**
     * Appends the text as a CDATA section.
     */
    void addCData(String text);

    /**
     * The names of the element's attributes.
     */
    List<String> getAttributeKeys();

    /**
     * Every direct child element, in document order; empty when there is none.
     */
    List<IXmlElement> getChildren();
}
