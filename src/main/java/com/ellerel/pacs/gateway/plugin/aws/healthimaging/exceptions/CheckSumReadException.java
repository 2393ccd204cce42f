/*
 * Checksum read failure that carries a message only, with no cause.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions;

public class CheckSumReadException extends AwsHealthImagingPluginException {

  public CheckSumReadException(String message) {
    super(message);
  }
}
