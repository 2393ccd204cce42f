/*
 * Study identifier narrowed to one user, with Lombok generating a getter for the user id and a
 * no-argument constructor.
 */
package com.ellerel.meddream.cache.model;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public class StudyUserId extends StudyId {

    private String userId;

    public StudyUserId(String studyUid, String storageId, String userId) {
        super(studyUid, storageId);
        this.userId = userId;
    }

    @Override
    public boolean equals(final Object o) {
        // The parent equals has already required the same runtime class, so the cast only ever
        // runs on a StudyUserId, whose user id must then match as well.
        return super.equals(o) && Objects.equals(userId, ((StudyUserId) o).userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getStudyUid(), getStorageId(), userId);
    }

    @Override
    public String toString() {
        return "StudyId{" +
               "studyUid='" + getStudyUid() + '\'' +
               ", storageId='" + getStorageId() + '\'' +
               ", userId='" + userId + '\'' +
               '}';
    }
}
