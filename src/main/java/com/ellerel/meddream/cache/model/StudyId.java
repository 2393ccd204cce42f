/*
 * Serialisable identifier of a study within one storage, compared and hashed by both fields. The
 * no-argument constructor leaves both fields null, and this class offers no setters.
 */
package com.ellerel.meddream.cache.model;

import com.ellerel.meddream.api.Cacheable;

import java.io.Serializable;
import java.util.Objects;

public class StudyId implements Cacheable, Serializable {

    private String studyUid;
    private String storageId;

    public StudyId() {
    }

    public StudyId(String studyUid, String storageId) {
        this.studyUid = studyUid;
        this.storageId = storageId;
    }

    public String getStudyUid() {
        return studyUid;
    }

    public String getStorageId() {
        return storageId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a StudyId never equals a StudyUserId that has the same
        // study and storage.
        if (o == null || getClass() != o.getClass()) return false;
        StudyId studyId = (StudyId) o;
        return Objects.equals(studyUid, studyId.studyUid) &&
               Objects.equals(storageId, studyId.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, storageId);
    }

    @Override
    public String toString() {
        return "StudyId{" +
               "studyUid='" + studyUid + '\'' +
               ", storageId='" + storageId + '\'' +
               '}';
    }
}
