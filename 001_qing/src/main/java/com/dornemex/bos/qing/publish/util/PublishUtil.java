package com.dornemex.bos.qing.publish.util;

/**
 * Makes and recognises publish ids, which carry a prefix so they can be told apart from theme ids.
 */
public class PublishUtil {

    /**
     * Holds characters that are not hex digits, so no generated 32-digit id starts with it.
     */
    private static final String PUBLISH_ID_PREFIX = "pub_";

    private PublishUtil() {
    }

    /**
     * A publish id made from a unique seed such as a UUID; dashes are dropped, so a UUID gives a
     * 36-character id.
     */
    public static String getPublishId(String seed) {
        return PUBLISH_ID_PREFIX + seed.replace("-", "");
    }

    /**
     * Whether the id (a business tag, for instance) is a publish id; null gives false.
     */
    public static boolean isPublish(String id) {
        return id != null && id.startsWith(PUBLISH_ID_PREFIX);
    }
}
