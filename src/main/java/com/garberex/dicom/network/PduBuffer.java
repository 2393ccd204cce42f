/*
 * Holds one PDU as raw bytes: a 6-byte header (type in byte 0, big-endian 32-bit body length in
 * bytes 2 to 5), then the body. read fills the buffer from a stream and grows it as needed.
 * setBytes takes a prepared array after checking it against its own header. write sends header
 * plus body, sized by getLength.
 */
package com.garberex.dicom.network;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class PduBuffer {
  /**
   * Largest body length, in bytes, that read accepts.
   */
  static final int MAXLENGTH = 1048576;

  private byte buffer[] = new byte[6];

  public PduBuffer() {}

  public int getType() { return buffer[0] & 0xFF; }
    
  public int getLength() {
    return 6 + (
      ((buffer[2] & 0xFF) << 24) | 
      ((buffer[3] & 0xFF) << 16) | 
      ((buffer[4] & 0xFF) << 8) | 
      ((buffer[5] & 0xFF) << 0));
  }

  public byte[] getBytes() { return buffer; }

  public void setBytes(byte buf[]) throws PduException {
    if (buf.length < 6) 
      throw new PduException("byte array length must be >= 6");
    
    int len = (
      ((buf[2] & 0xFF) << 24) | 
      ((buf[3] & 0xFF) << 16) | 
      ((buf[4] & 0xFF) << 8) | 
      ((buf[5] & 0xFF) << 0));
    
    // The array must hold exactly the header plus the body; a length field of 10, for example,
    // needs a 16-byte array.
    if (buf.length != (len + 6))
      throw new PduException("byte array length different from pdu length + 6");
    
    this.buffer = buf;
  }

  public void read(InputStream in) throws IOException {
    int len;

    assureSize(6);
    readFully(in, buffer, 0, 6);

    int type = buffer[0] & 0xFF;
    len = (
      ((buffer[2] & 0xFF) << 24) | 
      ((buffer[3] & 0xFF) << 16) | 
      ((buffer[4] & 0xFF) << 8) | 
      ((buffer[5] & 0xFF) << 0));

    // Masking reads the field as unsigned, so a header of FF FF FF FF gives 4294967295 and is
    // rejected instead of becoming a negative int.
    long ulen = len & 0x00000000FFFFFFFFL;
    if (ulen > MAXLENGTH) 
      throw new IOException("Specified length (" + ulen 
          + ") of PDU exceeds limit: " + MAXLENGTH);
    len = (int) ulen;
        
    assureSize(6 + len);
    readFully(in, buffer, 6, len);
  } 


  private void readFully(InputStream in, byte b[], int off, int len) throws 
  IOException {
    int n = 0;
    
    while (n < len) {
      int count = in.read(b, n + off, len - n);
      // A stream that ends early throws here instead of leaving a partly filled PDU.
      if (count < 0) throw new EOFException();
      
      n += count;
    }
  }

  private void assureSize(int len) {
    if (buffer.length < len) {
      // The old bytes are copied so the header that was already read stays at offset 0.
      byte buffer[] = new byte[len];
      System.arraycopy(this.buffer, 0, buffer, 0, this.buffer.length);
      this.buffer = buffer;
    }
  }

  public void write(OutputStream out) throws IOException {
    out.write(buffer, 0, getLength());
  }
}
