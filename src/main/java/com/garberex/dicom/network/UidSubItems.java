package com.garberex.dicom.network;

import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The 2-byte length plus UID field that several user information sub-items carry.
 */
final class UidSubItems {

  private UidSubItems() {
  }

  static void writeUid(DataOutputStream out, String uid) throws IOException {
    out.writeChar(uid.length());
    out.write(uid.getBytes());
  }

  static String readString(DataInputStream in, int length) throws IOException {
    byte[] buf = new byte[length];
    in.readFully(buf);
    return new String(StringTool.trimZeros(buf)).trim();
  }

  /**
   * A UID missing from the table is kept as a placeholder entry, as AbstractSyntaxItem does.
   */
  static UIDEntry lookup(String uid) {
    try {
      return UID.getUIDEntry(uid);
    } catch (UnknownUIDException e) {
      return new UIDEntry(0x00, uid, "unknown uid", "??", 1);
    }
  }
}
