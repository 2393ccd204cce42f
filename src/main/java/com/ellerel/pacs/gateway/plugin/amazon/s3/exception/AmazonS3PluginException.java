package com.ellerel.pacs.gateway.plugin.amazon.s3.exception;

/**
 * Unchecked error of this plugin: bad settings, failed service calls and failed S3 downloads.
 */
public class AmazonS3PluginException extends RuntimeException {

    public AmazonS3PluginException(String message) {
        super(message);
    }

    public AmazonS3PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
