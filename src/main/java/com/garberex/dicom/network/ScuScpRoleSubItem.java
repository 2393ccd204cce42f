package com.garberex.dicom.network;

import com.garberex.dicom.UIDEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * SCP/SCU role selection sub-item, type 54H (PS3.7 annex D.3.3.4).
 */
class ScuScpRoleSubItem extends SubItem {

  private UIDEntry abstractSyntax;
  private int scuRole;
  private int scpRole;

  ScuScpRoleSubItem() {
  }

  ScuScpRoleSubItem(UIDEntry abstractSyntax, int scuRole, int scpRole) {
    this.abstractSyntax = abstractSyntax;
    this.scuRole = scuRole;
    this.scpRole = scpRole;
  }

  UIDEntry getAbstractSyntax() { return abstractSyntax; }

  int getScuRole() { return scuRole; }

  int getScpRole() { return scpRole; }

  public int getLength() { return 4 + 2 + abstractSyntax.getValue().length() + 2; }

  public void write(DataOutputStream out) throws IOException {
    out.write(0x54);
    out.write(0);
    out.writeChar(getLength() - 4);
    UidSubItems.writeUid(out, abstractSyntax.getValue());
    out.write(scuRole);
    out.write(scpRole);
  }

  public int read(DataInputStream in) throws IOException {
    in.read();
    in.read();
    int length = in.readChar();
    int uidLength = in.readChar();
    abstractSyntax = UidSubItems.lookup(UidSubItems.readString(in, uidLength));
    scuRole = in.read();
    scpRole = in.read();
    in.skipBytes(length - uidLength - 4);
    return 4 + length;
  }
}
