package com.ellerel.pacs.gateway.plugin.pacsone;

/**
 * Exception thrown when some errors occur during this plugin usage.
 */
public class PacsOnePluginException extends RuntimeException {

    public PacsOnePluginException(String message) {
        super(message);
    }

    public PacsOnePluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
