/*
 * Runtime error for a series UID that was not found; the text is wrapped in a
 * NoSuchElementException cause, so getMessage returns that cause's toString rather than the plain
 * text.
 */
package com.ellerel.meddream.exception;

import java.util.NoSuchElementException;

/**
 * Indicates an error when the required series UID is not found
 */
public class NoSuchSeriesException extends MedDreamException {

    public NoSuchSeriesException(String seriesUid) {
        super(new NoSuchElementException("Could not find series with UID " + seriesUid + " in any PACS"));
    }

    /**
     * Names the study and the one storage that was searched.
     */
    public NoSuchSeriesException(String studyUid, String seriesUid, String storageId) {
        super(new NoSuchElementException("Could not find series with UID " + seriesUid +
                " in study with UID " + studyUid + " in PACS " + storageId));
    }

}
