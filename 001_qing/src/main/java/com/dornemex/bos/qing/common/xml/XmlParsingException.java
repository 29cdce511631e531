package com.dornemex.bos.qing.common.xml;

/**
 * The bytes given are not a well-formed XML document.
 */
public class XmlParsingException extends Exception {
    private static final long serialVersionUID = 1L;

    public XmlParsingException(Throwable e) {
        super(e);
    }
}
