/*
 * Turns a service outcome into UTF-8 JSON bytes. A success wrapper is encoded as it is, while an
 * exception is first copied into an ordered map of fields. Only the error path logs, and only for
 * failures that are not flagged as expected.
 */
package com.dornemex.bos.qing.response;

import com.dornemex.bos.qing.common.exception.AbstractQingException;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The JSON bytes a service method replies with.
 */
public class ResponseUtil {

    public static byte[] output(ResponseSuccessWrap wrap) {
        return JsonUtil.encodeToString(wrap).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The error reply: {"success":false,"errorCode":..,"errorMsg":..,"expected":..}. Exceptions
     * that are not the program's own get error code 0.
     */
    public static byte[] output(Exception e) {
        // LinkedHashMap keeps the insertion order success, errorCode, expected, errorMsg when the
        // map is iterated.
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("success", false);
        if (e instanceof AbstractQingException) {
            AbstractQingException qingException = (AbstractQingException) e;
            error.put("errorCode", qingException.getErrorCode());
            error.put("expected", qingException.isExpectedStatus());
        } else {
            error.put("errorCode", 0);
            error.put("expected", false);
        }
        // A null message, as from a bare NullPointerException, falls back to the class name, so
        // errorMsg is never null.
        error.put("errorMsg", e.getMessage() == null ? e.getClass().getName() : e.getMessage());
        // The flag is read back from the map, so an exception that is not the program's own,
        // stored with false, is always logged.
        if (!Boolean.TRUE.equals(error.get("expected"))) {
            LogUtil.error("service call failed", e);
        }
        return JsonUtil.encodeToString(error).getBytes(StandardCharsets.UTF_8);
    }
}
