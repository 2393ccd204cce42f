package com.garberex.dicom.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asynchronous operations window sub-item, type 53H (PS3.7 annex D.3.3.3).
 */
class AsynchronousOperationsWindowSubItem extends SubItem {

  private int maxNumberInvoked = 1;
  private int maxNumberPerformed = 1;

  int getMaxNumberInvoked() { return maxNumberInvoked; }

  void setMaxNumberInvoked(int n) { maxNumberInvoked = n; }

  int getMaxNumberPerformed() { return maxNumberPerformed; }

  void setMaxNumberPerformed(int n) { maxNumberPerformed = n; }

  public int getLength() { return 8; }

  public void write(DataOutputStream out) throws IOException {
    out.write(0x53);
    out.write(0);
    out.writeChar(4);
    out.writeChar(maxNumberInvoked);
    out.writeChar(maxNumberPerformed);
  }

  public int read(DataInputStream in) throws IOException {
    in.read();
    in.read();
    int length = in.readChar();
    maxNumberInvoked = in.readChar();
    maxNumberPerformed = in.readChar();
    in.skipBytes(length - 4);
    return 4 + length;
  }
}
