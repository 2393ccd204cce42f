package com.ellerel.medcad.definitions.responses;

public class ResponseCloseForm extends PluginResponse {
  /**
   * Constructs response that closes the plugin's form
   */
  public ResponseCloseForm() {
    super(ResponseType.CLOSE_FORM);
  }
}
