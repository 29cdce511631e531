package com.dornemex.bos.qing.util;

/**
 * Settings of the tenant the server runs for, read from the system properties.
 */
public class SystemPropertyUtil {

    public static String getTenantProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
