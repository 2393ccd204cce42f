/*
 * Event passed to EventAPI.pushEvent, made of a type and an untyped payload. CacheKey is an
 * immutable key of a session id with optional study, series and image UIDs.
 */
package com.ellerel.gateway.sdk.common.model;

import java.util.ArrayList;
import java.util.List;

public class Event {

    public enum EventType {
        RESERVED_FOR_TESTS, //Only for tests
        HTTP_SESSION_DESTROY,
        CACHED_STRUCTURE_CLEAR,
        CACHED_STUDY_CLEAR,
        CACHED_SERIES_CLEAR,
        CACHED_IMAGE_CLEAR,
        SHUTDOWN
    }

    private final EventType type;
    /**
     * Untyped payload that is not checked here, so readers must cast it to whatever the sender put
     * in.
     */
    private final Object data;

    public Event(EventType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public EventType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * Each constructor fills one more level, and the levels it does not take stay null.
     */
    public static class CacheKey {

        public final String sessionId;
        public final String studyUid;
        public final String seriesUid;
        public final String imageUid;

        /**
         * Study-level key; the series and image UIDs stay null.
         */
        public CacheKey(String sessionId, String studyUid) {
            this.sessionId = sessionId;
            this.studyUid = studyUid;
            this.imageUid = null;
            this.seriesUid = null;
        }

        public CacheKey(String sessionId, String studyUid, String seriesUid) {
            this.sessionId = sessionId;
            this.studyUid = studyUid;
            this.seriesUid = seriesUid;
            this.imageUid = null;
        }

        public CacheKey(String sessionId, String studyUid, String seriesUid, String imageUid) {
            this.sessionId = sessionId;
            this.studyUid = studyUid;
            this.seriesUid = seriesUid;
            this.imageUid = imageUid;
        }

        /**
         * Lists only the non-null parts, so session s1 with study 1.2 gives
         * CacheKey[sessionId='s1', studyUid='1.2'].
         */
        @Override
        public String toString() {
            List<String> parts = new ArrayList<>();
            if (this.sessionId != null) {
                parts.add("sessionId='" + sessionId + '\'');
            }
            if (this.studyUid != null) {
                parts.add("studyUid='" + studyUid + '\'');
            }
            if (this.seriesUid != null) {
                parts.add("seriesUid='" + seriesUid + '\'');
            }
            if (this.imageUid != null) {
                parts.add("imageUid='" + imageUid + '\'');
            }
            return "CacheKey[" + String.join(", ", parts) + ']';
        }
    }

}
