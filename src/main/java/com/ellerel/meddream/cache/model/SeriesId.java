/*
 * Identifies a series by its study, series and storage ids. getKey joins the three into one
 * string, and equals and hashCode compare all three with null-safe Objects calls.
 */
package com.ellerel.meddream.cache.model;

import com.ellerel.meddream.api.Cacheable;

import java.util.Objects;

public class SeriesId implements Cacheable {

    final String studyUid;
    final String seriesUid;
    final String storageId;

    /**
     * studyUid becomes "", so series "2" in storage "s" gives the key "-2_s".
     */
    public SeriesId(String seriesUid, String storageId) {
        this("", seriesUid, storageId);
    }

    /**
     * Nulls are stored as given; getKey then prints them as "null", so a null series gives
     * "1-null_s".
     */
    public SeriesId(String studyUid, String seriesUid, String storageId) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.storageId = storageId;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getSeriesUid() {
        return seriesUid;
    }

    public String getKey() {
        // No instance part. Example: "1-2_s" for study "1", series "2", storage "s".
        return studyUid + "-" + seriesUid + "_" + storageId;
    }

    public String getStorageId() {
        return storageId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Because getClass is compared rather than instanceof, an instance of a subclass is never
        // equal to a plain SeriesId.
        if (o == null || getClass() != o.getClass()) return false;
        SeriesId seriesId = (SeriesId) o;
        return Objects.equals(studyUid, seriesId.studyUid) &&
               Objects.equals(seriesUid, seriesId.seriesUid) &&
               Objects.equals(storageId, seriesId.storageId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal ids land in the same hash
        // bucket.
        return Objects.hash(studyUid, seriesUid, storageId);
    }

    @Override
    public String toString() {
        return "SeriesId{" +
               "studyUid='" + studyUid + '\'' +
               ", seriesUid='" + seriesUid + '\'' +
               ", storageId='" + storageId + '\'' +
               '}';
    }
}
