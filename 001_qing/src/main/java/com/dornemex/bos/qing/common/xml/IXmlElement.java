package com.dornemex.bos.qing.common.xml;

/**
 * One element of an XML document.
 */
public interface IXmlElement {

    String getAttribute(String name);

    void setAttribute(String name, String value);
}
