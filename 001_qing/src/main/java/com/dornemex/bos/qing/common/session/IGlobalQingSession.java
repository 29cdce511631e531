package com.dornemex.bos.qing.common.session;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;

import java.util.concurrent.TimeUnit;

/**
 * Text values and cached objects shared by all users and requests of the server.
 */
public interface IGlobalQingSession {

    String get(String key);

    void set(String key, String value);

    /**
     * Keeps the value for the given time after this call.
     */
    void set(String key, String value, long timeout, TimeUnit unit);

    void remove(String key);

    /**
     * Keeps the object's JSON under its cache key for its timeout.
     */
    void setCache(ISessionCacheable cacheable);
}
