package com.dornemex.bos.qing.common.cache;

/**
 * An object kept in a session as JSON under its own cache key for a limited time.
 */
public interface ISessionCacheable {

    String getCacheKey();

    /**
     * How long the session keeps the object after it was last stored.
     */
    int getTimeoutSeconds();

    String toJson();

    /**
     * A new object decoded from what toJson wrote.
     */
    ISessionCacheable fromJson(String json);
}
