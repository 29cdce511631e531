/*
 * Turns the host's business data service into an entity's meta or typed rows. Both public methods
 * go through call, which reads the service address from a system property on every request, posts
 * the request map as JSON to that address with the api name appended, and splits the reply into
 * data or an error. A licence error code becomes NoQingModelerLicenseException and any other error
 * code becomes BizDataCallException with the host's message. toValue decides the Java type of
 * every extracted value.
 */
package com.dornemex.bos.qing.data.service;

import com.dornemex.bos.qing.data.exception.BizDataCallException;
import com.dornemex.bos.qing.data.model.designtime.DesigningDataType;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.modeler.runtime.exception.NoQingModelerLicenseException;
import com.dornemex.bos.qing.util.HttpUtil;
import com.dornemex.bos.qing.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's facade over the host platform's business data service, at the address the
 * setting qing.bizdata.serverurl gives: an entity's meta as a user sees it, and its rows. Replies
 * are {"data":..} or {"errorCode":..,"errorMessage":..}.
 */
public class BizDataClient {

    /**
     * Read from the JVM system properties; call fails with BizDataCallException while it is unset.
     */
    public static final String SERVER_URL = "qing.bizdata.serverurl";

    /**
     * The host's answer for a missing QingModeler licence.
     */
    private static final String NO_MODELER_LICENSE = "noModelerLicense";

    /**
     * An entity as the host describes it to a user.
     */
    public static class EntityMeta {
        private String number;
        private String name;
        private boolean permitted;
        private boolean supportQingAnalysis;
        private List<Property> properties = new ArrayList<Property>();

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        /**
         * Whether the user may view the entity's data.
         */
        public boolean isPermitted() {
            return permitted;
        }

        /**
         * Whether the entity's form allows analysis.
         */
        public boolean isSupportQingAnalysis() {
            return supportQingAnalysis;
        }

        public List<Property> getProperties() {
            return properties;
        }
    }

    /**
     * Asks for the entity's meta as the given user sees it. A licence error is wrapped into
     * BizDataCallException here, so unlike queryRows this method never throws
     * NoQingModelerLicenseException.
     */
    public static EntityMeta getEntity(String userId, String entityNumber) throws BizDataCallException {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("userId", userId);
        request.put("entityNumber", entityNumber);
        try {
            // The reply's data element is turned back into text and decoded into EntityMeta.
            return JsonUtil.decodeFromString(call("entity", request).toString(), EntityMeta.class);
        } catch (NoQingModelerLicenseException e) {
            throw new BizDataCallException(e.getMessage(), e);
        }
    }

    /**
     * The entity's rows, each with the values of the fields in their order: numbers as Double,
     * dates and date-times (host text "yyyy-MM-dd[ HH:mm:ss]") as Date, the rest as text.
     */
    public static List<Object[]> queryRows(String userId, String entityNumber, List<Property> fields)
            throws BizDataCallException, NoQingModelerLicenseException {
        // Only the field names go to the host, and their order fixes where each value sits in a
        // returned row.
        List<String> names = new ArrayList<String>(fields.size());
        for (Property field : fields) {
            names.add(field.getName());
        }
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("userId", userId);
        request.put("entityNumber", entityNumber);
        request.put("fields", names);
        // Expects data to be an object whose rows member is an array of arrays.
        JsonArray rows = call("rows", request).getAsJsonObject().getAsJsonArray("rows");
        List<Object[]> result = new ArrayList<Object[]>(rows.size());
        for (JsonElement rowElement : rows) {
            JsonArray row = rowElement.getAsJsonArray();
            // Each row gets one slot per requested field, and slot i is converted with field i's
            // type. For example, with fields of type NUMBER then STRING, a host row [12,"A"]
            // becomes {12.0, "A"}.
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = toValue(row.get(i), fields.get(i).getDataType());
            }
            result.add(values);
        }
        return result;
    }

    private static Object toValue(JsonElement value, DesigningDataType dataType) throws BizDataCallException {
        // A missing or JSON null value stays null whatever the field type.
        if (value == null || value.isJsonNull()) {
            return null;
        }
        switch (dataType) {
        case INT:
        case NUMBER:
            // INT values also come back as Double, e.g. 3 becomes 3.0.
            return value.getAsDouble();
        case DATE:
        case DATETIME:
            String text = value.getAsString();
            try {
                // The pattern is chosen by length: a ten-character yyyy-MM-dd text uses the date
                // pattern and anything longer the date-time one. Parsing uses the JVM's default
                // time zone.
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new BizDataCallException("Not a date: " + text, e);
            }
        default:
            return value.getAsString();
        }
    }

    private static JsonElement call(String api, Map<String, Object> request) throws BizDataCallException,
            NoQingModelerLicenseException {
        // The address and the api name are joined with nothing between them, so the setting must
        // already end with the separator the service expects; a value ending in / yields a URL
        // ending in /rows.
        String url = System.getProperty(SERVER_URL);
        if (url == null) {
            throw new BizDataCallException("The host's business data service is not set (" + SERVER_URL + ").");
        }
        String reply = HttpUtil.post(url + api, null, JsonUtil.encodeToString(request));
        if (reply == null) {
            throw new BizDataCallException("The host's business data service cannot be reached at " + url);
        }
        JsonObject replyObject = JsonParser.parseString(reply).getAsJsonObject();
        if (replyObject.has("errorCode")) {
            // The licence code is checked before the general error so callers can tell a missing
            // licence from other host errors.
            if (NO_MODELER_LICENSE.equals(replyObject.get("errorCode").getAsString())) {
                throw new NoQingModelerLicenseException();
            }
            throw new BizDataCallException(replyObject.get("errorMessage").getAsString());
        }
        return replyObject.get("data");
    }
}
