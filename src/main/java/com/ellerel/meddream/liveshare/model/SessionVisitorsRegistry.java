/*
 * Keeps a Spring-managed map from HTTP session ID to session so that a session can later be
 * invalidated by its ID alone. Sessions are held through weak references, so the map does not keep
 * them reachable.
 */
package com.ellerel.meddream.liveshare.model;

import jakarta.servlet.http.HttpSession;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class SessionVisitorsRegistry {

    private final Map<String, WeakReference<HttpSession>> visitors = new ConcurrentHashMap<>();

    public void registerSession(HttpSession session) {
        // putIfAbsent keeps the first session registered under an ID; registering the same ID
        // again changes nothing.
        visitors.putIfAbsent(session.getId(), new WeakReference<>(session));
    }

    public void invalidateSession(String sessionId) {
        if (sessionId == null) {
            return;
        }
        // An unknown ID yields an empty reference and so takes the same path as a collected
        // session: nothing is invalidated or removed.
        WeakReference<HttpSession> ref = visitors.getOrDefault(sessionId, new WeakReference<>(null));
        HttpSession session = ref.get();
        if (session != null) {
            try {
                session.invalidate();
            } catch (IllegalStateException ex) {
                // Invalidating an already invalidated session throws IllegalStateException; it is
                // logged, and the entry is still removed below.
                log.error("Error while invalidating the session {}", sessionId, ex);
            }
            visitors.remove(sessionId);
        }
    }
}
