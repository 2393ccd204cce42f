package com.ellerel.medcad.definitions.responses;

import lombok.Getter;

@Getter
public class ResponseObject extends PluginResponse {
  /**
   * The data that will be sent back from a call to {@link Plugin#request}
   */
  private final Object result;

  /**
   * Constructs object response with provided object
   * 
   * @param result the data that will be sent back from a call to
   *               {@link Plugin#request}
   */
  public ResponseObject(Object result) {
    // Accepts any object, including null; nothing here checks it against what the form expects.
    super(ResponseType.REQUEST_OBJECT);

    this.result = result;
  }
}
