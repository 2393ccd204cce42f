package com.ellerel.meddream.imaging.mpr;

import java.time.LocalDateTime;

/**
 * Encapsulates the core metadata and pixel data of a single reconstructed DICOM slice.
 *
 * @param dimensions          Pixel dimensions [columns, rows, depth] of the reconstructed slice.
 * @param spacing             Physical spacing between pixels in world coordinates [x, y, z].
 * @param pixelData           The raw 16-bit short array containing the slice's pixel values.
 * @param rescaleIntercept    The rescale intercept to transform raw pixel values to Hounsfield Units (HU).
 * @param sliceIndex          The sequential position index of this slice within the MPR series.
 * @param origin              The world-coordinate position [x, y, z] of the first pixel (top-left corner).
 * @param seriesTimestamp     Common timestamp shared by all instances in this series.
 * @param instanceTimestamp   Unique timestamp for this specific instance creation moment.
 * @param seriesInstanceUid   The UID of the series this slice belongs to.
 */
public record MprSliceContext(
        int[] dimensions,
        double[] spacing,
        short[] pixelData,
        double rescaleIntercept,
        int sliceIndex,
        double[] origin,
        LocalDateTime seriesTimestamp,
        LocalDateTime instanceTimestamp,
        String seriesInstanceUid
) {
}
