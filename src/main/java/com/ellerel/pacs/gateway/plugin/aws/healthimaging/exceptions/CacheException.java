/*
 * Cache failure that always carries both a message and an underlying cause.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions;

public class CacheException extends AwsHealthImagingPluginException {

  public CacheException(String message, Throwable cause) {
    super(message, cause);
  }
}
