package com.ellerel.meddream.exception;

/**
 * Exception if no data found for the tag specified
 *
 */

public class MissingOverlayTagException extends Exception {
    /**
     * A checked exception, so callers must catch or declare it.
     */
    public MissingOverlayTagException(String exception) {
        super(exception);
    }
}
