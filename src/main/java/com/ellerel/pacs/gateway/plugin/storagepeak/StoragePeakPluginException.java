package com.ellerel.pacs.gateway.plugin.storagepeak;

/**
 * Exception thrown when some errors occur during this plugin usage.
 */
public class StoragePeakPluginException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public StoragePeakPluginException(String message) {
        super(message);
    }

    public StoragePeakPluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
