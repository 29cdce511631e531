package com.dornemex.bos.qing.data.util;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.BizSource;
import com.dornemex.bos.qing.data.model.designtime.source.FileSource;
import com.dornemex.bos.qing.util.JsonUtil;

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
        if (BizSource.TYPE.equals(type)) {
            return new BizSource();
        }
        throw new ModelParseException("Unknown source type: " + type);
    }

    /**
     * Decodes a source sent as JSON: by its "type" when it has one, else a source with a
     * "fileUrl" is a file source and any other one the host's business data.
     */
    public static class SourceJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractSource> {

        @Override
        protected AbstractSource decode(Json json) {
            String type = json.getAttrValue("type");
            if (FileSource.TYPE.equals(type) || type == null && json.hasAttr("fileUrl")) {
                return fromJson(json, FileSource.class);
            }
            if (BizSource.TYPE.equals(type) || type == null) {
                return fromJson(json, BizSource.class);
            }
            throw new IllegalArgumentException("Unknown source type: " + type);
        }
    }
}
