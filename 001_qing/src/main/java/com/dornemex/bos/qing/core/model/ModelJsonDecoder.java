package com.dornemex.bos.qing.core.model;

import com.dornemex.bos.qing.core.model.analysis.AbstractQingModel;
import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * Reads the models that the client sends as JSON.
 */
public class ModelJsonDecoder {

    private static final JsonUtil.CustomJsonParser PARSER = new JsonUtil.CustomJsonParser();

    static {
        PARSER.addCustomDecoder(AbstractQingModel.class, new PageModelJsonDecoder());
    }

    public static ModelBook decode(String json) {
        return JsonUtil.decodeFromString(PARSER, json, ModelBook.class);
    }

    public static Object decode(String json, Class<?> modelClass) {
        return JsonUtil.decodeFromString(PARSER, json, modelClass);
    }

    /**
     * The models the client sends to be executed.
     */
    public static ExecutingModelWrapper decodeForExecuting(String json) {
        return JsonUtil.decodeFromString(PARSER, json, ExecutingModelWrapper.class);
    }

    /**
     * Decodes a page's model as the class its type names; AbstractQingModel names it as its JSON
     * adapter, so that plain decoding of a model book reads its pages' models too.
     */
    public static class PageModelJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractQingModel> {

        @Override
        protected AbstractQingModel decode(Json json) {
            return fromJson(json, ModelBook.getModelClass(json.getAttrValue("type")));
        }
    }
}
