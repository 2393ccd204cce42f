package com.ellerel.meddream.imaging.mpr.model;

/**
 * Represents MPR task completion result, containing study and series identifiers along with slice processing information.
 *
 * @param studyUid Study identifier used to get MPR series
 * @param seriesUid MPR series unique identifier
 * @param currentSlice Current processed slice index
 * @param totalSlices Total number of slices
 * @param storageId Storage unique identifier to get source data
 *
 */
public record MprTaskResult(
        String studyUid,
        String seriesUid,
        int currentSlice,
        int totalSlices,
        String storageId
) {
}
