package com.garberex.dicom.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Maximum length sub-item, type 51H (PS3.8 annex D.1).
 */
class MaximumLengthSubItem extends SubItem {

  private int maxPduSize;

  MaximumLengthSubItem() {
  }

  MaximumLengthSubItem(int maxPduSize) {
    this.maxPduSize = maxPduSize;
  }

  int getMaxPduSize() { return maxPduSize; }

  public int getLength() { return 8; }

  public void write(DataOutputStream out) throws IOException {
    out.write(0x51);
    out.write(0);
    out.writeChar(4);
    out.writeInt(maxPduSize);
  }

  public int read(DataInputStream in) throws IOException {
    in.read();
    in.read();
    int length = in.readChar();
    maxPduSize = in.readInt();
    in.skipBytes(length - 4);
    return 4 + length;
  }
}
