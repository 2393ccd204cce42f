/*
 * Decides whether an instance's metadata qualifies for video conversion and, when an MP4 already
 * exists for it, marks that metadata as having a video alternative. setVideoAlternativeIfNeed
 * reuses isConvertable, then asks the MP4 provider for the instance's content file and sets the
 * flag only if that file exists.
 */
package com.ellerel.meddream.content.utils;

import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.content.provider.impl.Mp4Provider;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;
import com.ellerel.meddream.util.FileUtils;
import com.ellerel.meddream.util.UidUtils;

import java.io.File;

public final class MultiframeConversionUtils {
    private MultiframeConversionUtils() {
    }

    /**
     * True only when the SOP class UID is in the configured conversion set and the instance has at
     * least two frames, so a single-frame instance of a listed class returns false.
     */
    public static boolean isConvertable(CachePreparationProperties cachePreparationProperties, InstanceMetaDataResource instanceMetaDataResource) {
        return cachePreparationProperties.getSopClassesForConversionToVideo().contains(instanceMetaDataResource.getSopClassUID()) &&
                instanceMetaDataResource.getNumberOfFrames() > 1;
    }

    public static void setVideoAlternativeIfNeed(String imageUid, InstanceId instanceId, InstanceMetaDataResource instanceMetaDataResource,
                                                 CachePreparationProperties cachePreparationProperties, Mp4Provider mp4Provider) {
        // Proceeds only when UidUtils.getFakeFrameId returns null for the image uid, and only then
        // asks the provider for the MP4 file.
        if (isConvertable(cachePreparationProperties, instanceMetaDataResource) && UidUtils.getFakeFrameId(imageUid) == null) {
            File mp4File = mp4Provider.getContent(instanceId);
            // A missing file leaves the flag untouched rather than setting it to false.
            if (FileUtils.exists(mp4File)) {
                instanceMetaDataResource.setVideoAlternative(true);
            }
        }
    }
}
