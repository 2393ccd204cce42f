package com.ellerel.meddream.exception;

/**
 * Exception thrown when problems found in settings only.
 */
public class SettingsWarningException extends RuntimeException {

    /**
     * Unchecked and outside MedDreamException; it keeps only a message.
     */
    public SettingsWarningException(String message) {
        super(message);
    }
}
