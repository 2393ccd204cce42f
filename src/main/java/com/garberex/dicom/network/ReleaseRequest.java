package com.garberex.dicom.network;

/**
 * A-RELEASE-RQ (PS3.8 section 9.3.6).
 */
public class ReleaseRequest implements Pdu, ULServiceMessage {

  public int getType() { return 5; }

  public int getMessageType() { return A_RELEASE_RQ; }

  public String getMessageTypeName() { return "A-RELEASE-RQ"; }

  public String toString() { return getMessageTypeName(); }
}
