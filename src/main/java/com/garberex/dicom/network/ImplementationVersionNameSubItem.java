package com.garberex.dicom.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementation version name sub-item, type 55H (PS3.7 annex D.3.3.2).
 */
class ImplementationVersionNameSubItem extends SubItem {

  private String implementationVersionName;

  ImplementationVersionNameSubItem() {
  }

  ImplementationVersionNameSubItem(String implementationVersionName) {
    this.implementationVersionName = implementationVersionName == null ? "" : implementationVersionName;
  }

  String getImplementationVersionName() { return implementationVersionName; }

  public int getLength() { return 4 + implementationVersionName.length(); }

  public void write(DataOutputStream out) throws IOException {
    out.write(0x55);
    out.write(0);
    UidSubItems.writeUid(out, implementationVersionName);
  }

  public int read(DataInputStream in) throws IOException {
    in.read();
    in.read();
    int length = in.readChar();
    implementationVersionName = UidSubItems.readString(in, length);
    return 4 + length;
  }
}
