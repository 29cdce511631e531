/*
 * Keeps string values per key in a concurrent map. Each value carries an absolute expiry time in
 * milliseconds, or 0 for none. Expiry is checked lazily: an outdated entry is dropped only when
 * get reads it or remove deletes it.
 */
package com.dornemex.bos.qing.common.session;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * A session kept in this process: text values, each with an optional expiry time.
 */
class MemoryQingSession implements IQingSession, IGlobalQingSession {

    private static final class Entry {
        final String value;
        final long expireAt;

        Entry(String value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    private final String id;

    private final ConcurrentMap<String, Entry> values = new ConcurrentHashMap<String, Entry>();

    MemoryQingSession(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String get(String key) {
        Entry entry = values.get(key);
        if (entry == null) {
            return null;
        }
        // An expiry of 0 means the value is kept forever. For example, a value set at t=1000 ms
        // with a 5 s timeout expires at 6000, so a read at 6001 drops it and returns null.
        if (entry.expireAt > 0 && entry.expireAt < System.currentTimeMillis()) {
            // The two-argument remove drops only this exact entry, so a value another thread set
            // in the meantime survives.
            values.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public void set(String key, String value) {
        values.put(key, new Entry(value, 0));
    }

    public void set(String key, String value, long timeout, TimeUnit unit) {
        values.put(key, new Entry(value, System.currentTimeMillis() + unit.toMillis(timeout)));
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void setCache(ISessionCacheable cacheable) {
        set(cacheable.getCacheKey(), cacheable.toJson(), cacheable.getTimeoutSeconds(), TimeUnit.SECONDS);
    }
}
