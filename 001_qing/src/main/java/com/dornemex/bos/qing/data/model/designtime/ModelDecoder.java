package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.data.util.SourceFactory;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * Decodes the design-time models (box, sources, entities) that the designer sends as JSON.
 */
public class ModelDecoder {

    private static final JsonUtil.CustomJsonParser PARSER = new JsonUtil.CustomJsonParser();

    static {
        PARSER.addCustomDecoder(AbstractSource.class, new SourceFactory.SourceJsonDecoder());
        PARSER.addCustomDecoder(AbstractEntity.class, new EntityJsonDecoder());
    }

    /**
     * Null text gives null.
     */
    public static <T> T decode(String json, Class<T> type) {
        return JsonUtil.decodeFromString(PARSER, json, type);
    }

    /**
     * An entity with "children" is a union entity, any other a plain entity.
     */
    private static class EntityJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractEntity> {

        @Override
        protected AbstractEntity decode(Json json) {
            if (json.hasAttr("children")) {
                return fromJson(json, UnionEntity.class);
            }
            return fromJson(json, Entity.class);
        }
    }
}
