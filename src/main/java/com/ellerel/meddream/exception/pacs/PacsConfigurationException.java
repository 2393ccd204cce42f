/*
 * Unchecked exception built from a message, optionally with the underlying cause.
 */
package com.ellerel.meddream.exception.pacs;

public class PacsConfigurationException extends RuntimeException {

    public PacsConfigurationException(String message) {
        super(message);
    }

    public PacsConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
