package com.ellerel.medcad.definitions.responses;

import lombok.Getter;

/**
 * The constructor is package-private, so only classes in this package can create response
 * subclasses.
 */
@Getter
public abstract class PluginResponse {
  /**
   * Type of the response object
   */
  private final ResponseType type;

  /**
   * Constructs plugin response with provided type
   * 
   * @param type type of the response object
   */
  PluginResponse(ResponseType type) {
    this.type = type;
  }
}
