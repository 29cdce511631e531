package com.dornemex.bos.qing.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON through gson. Decoding null text gives null.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String encodeToString(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T decodeFromString(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> List<T> decodeFromStringToList(String json, Class<T> elementType) {
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, elementType).getType());
    }
}
