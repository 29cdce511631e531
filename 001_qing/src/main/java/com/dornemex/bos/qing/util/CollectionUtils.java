package com.dornemex.bos.qing.util;

import java.util.Collection;

/**
 * Collection checks: empty means null or without elements.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
