/*
 * Sends a JSON POST with java.net's HttpURLConnection and reads the whole reply as UTF-8 text. An
 * IOException from connecting, writing or reading is logged with the URL and turned into a null
 * result, so callers must treat null as failure.
 */
package com.dornemex.bos.qing.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP calls to outside servers such as the chat-robot webhooks.
 */
public class HttpUtil {

    /**
     * POSTs the JSON body with the headers given (null for none) and returns the reply body, or
     * null when the server cannot be reached.
     */
    public static String post(String url, Map<String, String> headers, String body) {
        // Only IOException is caught: a null body throws NullPointerException at getBytes, and a
        // malformed URL is reported as null after logging.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The connect wait is bounded at 10 s and each read at 30 s; when either runs out, the
            // IOException makes the result null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // This is set before the caller's headers, so a Content-Type entry in the map replaces
            // this value.
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            // For a status of 400 or more the body comes from the error stream, so an error
            // reply's text is still returned. When that stream is null because there is no body,
            // the result is null.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    reply.write(buffer, 0, n);
                }
                return new String(reply.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.error("post to " + url + " failed", e);
            return null;
        }
    }
}
