package com.garberex.dicom.network;

/**
 * A-ABORT (PS3.8 section 9.3.8).
 */
public class Abort implements Pdu, ULServiceMessage {

  public static final int SOURCE_SERVICE_USER = 0;
  public static final int SOURCE_SERVICE_PROVIDER = 2;

  private final int source;
  private final int reason;

  public Abort(int source, int reason) {
    this.source = source;
    this.reason = reason;
  }

  public int getType() { return 7; }

  public int getMessageType() { return A_ABORT; }

  public String getMessageTypeName() { return "A-ABORT"; }

  public int getSource() { return source; }

  public int getReason() { return reason; }

  public String toString() {
    return getMessageTypeName() + " source: " + source + ", reason: " + reason;
  }
}
