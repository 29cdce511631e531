package com.dornemex.bos.qing.imexport.model;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.imexport.model.publish.AbstractCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.AbstractPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.LongerSquarePublishObject;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.dashboard.DsbPublishObject;
import com.dornemex.bos.qing.imexport.model.publish.embedded.EmbeddedCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.publish.subject.SubjectCarryDataInfo;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportSQLMacro;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * Holds one shared parser, configured once in the static block. It carries decoders for abstract
 * types that plain JSON decoding cannot instantiate.
 */
public class ImportedModelDecoder {
    private static JsonUtil.CustomJsonParser customJsonParser;

    static {
        customJsonParser = new JsonUtil.CustomJsonParser();
        customJsonParser.addCustomDecoder(AbstractPublishObject.class, new PublishObjJsonDecoder());
        customJsonParser.addCustomDecoder(AbstractCarryDataInfo.class, new PublishCarryDataInfoJsonDecoder());

        customJsonParser.addCustomDecoder(ExportMacro.class, new MacroDecoder());
        customJsonParser.addCustomDecoder(AbstractSource.class, new SourceFactory.SourceJsonDecoder());
    }

    public static <T> T decode(String jsonString, Class<T> clz) {
        return JsonUtil.decodeFromString(customJsonParser, jsonString, clz);
    }

    private static class PublishObjJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractPublishObject> {
        @Override
        protected AbstractPublishObject decode(Json Json) {
            // A dsbModelFileName key marks a dashboard publish object. Any other shape falls back
            // to LongerSquarePublishObject.
            if (Json.hasAttr("dsbModelFileName")) {
                return fromJson(Json, DsbPublishObject.class);
            }
            return fromJson(Json, LongerSquarePublishObject.class);
        }
    }

    private static class PublishCarryDataInfoJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractCarryDataInfo> {
        @Override
        protected AbstractCarryDataInfo decode(Json Json) {
            // Keys are checked in this order, so JSON holding several of them decodes as the first
            // match. JSON holding none throws.
            if (Json.hasAttr("dataModelingObj")) {
                return fromJson(Json, SubjectCarryDataInfo.class);
            }
            if (Json.hasAttr("embeddedDataInfo")) {
                return fromJson(Json, EmbeddedCarryDataInfo.class);
            }
            if (Json.hasAttr("carryDataInfos")) {
                return fromJson(Json, DsbCarryDataInfo.class);
            }
            throw new RuntimeException("Unknown AbstractCarryDataInfo.");
        }
    }

    private static class MacroDecoder extends JsonUtil.AbstractJsonDecoder<ExportMacro> {
        @Override
        protected ExportMacro decode(Json Json) {
            // Every ExportMacro is decoded as ExportSQLMacro, the only subtype handled here.
            return fromJson(Json, ExportSQLMacro.class);
        }
    }
}
