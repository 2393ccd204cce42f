/*
 * Holds one live-share session: a generated ID, its links, participants keyed by their token, and
 * the latest persisted event for each key. getPersistedEvents returns those events sorted by
 * category. Participants can be found either by token or by socket session ID.
 */
package com.ellerel.meddream.liveshare.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SharingSession {
    private String liveShareSessionId;
    private GeneratedLinks links;
    /**
     * Keyed by Participant token; adding a participant whose token is already present replaces the
     * earlier one.
     */
    private Map<String, Participant> users = new ConcurrentHashMap<>();
    /**
     * Holds at most one event per key; a later persisted event with the same key replaces the
     * earlier one.
     */
    private Map<String, SharedEvent> state = new ConcurrentHashMap<>();

    public SharingSession() {
        this.liveShareSessionId = "liveshare-" + UUID.randomUUID();
    }

    public void addParticipant(Participant participant) {
        users.put(participant.getToken(), participant);
    }

    public Participant findParticipant(String userToken) {
        return users.get(userToken);
    }

    public void removeParticipant(String userToken) {
        users.remove(userToken);
    }

    public void eventDetected(SharedEvent event) {
        // Events not marked persist are not stored and so are not returned by getPersistedEvents.
        if (!event.isPersist()) {
            return;
        }
        state.put(event.getKey(), event);
    }

    public List<SharedEvent> getPersistedEvents() {
        // Sorting a copy leaves the shared map untouched; the sort is stable, so events with equal
        // category keep the map's iteration order.
        List<SharedEvent> result = new ArrayList<>(state.values());
        result.sort(new SharedEventsComparator());
        return result;
    }

    public Participant findParticipantBySocketSessionId(String socketSessionId) {
        for (Participant p : users.values()) {
            // String.valueOf turns a null socketSessionId into the text "null" instead of
            // throwing; this is a linear scan that returns the first match, or null if there is
            // none.
            if (String.valueOf(p.getSocketSessionId()).equals(socketSessionId)) {
                return p;
            }
        }
        return null;
    }

    private static class SharedEventsComparator implements Comparator<SharedEvent> {
        @Override
        public int compare(SharedEvent o1, SharedEvent o2) {
            // Ascending by category, e.g. categories 1 and 3 give -2, so category 1 comes first.
            return o1.getCategory() - o2.getCategory();
        }
    }
}
