package com.ellerel.pacs.gateway.plugin.dcm4chee5;

/**
 * Exception thrown when some errors occur during this plugin usage.
 */
public class Dcm4chee5PluginException extends RuntimeException {

    public Dcm4chee5PluginException(String message) {
        super(message);
    }

    public Dcm4chee5PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
