package com.dornemex.bos.qing.common.session;

import com.dornemex.bos.qing.common.cache.ISessionCacheable;
import com.dornemex.bos.qing.common.context.QingContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Sessions kept in process, one per user.
 */
public class QingSessionUtil {

    private static final ConcurrentMap<String, IQingSession> SESSIONS = new ConcurrentHashMap<String, IQingSession>();

    private static final MemoryQingSession GLOBAL = new MemoryQingSession("global");

    private QingSessionUtil() {
    }

    /**
     * The session of the current user (a shared one when no user is current).
     */
    public static IQingSession getQingSessionImpl() {
        QingContext context = QingContext.getCurrent();
        String userId = context == null || context.getUserId() == null ? "" : context.getUserId();
        SESSIONS.putIfAbsent(userId, new MemoryQingSession(userId));
        return SESSIONS.get(userId);
    }

    /**
     * The session shared by all users of this server.
     */
    public static IGlobalQingSession getGlobalQingSessionImpl() {
        return GLOBAL;
    }

    /**
     * Keeps the object in the current user's session.
     */
    public static void setCache(ISessionCacheable cacheable) {
        getQingSessionImpl().setCache(cacheable);
    }

    /**
     * The object cached under the key in the current user's session, else in the shared one;
     * null when neither holds it. The type's fromJson decodes it.
     */
    public static <T extends ISessionCacheable> T getCache(String key, Class<T> type) {
        String json = getQingSessionImpl().get(key);
        if (json == null) {
            json = GLOBAL.get(key);
        }
        if (json == null) {
            return null;
        }
        try {
            return type.cast(type.newInstance().fromJson(json));
        } catch (InstantiationException e) {
            throw new IllegalArgumentException(type.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    /**
     * Removes the key from the current user's session and from the shared one.
     */
    public static void remove(String key) {
        ((MemoryQingSession) getQingSessionImpl()).remove(key);
        GLOBAL.remove(key);
    }

    /**
     * The value kept under the key in the current user's session, or null.
     */
    public static String get(String key) {
        return getQingSessionImpl().get(key);
    }
}
