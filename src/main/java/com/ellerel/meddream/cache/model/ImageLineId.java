/*
 * Immutable identifier for one step out of stepCount steps over an instance, holding study, series
 * and instance UIDs, a storage id and an optional extra frame number. The cache key and
 * getInstanceUid ignore the steps and the extra frame number, whereas makeInstanceUid appends that
 * number. Equality and hashing cover every field except the extra frame number.
 */
package com.ellerel.meddream.cache.model;

import com.ellerel.meddream.api.CacheableInstance;

import java.util.Objects;

public class ImageLineId implements CacheableInstance {

    final String studyUid;
    final String seriesUid;
    final String instanceUid;
    final int stepCount;
    final int step;
    final String storageId;
    /**
     * Optional and left null by the six-argument constructor, in which case makeInstanceUid
     * returns the plain instance UID.
     */
    final Integer fakeFrameId;

    public ImageLineId(String studyUid, String seriesUid, String instanceUid, int stepCount, int step, String storageId) {
        this(studyUid, seriesUid, instanceUid, stepCount, step, storageId, null);
    }

    public ImageLineId(String studyUid, String seriesUid, String instanceUid, int stepCount, int step, String storageId, Integer fakeFrameId) {
        this.studyUid = studyUid;
        this.seriesUid = seriesUid;
        this.instanceUid = instanceUid;
        this.stepCount = stepCount;
        this.step = step;
        this.storageId = storageId;
        this.fakeFrameId = fakeFrameId;
    }

    public String makeInstanceUid() {
        String ret = instanceUid;
        // For example, instance UID 1.2.3 with fakeFrameId 4 gives 1.2.3:4; a fakeFrameId of 0
        // still appends, and only null skips the suffix.
        if (fakeFrameId != null) {
            ret += ":" + fakeFrameId;
        }
        return ret;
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

    public int getStepCount() {
        return stepCount;
    }

    public int getStep() {
        return step;
    }

    @Override
    public String getKey() {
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
        ImageLineId that = (ImageLineId) o;
        // fakeFrameId takes no part in equality or hashing, so ids that differ only in it are
        // equal and hash alike.
        return stepCount == that.stepCount && step == that.step &&
               Objects.equals(studyUid, that.studyUid) &&
               Objects.equals(seriesUid, that.seriesUid) &&
               Objects.equals(instanceUid, that.instanceUid) &&
               Objects.equals(storageId, that.storageId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(studyUid, seriesUid, instanceUid, stepCount, step, storageId);
    }

    @Override
    public String toString() {
        return "ImageLineId{" +
               "studyUid='" + studyUid + '\'' +
               ", seriesUid='" + seriesUid + '\'' +
               ", instanceUid='" + instanceUid + '\'' +
               ", stepCount=" + stepCount +
               ", step=" + step +
               ", storageId='" + storageId + '\'' +
               '}';
    }
}
