package com.dornemex.bos.qing.core.model;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * Reads the models that the client sends as JSON.
 */
public class ModelJsonDecoder {

    public static ModelBook decode(String json) {
        return JsonUtil.decodeFromString(json, ModelBook.class);
    }

    public static Object decode(String json, Class<?> modelClass) {
        return JsonUtil.decodeFromString(json, modelClass);
    }

    /**
     * The models the client sends to be executed.
     */
    public static ExecutingModelWrapper decodeForExecuting(String json) {
        return JsonUtil.decodeFromString(json, ExecutingModelWrapper.class);
    }
}
