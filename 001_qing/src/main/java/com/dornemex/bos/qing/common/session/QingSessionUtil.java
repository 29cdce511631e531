package com.dornemex.bos.qing.common.session;

import com.dornemex.bos.qing.common.context.QingContext;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Sessions kept in process, one per user.
 */
public class QingSessionUtil {

    private static final ConcurrentMap<String, IQingSession> SESSIONS = new ConcurrentHashMap<String, IQingSession>();

    private QingSessionUtil() {
    }

    /**
     * The session of the current user (a shared one when no user is current).
     */
    public static IQingSession getQingSessionImpl() {
        QingContext context = QingContext.getCurrent();
        String userId = context == null || context.getUserId() == null ? "" : context.getUserId();
        final ConcurrentMap<String, String> values = new ConcurrentHashMap<String, String>();
        SESSIONS.putIfAbsent(userId, new IQingSession() {
            public String get(String key) {
                return values.get(key);
            }

            public void set(String key, String value) {
                values.put(key, value);
            }
        });
        return SESSIONS.get(userId);
    }
}
