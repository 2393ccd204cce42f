/*
 * Builds and splits "virtual" UIDs of the form "<uid>:<suffix>", where the suffix is a frame
 * number or a hash. For example, makeFakeSopInstanceUid("1.2.3", 4) gives "1.2.3:4", from which
 * getSopInstanceUid returns "1.2.3" and getFakeFrameId returns "4". The methods that take a single
 * UID call contains on it, so a null argument throws NullPointerException.
 */
package com.ellerel.meddream.util;

import org.apache.commons.lang3.StringUtils;

public final class UidUtils {

    private UidUtils() {
    }

    public static String getSeriesInstanceUid(String seriesInstanceUid) {
        return getUid(seriesInstanceUid);
    }

    public static String getSopInstanceUid(String sopInstanceUid) {
        return getUid(sopInstanceUid);
    }

    private static String getUid(String instanceUid) {
        if (instanceUid.contains(":")) {
            String[] parts = instanceUid.split(":");
            return parts[0];
        }
        return instanceUid;
    }

    public static String getFakeFrameId(String sopInstanceUid) {
        return getFakeId(sopInstanceUid);
    }

    public static String getFakeSeriesId(String seriesInstanceUid) {
        return getFakeId(seriesInstanceUid);
    }

    private static String getFakeId(String uid) {
        if (uid.contains(":")) {
            String[] parts = uid.split(":");
            // split drops trailing empty strings, so "1.2:" yields one part and the method returns
            // null.
            return parts.length > 1 ? parts[1] : null;
        }
        return null;
    }

    public static String getVirtualSopInstanceUid(String sopInstanceUid, String fakeFrameId) {
        // An empty frame id counts as absent here, while makeSeriesInstanceUid checks only for
        // null, so an empty fakeId there gives "uid:".
        if (StringUtils.isNotEmpty(fakeFrameId)) {
            return String.format("%s:%s", sopInstanceUid, fakeFrameId);
        }
        return sopInstanceUid;
    }

    public static String makeSeriesInstanceUid(String seriesInstanceUid, String fakeId) {
        if (fakeId != null) {
            return seriesInstanceUid + ":" + fakeId;
        }
        return seriesInstanceUid;
    }

    public static boolean isFakeUid(String uid) {
        return uid.contains(":");
    }

    public static String makeFakeSeriesInstanceUid(String seriesInstanceUID, String sopInstanceUID) {
        // String.hashCode may be negative, giving a suffix such as "-57"; ValidationUtils accepts
        // an optional leading '-' in this suffix.
        return seriesInstanceUID + ":" + sopInstanceUID.hashCode();
    }

    public static String makeFakeSopInstanceUid(String sopInstanceUID, int frameNum) {
        return sopInstanceUID + ":" + frameNum;
    }

    public static String getResourceStudyUidIfNeeded(String resourceStudyUid, String tagsStudyUid) {
        // The resource UID is kept when it extends the tags UID, e.g. "1.2.3:5" with "1.2.3";
        // otherwise the tags UID, which may be null, is returned.
        if (resourceStudyUid != null && tagsStudyUid != null && resourceStudyUid.startsWith(tagsStudyUid)) {
            return resourceStudyUid;
        }
        return tagsStudyUid;
    }
}
