package com.garberex.dicom.network;

/**
 * User identity sub-item of an association acknowledge (PS3.7 annex D.3.3.7.2).
 */
public class UserIdentityNegotiationResponse {

  private final byte[] serverResponse;

  public UserIdentityNegotiationResponse(byte[] serverResponse) {
    this.serverResponse = serverResponse == null ? new byte[0] : serverResponse;
  }

  public byte[] getServerResponse() { return serverResponse; }
}
