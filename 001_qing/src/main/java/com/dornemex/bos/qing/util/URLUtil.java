package com.dornemex.bos.qing.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Query parameters of URLs: appending one and reading one back.
 */
public class URLUtil {

    /**
     * The URL with key=value added to its query, the value URL-encoded; a null value adds nothing.
     */
    public static String appendParamToUrl(String url, String key, String value) {
        if (value == null) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + encode(key) + "=" + encode(value);
    }

    /**
     * The decoded value of the query parameter, or null when the URL has none of that name.
     */
    public static String getUrlParam(String url, String key) {
        int queryStart = url == null ? -1 : url.indexOf('?');
        if (queryStart < 0) {
            return null;
        }
        for (String pair : url.substring(queryStart + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(decode(name))) {
                return eq < 0 ? "" : decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
