/*
 * Immutable identifier of one frame of a stored instance, made of study, series and instance UIDs,
 * a frame number and a storage id. Equality and hashing use all five fields, while the cache key
 * leaves the frame out.
 */
package com.ellerel.meddream.cache.model;

import com.ellerel.meddream.api.CacheableInstance;

import java.util.Objects;

public class ImageId implements CacheableInstance {

    final String studyUid;
    final String seriesUid;
    final String instanceUid;
    final int frameId;
    final String storageId;

    public ImageId(String studyUid, String seriesUid, String instanceUid, int frameId, String storageId) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.frameId = frameId;
        this.storageId = storageId;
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

    public int getFrameId() {
        return frameId;
    }

    @Override
    public String getKey() {
        // All frames of one instance share a key: study A, series B, instance C, frame 3 and
        // storage S give A-B-C_S, the same key as frame 0.
        return studyUid + "-" + seriesUid + "-" +
               instanceUid + "_" + storageId;
    }

    public String getStorageId() {
        return storageId;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageId imageId = (ImageId) o;
        // Two ids are equal only when every field, frame included, matches and both are exactly
        // ImageId; an instance of a subclass never equals one.
        return frameId == imageId.frameId &&
               Objects.equals(studyUid, imageId.studyUid) &&
               Objects.equals(seriesUid, imageId.seriesUid) &&
               Objects.equals(instanceUid, imageId.instanceUid) &&
               Objects.equals(storageId, imageId.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, instanceUid, frameId, storageId);
    }

    @Override
    public String toString() {
        return "ImageId{" +
               "studyUid='" + studyUid + '\'' +
               ", seriesUid='" + seriesUid + '\'' +
               ", instanceUid='" + instanceUid + '\'' +
               ", frameId=" + frameId +
               ", storageId='" + storageId + '\'' +
               '}';
    }
}
