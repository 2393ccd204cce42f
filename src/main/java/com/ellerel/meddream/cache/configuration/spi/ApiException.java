package com.ellerel.meddream.cache.configuration.spi;

/**
 * Thrown by the API wrappers when no plugin API accepts the storage id of a call.
 */
public class ApiException extends RuntimeException {

  public ApiException(String message) {
    super(message);
  }
}
