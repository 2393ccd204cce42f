package com.ellerel.medcad.definitions.responses;

import lombok.Getter;

/**
 * Final, unlike the other response classes, so it cannot be subclassed.
 */
@Getter
public final class ResponseMessage extends PluginResponse {
  /**
   * Message that should be shown to the user
   */
  private final Message message;

  /**
   * Constructs message response with provided message
   * 
   * @param message message that should be shown to the user
   */
  public ResponseMessage(Message message) {
    super(ResponseType.SHOW_MESSAGE);

    this.message = message;
  }
}
