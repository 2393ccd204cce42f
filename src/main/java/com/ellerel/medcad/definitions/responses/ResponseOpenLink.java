package com.ellerel.medcad.definitions.responses;

import com.ellerel.medcad.definitions.links.Link;

import lombok.Getter;

@Getter
public class ResponseOpenLink extends PluginResponse {
  /**
   * Link configuration that should be opened
   */
  private final Link link;

  /**
   * Constructs link response with provided link
   * 
   * @param link link to be opened
   */
  public ResponseOpenLink(Link link) {
    // The link is stored as given, with no validation of its URL or parameters.
    super(ResponseType.OPEN_LINK);

    this.link = link;
  }
}
