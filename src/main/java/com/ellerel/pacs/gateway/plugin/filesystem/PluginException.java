package com.ellerel.pacs.gateway.plugin.filesystem;

/**
 * Unchecked error of this plugin, so callers need not declare it.
 */
public class PluginException extends RuntimeException {

    public PluginException(String message) {
        super(message);
    }

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
