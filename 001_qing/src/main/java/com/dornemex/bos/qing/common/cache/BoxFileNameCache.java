package com.dornemex.bos.qing.common.cache;

import com.dornemex.bos.qing.common.context.QingContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The name of the temp file that holds the current user's cached box (cube) model. One entry is
 * kept per tenant and user in memory, so it survives between that user's requests until it is
 * replaced or the server stops.
 */
public class BoxFileNameCache {

    private static final Map<String, BoxFileNameCache> CACHES = new ConcurrentHashMap<String, BoxFileNameCache>();

    private String filename;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * The entry of the user bound to this thread (see QingContext.getCurrent), or null when none
     * was set.
     */
    public static BoxFileNameCache getCache() {
        return CACHES.get(currentKey());
    }

    /**
     * Replaces the current user's entry; null removes it.
     */
    public static void setCache(BoxFileNameCache cache) {
        if (cache == null) {
            CACHES.remove(currentKey());
        } else {
            CACHES.put(currentKey(), cache);
        }
    }

    /**
     * Tenant and user of the current request. Without a bound context every caller shares the
     * key of the empty user.
     */
    private static String currentKey() {
        QingContext context = QingContext.getCurrent();
        if (context == null) {
            return "/";
        }
        return context.getTenantId() + "/" + context.getUserId();
    }
}
