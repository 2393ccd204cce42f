package com.ellerel.meddream.imaging.mpr.model;

/**
 * Progress event details used for MPR task progress updates
 *
 * @param studyUid Unique identifier of the study used for MPR processing
 * @param seriesUid Unique identifier of the new MPR-generated series
 * @param currentSlice Current processed slice index
 * @param totalSlices Total number of slices to process
 * @param phase Processing phase
 *
 */
public record MprProgressDetails(
        String studyUid,
        String seriesUid,
        int currentSlice,
        int totalSlices,
        Phase phase
) {
    /**
     * Enumeration of processing phases.
     */
    public enum Phase {
        /**
         * The declaration order fixes each constant's ordinal, so reordering changes ordinal()
         * values and anything compared or stored by them.
         */
        PROCESSING,
        STORING
    }
}
