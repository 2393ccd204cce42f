/*
 * Serialisable, mutable identifier of a stored instance by study, series and instance UIDs and
 * storage id, with an optional extra frame number, frame and video codec. Each constructor chains
 * down to the seven-argument one and fills the optional fields it does not take with null. Lombok
 * adds a no-argument constructor and a setter for every field. Equality, hashing and the cache key
 * use only the four identifying fields.
 */
package com.ellerel.meddream.cache.model;

import com.ellerel.meddream.api.CacheableInstance;

import java.io.Serializable;
import java.util.Objects;

import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
public class InstanceId implements CacheableInstance, Serializable {

    /**
     * The fields are package-private so that SavedInstanceId in this package can read them
     * directly.
     */
    String studyUid;
    String seriesUid;
    String instanceUid;
    String storageId;
    Integer fakeFrameId;
    Integer frame;
    String videoCodec;

    public InstanceId(String instanceUid, String storageId) {
        this("", "", instanceUid, storageId);
    }

    public InstanceId(String studyUid, String seriesUid, String instanceUid, String storageId) {
        this(studyUid, seriesUid, instanceUid, storageId, null, null);
    }

    public InstanceId(String studyUid, String seriesUid, String instanceUid, String storageId, Integer fakeFrameId) {
        this(studyUid, seriesUid, instanceUid, storageId, fakeFrameId, null);
    }

    public InstanceId(String studyUid, String seriesUid, String instanceUid,
                      String storageId, Integer fakeFrameId, Integer frame) {
        this(studyUid, seriesUid, instanceUid, storageId, fakeFrameId, frame, null);
    }

    public InstanceId(String studyUid, String seriesUid, String instanceUid,
                      String storageId, Integer fakeFrameId, Integer frame, String videoCodec) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.storageId = storageId;
        this.fakeFrameId = fakeFrameId;
        this.frame = frame;
        this.videoCodec = videoCodec;
    }

    @Override
    public String getStudyUid() {
        return studyUid;
    }

    @Override
    public String getSeriesUid() {
        return seriesUid;
    }

    @Override
    public String getInstanceUid() {
        return instanceUid;
    }

    @Override
    public String getKey() {
        // Null fields appear as the text null, for example null-null-I_S for an id built with the
        // no-argument constructor where only the instance and storage were set.
        return studyUid + "-" + seriesUid + "-" +
               instanceUid + "_" + storageId;
    }

    public String getStorageId() {
        return storageId;
    }

    public Integer getFakeFrameId() {
        return fakeFrameId;
    }

    public Integer getFrame() {
        return frame;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstanceId that = (InstanceId) o;
        // fakeFrameId, frame and videoCodec are ignored, so ids that differ only in them collapse
        // to a single map or set entry; changing an identifying field through a setter changes the
        // hash, so do it only before the id is used as a key.
        return Objects.equals(studyUid, that.studyUid) &&
               Objects.equals(seriesUid, that.seriesUid) &&
               Objects.equals(instanceUid, that.instanceUid) &&
               Objects.equals(storageId, that.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, instanceUid, storageId);
    }

    @Override
    public String toString() {
        return "InstanceId{" +
               "studyUid='" + studyUid + '\'' +
               ", seriesUid='" + seriesUid + '\'' +
               ", instanceUid='" + instanceUid + '\'' +
               ", storageId='" + storageId + '\'' +
               ", fakeFrameId=" + fakeFrameId +
               ", frame=" + frame +
               ", videoCodec=" + videoCodec +
               '}';
    }
}
