package com.dornemex.bos.qing.data.util;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.FileSource;

/**
 * Creates the source class that matches a Source element's type attribute.
 */
public class SourceFactory {

    /**
     * Returns a new, empty source of the element's type; the caller then reads it with fromXml.
     */
    public static AbstractSource instanceFromXml(IXmlElement node) throws ModelParseException {
        String type = node.getAttribute("type");
        if (FileSource.TYPE.equals(type)) {
            return new FileSource();
        }
        throw new ModelParseException("Unknown source type: " + type);
    }
}
