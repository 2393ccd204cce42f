package com.ellerel.pacs.gateway.plugin.dicomweb;

/**
 * Unchecked base type for this plugin's errors, so callers need not declare them.
 */
public class DicomWebPluginException extends RuntimeException {

    public DicomWebPluginException(String message) {
        super(message);
    }

    public DicomWebPluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public DicomWebPluginException(Throwable cause) {
        super(cause);
    }
}
