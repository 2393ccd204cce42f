/*
 * Key describing one cached item, from a study or a search result down to a single frame, scoped
 * to a session and a storage. All fields are final, and every convenience constructor chains into
 * the ten-argument one, which rejects a null storage id. equals and hashCode use only session,
 * study, series, instance, frame and storage. So the search filter, video codec, step and user id
 * never make two keys differ.
 */
package com.ellerel.meddream.model;

import com.ellerel.gateway.sdk.common.SearchAPI;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
public class CacheFile {
    final String sessionId;
    final String studyUid;
    final String seriesUid;
    final String instanceUid;
    final Integer frameId;
    final String storageId;
    final StudySearchFilter studySearchFilter;

    final String videoCodec;
    final Integer step;
    final String userId;

    public CacheFile(String sessionId, String studyUid, String storageId) {
        this(sessionId, studyUid, null, null, null, storageId, null);
    }

    /**
     * The storage id comes from the filter, so a null filter throws NullPointerException, and a
     * filter with a null storageId fails the storage check.
     */
    public CacheFile(String sessionId, StudySearchFilter studySearchFilter) {
        this(sessionId, null, null, null, null, studySearchFilter.storageId, studySearchFilter);
    }

    public CacheFile(String sessionId, String studyUid, String seriesUid, String instanceUid, String storageId) {
        this(sessionId, studyUid, seriesUid, instanceUid, null, storageId, null);
    }

    public CacheFile(String sessionId, String studyUid, String seriesUid,
                     String instanceUid, Integer frameId, String storageId) {
        this(sessionId, studyUid, seriesUid, instanceUid, frameId, storageId, null);
    }

    public CacheFile(String sessionId, String studyUid, String seriesUid, String instanceUid, Integer frameId, String storageId, StudySearchFilter studySearchFilter) {
        this(sessionId, studyUid, seriesUid, instanceUid, frameId, storageId, studySearchFilter, null, null, null);
    }

    public CacheFile(String sessionId, String studyUid, String seriesUid, String instanceUid, Integer frameId, String storageId, StudySearchFilter studySearchFilter, String userId) {
        this(sessionId, studyUid, seriesUid, instanceUid, frameId, storageId, studySearchFilter, null, null, userId);
    }

    /**
     * A null storageId throws IllegalArgumentException; every other argument may be null and is
     * stored unchecked.
     */
    public CacheFile(String sessionId, String studyUid, String seriesUid, String instanceUid, Integer frameId, String storageId, StudySearchFilter studySearchFilter, String videoCodec, Integer step, String userId) {
        if (storageId == null) {
            throw new IllegalArgumentException("Missing storage id");
        }

        this.sessionId = sessionId;
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.frameId = frameId;
        this.storageId = storageId;
        this.studySearchFilter = studySearchFilter;
        this.videoCodec = videoCodec;
        this.step = step;
        this.userId = userId;
    }

    /**
     * Requires an exact class match, so a subclass instance never equals a CacheFile. Two keys for
     * frame 3 of the same instance that differ only in videoCodec, step, userId or
     * studySearchFilter compare equal and count as one key in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CacheFile cacheFile = (CacheFile) o;
        return Objects.equals(sessionId, cacheFile.sessionId) &&
                Objects.equals(studyUid, cacheFile.studyUid) &&
                Objects.equals(seriesUid, cacheFile.seriesUid) &&
                Objects.equals(instanceUid, cacheFile.instanceUid) &&
                Objects.equals(frameId, cacheFile.frameId) &&
                Objects.equals(storageId, cacheFile.storageId);
    }

    /**
     * Hashes the same six fields that equals compares, which keeps the equals and hashCode
     * contract.
     */
    @Override
    public int hashCode() {
        return Objects.hash(sessionId, studyUid, seriesUid, instanceUid, frameId, storageId);
    }

    /**
     * Includes codec, step and user id for logging but leaves out the search filter.
     */
    @Override
    public String toString() {
        return "CacheFile{" +
                "sessionId='" + sessionId + '\'' +
                ", studyUid='" + studyUid + '\'' +
                ", seriesUid='" + seriesUid + '\'' +
                ", instanceUid='" + instanceUid + '\'' +
                ", frameId=" + frameId +
                ", videoCodec=" + videoCodec +
                ", step=" + step +
                ", storageId='" + storageId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    /**
     * Pairs a storage id with a gateway search query; Lombok provides an all-arguments constructor
     * and getters but no setters.
     */
    @Getter
    @AllArgsConstructor
    public static class StudySearchFilter {
        String storageId;
        SearchAPI.Query query;
    }
}
