package com.ellerel.pacs.gateway.plugin.dcm4chee2.exception;

/**
 * Exception thrown when some errors occur during this plugin usage.
 */
public class Dcm4chee2PluginException extends RuntimeException {

    public Dcm4chee2PluginException(String message) {
        super(message);
    }

    public Dcm4chee2PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
