package com.ellerel.meddream.imaging.mpr;

import com.ellerel.meddream.imaging.mpr.model.MprProgressDetails;
import com.ellerel.meddream.imaging.mpr.model.MprTaskParameters;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Strategy interface for handling the output of individual reconstructed MPR slices.
 * Implementations can write slices to disk (DICOM files), memory (arrays),
 * or external APIs entirely independent of the core reconstruction pipeline.
 */
public interface MprSliceWriter {

    /**
     * Prepares the writer for a new reconstructed series.
     *
     * @param totalSlices      The expected total number of slices in this series.
     * @param params           The task parameters for this series.
     * @param progressReporter Callback to report incremental reconstruction progress.
     */
    default void beginSeries(
            int totalSlices,
            MprTaskParameters params,
            Consumer<MprProgressDetails> progressReporter
    ) throws IOException {
        // Default empty implementation
    }

    /**
     * Processes a fully reconstructed slice.
     * @param slice The context containing slice pixels, metadata, and spatial info.
     * @param params Original task parameters.
     * @throws IOException if writing or network operations fail.
     */
    void writeDicomSlice(MprSliceContext slice, MprTaskParameters params) throws IOException;

    /**
     * Finalizes the series after all slices have been processed.
     * Implementations can use this to close resources or trigger external notifications.
     */
    default void finalizeSeries(MprTaskParameters params
    ) throws IOException {
        // Default empty implementation
    }

    /**
     * Abort series, for example, by deleting output folder,
     * or ignore the process.
     *
     * @param params The task parameters for this series.
     */
    default void abortSeries(MprTaskParameters params) {
        // Default empty implementation
    }
}
