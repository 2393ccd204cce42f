/*
 * Holds live sharing sessions in memory, keyed by LiveShare session ID, in a synchronized map
 * shared by every messaging thread. Lookup by socket session ID scans all sessions while holding
 * the map's lock, which a synchronized map needs for safe iteration.
 */
package com.ellerel.meddream.liveshare;

import com.ellerel.meddream.liveshare.model.SharingSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("liveshare")
@Component
public class SessionsBean {
    private final Map<String, SharingSession> sessions;

    public SessionsBean() {
        sessions = Collections.synchronizedMap(new HashMap<>());
    }

    public void addSession(SharingSession session) {
        sessions.put(session.getLiveShareSessionId(), session);
    }

    public void removeSession(String sessionId) {
        sessions.remove(sessionId);
    }

    public SharingSession findSession(String sessionId) {
        return sessions.get(sessionId);
    }

    /**
     * Called on each socket disconnect and connect, but keeps no state.
     */
    public void registerDisconnectEvent(String socketSessionId) {
        // do nothing
    }

    public void registerConnectedEvent(String socketSessionId) {
        // do nothing
    }

    /**
     * Returns the first session that has a participant on this socket, or empty when none does.
     */
    public Optional<SharingSession> findSessionByParticipantSocketSessionId(String socketSessionId) {
        synchronized (sessions) {
            return sessions.values().stream()
                    .filter(s -> s.findParticipantBySocketSessionId(socketSessionId) != null)
                    .findFirst();
        }
    }
}
