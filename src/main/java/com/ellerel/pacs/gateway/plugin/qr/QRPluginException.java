package com.ellerel.pacs.gateway.plugin.qr;

/**
 * Exception thrown when some errors occur during this plugin usage.
 */
public class QRPluginException extends RuntimeException {

    public QRPluginException(String message) {
        super(message);
    }

    public QRPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
