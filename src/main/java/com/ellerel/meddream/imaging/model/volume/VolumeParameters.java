/*
 * Holds volume geometry and pixel format. The record keeps its array components by reference, so
 * later changes made by callers show through.
 */
package com.ellerel.meddream.imaging.model.volume;

public record VolumeParameters(
        double[] spacing,
        double[] imagePosition,
        double[] imageOrientation,
        double[] normalVector,
        Integer bitsAllocated,
        Integer rows,
        Integer columns,
        Integer pixelRepresentation,
        double rescaleIntercept
) {
}
