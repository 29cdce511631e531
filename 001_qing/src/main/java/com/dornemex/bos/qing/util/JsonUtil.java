/*
 * Wraps gson for encoding and decoding. One shared default Gson handles plain types, and a
 * CustomJsonParser collects per-type decoders in a builder and builds its Gson lazily. Each
 * AbstractJsonDecoder is registered for a base type: it reads the incoming object's attributes
 * through Json, chooses a concrete subclass and hands the same object back to gson's context to
 * decode as that subclass.
 */
package com.dornemex.bos.qing.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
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
        // getParameterized builds the List type at run time because a Class alone carries no
        // element type. For example, elementType String gives a List of String rather than gson's
        // default element types.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, elementType).getType());
    }

    /**
     * Decodes with the parser's registered decoders for the types that plain decoding cannot
     * instantiate.
     */
    public static <T> T decodeFromString(CustomJsonParser parser, String json, Class<T> type) {
        return parser.getGson().fromJson(json, type);
    }

    /**
     * A gson whose decoding of each registered type goes through that type's decoder.
     */
    public static class CustomJsonParser {

        private final GsonBuilder builder = new GsonBuilder();

        private Gson gson;

        public synchronized void addCustomDecoder(Class<?> type, AbstractJsonDecoder<?> decoder) {
            builder.registerTypeAdapter(type, decoder);
            // Registering drops the built Gson, so the next getGson rebuilds it with every decoder
            // added so far; a Gson handed out earlier keeps decoding without the new one.
            gson = null;
        }

        public synchronized Gson getGson() {
            if (gson == null) {
                gson = builder.create();
            }
            return gson;
        }
    }

    /**
     * Picks the concrete class of a JSON object by its attributes and decodes it as that class.
     */
    public abstract static class AbstractJsonDecoder<T> implements JsonDeserializer<T> {

        public T deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
            if (element == null || element.isJsonNull()) {
                return null;
            }
            // getAsJsonObject throws IllegalStateException for an array or primitive, so only JSON
            // objects, or JSON null, can be decoded this way.
            return decode(new Json(element.getAsJsonObject(), context));
        }

        protected abstract T decode(Json json);

        protected <E extends T> E fromJson(Json json, Class<E> type) {
            // Decoding through the context as the concrete subclass does not come back into this
            // decoder, because registerTypeAdapter binds a decoder to its exact type only.
            return json.context.deserialize(json.object, type);
        }

        /**
         * The JSON object being decoded.
         */
        protected static class Json {

            private final JsonObject object;

            private final JsonDeserializationContext context;

            Json(JsonObject object, JsonDeserializationContext context) {
                this.object = object;
                this.context = context;
            }

            public boolean hasAttr(String name) {
                return object.has(name) && !object.get(name).isJsonNull();
            }

            public String getAttrValue(String name) {
                // Both an absent attribute and a JSON null give null. getAsString throws for a
                // nested object or an array with more than one element.
                return hasAttr(name) ? object.get(name).getAsString() : null;
            }
        }
    }
}
