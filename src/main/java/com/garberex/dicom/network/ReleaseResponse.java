package com.garberex.dicom.network;

/**
 * A-RELEASE-RP (PS3.8 section 9.3.7).
 */
public class ReleaseResponse implements Pdu, ULServiceMessage {

  public int getType() { return 6; }

  public int getMessageType() { return A_RELEASE_RP; }

  public String getMessageTypeName() { return "A-RELEASE-RP"; }

  public String toString() { return getMessageTypeName(); }
}
