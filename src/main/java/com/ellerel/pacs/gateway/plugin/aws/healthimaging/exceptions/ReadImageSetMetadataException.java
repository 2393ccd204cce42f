/*
 * Failure to read image set metadata, wrapping the cause behind it.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions;

public class ReadImageSetMetadataException extends AwsHealthImagingPluginException {

  public ReadImageSetMetadataException(String message, Throwable cause) {
    super(message, cause);
  }
}
