package com.garberex.dicom.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementation class UID sub-item, type 52H (PS3.7 annex D.3.3.2).
 */
class ImplementationClassUIDSubItem extends SubItem {

  private String implementationClassUID;

  ImplementationClassUIDSubItem() {
  }

  ImplementationClassUIDSubItem(String implementationClassUID) {
    this.implementationClassUID = implementationClassUID == null ? "" : implementationClassUID;
  }

  String getImplementationClassUID() { return implementationClassUID; }

  public int getLength() { return 4 + implementationClassUID.length(); }

  public void write(DataOutputStream out) throws IOException {
    out.write(0x52);
    out.write(0);
    UidSubItems.writeUid(out, implementationClassUID);
  }

  public int read(DataInputStream in) throws IOException {
    in.read();
    in.read();
    int length = in.readChar();
    implementationClassUID = UidSubItems.readString(in, length);
    return 4 + length;
  }
}
