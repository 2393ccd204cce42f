/*
 * Tracks one live-share participant, host or guest, and whether it has subscribed to every event
 * path its role needs. Each subscribe path passed to subscribeRequestDetected is tested against
 * the role's patterns, and each match is recorded in patternMatched. allSubscriptionsReady then
 * compares the recorded matches with the number of patterns for the role.
 */
package com.ellerel.meddream.liveshare.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Participant {

    /**
     * Each pattern must match the whole path and captures one slash-free segment as sessionId,
     * e.g. /live-share-events/abc/event-pushed gives sessionId abc.
     */
    public static final Pattern EVENT_PUSHED = Pattern.compile("^/live-share-events/(?<sessionId>[^/]+)/event-pushed$");
    /**
     * Differs from EVENT_PUSHED only by the leading /user, so no single path matches both.
     */
    public static final Pattern USER_EVENT_PUSHED = Pattern.compile("^/user/live-share-events/(?<sessionId>[^/]+)/event-pushed$");
    public static final Pattern USER_COUNT_CHANGED = Pattern.compile("^/live-share-events/(?<sessionId>[^/]+)/user-count-changed$");
    public static final Pattern USER_JOINED_SESSION = Pattern.compile("^/live-share-events/(?<sessionId>[^/]+)/user-joined-session$");

    // Subscriptions a participant must make before it counts as ready
    private static final Pattern[] guestSubscriptions = new Pattern[]{EVENT_PUSHED, USER_EVENT_PUSHED, USER_COUNT_CHANGED};
    private static final Pattern[] hostSubscriptions = new Pattern[]{USER_COUNT_CHANGED, USER_JOINED_SESSION};

    private String name;
    private boolean isHost;
    private String token;
    private String socketSessionId;
    private String httpSessionId;
    /**
     * Keyed by Pattern, so subscribing twice to the same path overwrites one entry and is never
     * counted twice; only true is ever stored.
     */
    private Map<Pattern, Boolean> patternMatched = new HashMap<>();

    public Participant(String name, boolean isHost) {
        this.name = name;
        this.isHost = isHost;
        // The random token is also the key under which SharingSession stores this participant.
        token = "token-" + UUID.randomUUID();
    }

    public void setHttpSessionId(String httpSessionId) {
        this.httpSessionId = httpSessionId;
    }

    public void subscribeRequestDetected(String path) {
        // Only the current role's patterns are tried, so a guest path ending in
        // user-joined-session records nothing.
        Pattern[] subscriptions = isHost ? hostSubscriptions : guestSubscriptions;
        for (Pattern pattern : subscriptions) {
            Matcher m = pattern.matcher(path);
            // matches() needs the full path to fit the pattern, so a path with an extra suffix is
            // not recorded.
            if (m.matches()) {
                patternMatched.put(pattern, true);
            }
        }
    }

    /**
     * Ready once every pattern of the role has matched at least once, e.g. a host needs
     * USER_COUNT_CHANGED and USER_JOINED_SESSION, so two matches.
     */
    public boolean allSubscriptionsReady() {
        Pattern[] subscriptions = isHost ? hostSubscriptions : guestSubscriptions;
        long matchCount = patternMatched.values().stream().filter(item -> item).count();
        return matchCount == subscriptions.length;
    }
}
