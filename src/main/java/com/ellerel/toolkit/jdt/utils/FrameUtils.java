/*
 * Decides whether an image has frames to extract, using the configured SOP class and modality
 * lists.
 */
package com.ellerel.toolkit.jdt.utils;

import com.ellerel.toolkit.jdt.configuration.JdtConfig;

/**
 * Frame utility class
 * */

public class FrameUtils {

    private FrameUtils() {}

    public static boolean shouldExtractFrames(String sopClassUid, String modality, Integer numberOfFrames) {

        // A null frame count counts as zero, so it always yields false.
        int frameCount = numberOfFrames == null ? 0 : numberOfFrames;
        // Modality is upper-cased before the lookup, but the SOP class UID must match exactly.
        boolean frameExtractorHandledImagePrc =
                JdtConfig.ENHANCED_IMAGE_STORAGE_SOP_CLASS_UIDS.contains(sopClassUid) ||
                        (modality != null && JdtConfig.MODALITIES_FOR_FRAME_EXTRACTION.contains(modality.toUpperCase()));

        return frameExtractorHandledImagePrc && frameCount > 1;
    }

}
