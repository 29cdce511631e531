package com.dornemex.bos.qing.common.session;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;

/**
 * Text values kept for the current user between calls.
 */
public interface IQingSession {

    String get(String key);

    void set(String key, String value);

    String getId();

    /**
     * Keeps the object's JSON under its cache key for its timeout.
     */
    void setCache(ISessionCacheable cacheable);
}
