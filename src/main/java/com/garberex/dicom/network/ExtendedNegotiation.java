package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

/**
 * SOP class extended negotiation: the service-class-application-information bytes of one SOP
 * class (PS3.7 annex D.3.3.5).
 */
public class ExtendedNegotiation {

  private UIDEntry abstractSyntax;
  private byte[] data;

  public ExtendedNegotiation() {
  }

  public ExtendedNegotiation(UIDEntry abstractSyntax, byte[] data) {
    this.abstractSyntax = abstractSyntax;
    this.data = data;
  }

  public UIDEntry getAbstractSyntax() { return abstractSyntax; }

  public void setAbstractSyntax(UIDEntry abstractSyntax) { this.abstractSyntax = abstractSyntax; }

  public byte[] getData() { return data; }

  public void setData(byte[] data) { this.data = data; }
}
