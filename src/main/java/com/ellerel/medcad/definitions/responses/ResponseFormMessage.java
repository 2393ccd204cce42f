package com.ellerel.medcad.definitions.responses;

import lombok.Getter;

@Getter
public class ResponseFormMessage extends PluginResponse {
  /**
   * Message that should be shown to the user
   */
  private final Message message;

  /**
   * Constructs form message response with provided message
   * 
   * @param message message that should be shown to the user
   */
  public ResponseFormMessage(Message message) {
    // The tag is the only thing that separates this from ResponseMessage, which carries the same
    // Message.
    super(ResponseType.SHOW_FORM_MESSAGE);

    this.message = message;
  }
}
