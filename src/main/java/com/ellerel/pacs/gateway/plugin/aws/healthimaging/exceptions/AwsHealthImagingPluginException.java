/*
 * Base unchecked exception for the plugin, built from a message, a cause or both. The other
 * exceptions here extend it.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions;

public class AwsHealthImagingPluginException extends RuntimeException {
    public AwsHealthImagingPluginException(String message) {
        super(message);
    }
    public AwsHealthImagingPluginException(Throwable cause) {
        super(cause);
    }

  public AwsHealthImagingPluginException(String message, Throwable cause) {
    super(message, cause);
  }
}
