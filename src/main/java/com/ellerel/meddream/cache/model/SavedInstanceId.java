/*
 * Instance identifier extended with a file and a flag saying whether only the study structure is
 * refreshed. It calls the four-argument parent constructor, so its extra frame number, frame and
 * codec start as null, and it adds the file and the flag to equality, hashing and text output.
 */
package com.ellerel.meddream.cache.model;

import java.io.File;
import java.util.Objects;

public class SavedInstanceId extends InstanceId {

    private final File file;
    private final boolean refreshStudyStructureOnly;

    public SavedInstanceId(String studyUid, String seriesUid, String instanceUid, String storageId,
                           File file, boolean refreshStudyStructureOnly) {
        super(studyUid, seriesUid, instanceUid, storageId);
        this.file = file;
        this.refreshStudyStructureOnly = refreshStudyStructureOnly;
    }

    public File getFile() {
        return file;
    }

    public boolean isRefreshStudyStructureOnly() {
        return refreshStudyStructureOnly;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The instanceof test admits only SavedInstanceId, and the parent check then also requires
        // the same runtime class and matching study, series, instance and storage ids.
        if (!(o instanceof SavedInstanceId)) return false;
        if (!super.equals(o)) return false;
        SavedInstanceId that = (SavedInstanceId) o;
        return isRefreshStudyStructureOnly() == that.isRefreshStudyStructureOnly() &&
               Objects.equals(getFile(), that.getFile());
    }

    @Override
    public int hashCode() {
        // Builds on the parent hash, so ids that are equal in the parent fields, the file and the
        // flag hash alike.
        return Objects.hash(super.hashCode(), getFile(), isRefreshStudyStructureOnly());
    }

    @Override
    public String toString() {
        return "SavedInstanceId{" +
               "studyUid='" + studyUid + '\'' +
               ", seriesUid='" + seriesUid + '\'' +
               ", instanceUid='" + instanceUid + '\'' +
               ", storageId='" + storageId + '\'' +
               ", fakeFrameId=" + fakeFrameId +
               ", frame=" + frame +
               ", videoCodec='" + videoCodec + '\'' +
               ", file=" + file +
               ", refreshStudyStructureOnly=" + refreshStudyStructureOnly +
               '}';
    }
}
