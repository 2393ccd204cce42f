package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SOP class extended negotiation sub-item, type 56H (PS3.7 annex D.3.3.5).
 */
class ExtendedNegotiationSubItem extends SubItem {

  private UIDEntry uidEntry;
  private byte[] applicationInfo;

  ExtendedNegotiationSubItem() {
  }

  ExtendedNegotiationSubItem(UIDEntry uidEntry, byte[] applicationInfo) {
    this.uidEntry = uidEntry;
    this.applicationInfo = applicationInfo == null ? new byte[0] : applicationInfo;
  }

  UIDEntry getUIDEntry() { return uidEntry; }

  byte[] getApplicationInfo() { return applicationInfo; }

  public int getLength() { return 4 + 2 + uidEntry.getValue().length() + applicationInfo.length; }

  public void write(DataOutputStream out) throws IOException {
    out.write(0x56);
    out.write(0);
    out.writeChar(getLength() - 4);
    UidSubItems.writeUid(out, uidEntry.getValue());
    out.write(applicationInfo);
  }

  public int read(DataInputStream in) throws IOException {
    in.read();
    in.read();
    int length = in.readChar();
    int uidLength = in.readChar();
    uidEntry = UidSubItems.lookup(UidSubItems.readString(in, uidLength));
    applicationInfo = new byte[length - 2 - uidLength];
    in.readFully(applicationInfo);
    return 4 + length;
  }
}
