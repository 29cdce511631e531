package com.dornemex.bos.qing.common.framework.manage;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The clients that follow another client's call: what is published to a client also goes to its
 * relative clients.
 */
public class ClientCallManager {

    private static final ConcurrentMap<String, Set<String>> RELATIVES = new ConcurrentHashMap<String, Set<String>>();

    public static void addRelativeClientIDs(String clientID, String relativeClientID) {
        if (clientID == null || relativeClientID == null) {
            return;
        }
        RELATIVES.putIfAbsent(clientID, new CopyOnWriteArraySet<String>());
        RELATIVES.get(clientID).add(relativeClientID);
    }

    /**
     * The clients following the client; empty when there are none.
     */
    public static Set<String> getRelativeClientIDs(String clientID) {
        Set<String> relatives = clientID == null ? null : RELATIVES.get(clientID);
        return relatives == null ? Collections.<String>emptySet() : relatives;
    }
}
