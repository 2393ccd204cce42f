package com.garberex.dicom.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * User identity sub-item of an acknowledge, type 59H (PS3.7 annex D.3.3.7.2).
 */
class UserIdentityNegotiationResponseSubItem extends SubItem {

  private UserIdentityNegotiationResponse response;

  UserIdentityNegotiationResponseSubItem() {
  }

  UserIdentityNegotiationResponseSubItem(UserIdentityNegotiationResponse response) {
    this.response = response;
  }

  UserIdentityNegotiationResponse getUserIdentityNegotiationResponse() { return response; }

  public int getLength() { return 4 + 2 + response.getServerResponse().length; }

  public void write(DataOutputStream out) throws IOException {
    out.write(0x59);
    out.write(0);
    out.writeChar(getLength() - 4);
    out.writeChar(response.getServerResponse().length);
    out.write(response.getServerResponse());
  }

  public int read(DataInputStream in) throws IOException {
    in.read();
    in.read();
    int length = in.readChar();
    byte[] serverResponse = new byte[in.readChar()];
    in.readFully(serverResponse);
    response = new UserIdentityNegotiationResponse(serverResponse);
    return 4 + length;
  }
}
