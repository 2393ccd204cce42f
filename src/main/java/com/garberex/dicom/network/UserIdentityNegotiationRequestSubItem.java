package com.garberex.dicom.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * User identity sub-item of a request, type 58H (PS3.7 annex D.3.3.7.1).
 */
class UserIdentityNegotiationRequestSubItem extends SubItem {

  private UserIdentityNegotiationRequest request;

  UserIdentityNegotiationRequestSubItem() {
  }

  UserIdentityNegotiationRequestSubItem(UserIdentityNegotiationRequest request) {
    this.request = request;
  }

  UserIdentityNegotiationRequest getUserIdentityNegotiationRequest() { return request; }

  public int getLength() {
    return 4 + 2 + 2 + request.getPrimaryField().length + 2 + request.getSecondaryField().length;
  }

  public void write(DataOutputStream out) throws IOException {
    out.write(0x58);
    out.write(0);
    out.writeChar(getLength() - 4);
    out.write(request.getUserIdentityType());
    out.write(request.isPositiveResponseRequested() ? 1 : 0);
    out.writeChar(request.getPrimaryField().length);
    out.write(request.getPrimaryField());
    out.writeChar(request.getSecondaryField().length);
    out.write(request.getSecondaryField());
  }

  public int read(DataInputStream in) throws IOException {
    in.read();
    in.read();
    int length = in.readChar();
    int type = in.read();
    boolean positive = in.read() == 1;
    byte[] primary = new byte[in.readChar()];
    in.readFully(primary);
    byte[] secondary = new byte[in.readChar()];
    in.readFully(secondary);
    request = new UserIdentityNegotiationRequest(type, positive, primary, secondary);
    return 4 + length;
  }
}
