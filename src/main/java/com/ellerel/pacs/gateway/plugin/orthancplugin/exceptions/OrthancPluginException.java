package com.ellerel.pacs.gateway.plugin.orthancplugin.exceptions;

/**
 * Thrown when a request to the Orthanc server, or the plugin's own cache work, fails.
 */
public class OrthancPluginException extends RuntimeException {

    public OrthancPluginException(String message) {
        super(message);
    }

    public OrthancPluginException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrthancPluginException(Throwable cause) {
        super(cause);
    }
}
