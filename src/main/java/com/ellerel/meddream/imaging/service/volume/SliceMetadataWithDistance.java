package com.ellerel.meddream.imaging.service.volume;

import com.ellerel.meddream.imaging.model.volume.SliceMetadata;

/**
 * Wrapper record to store a slice with its distance from the reference slice along the normal vector
 */
record SliceMetadataWithDistance(
        SliceMetadata slice,
        double distance
) {
}
