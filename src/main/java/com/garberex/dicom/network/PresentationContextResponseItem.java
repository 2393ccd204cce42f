/*
 * Encodes and decodes a presentation context response item. Its layout is a type byte, a reserved
 * byte, a 2-byte length, the context ID, a reserved byte, the result byte and a reserved byte,
 * then an optional transfer syntax sub-item. The stored length covers only the value field.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class PresentationContextResponseItem implements Item {

  private byte itemtype = (byte) PRESENTATION_CONTEXT_RESPONSE_ITEM_TYPE;
  private int id;
  private int length;
  private int result;
  /**
   * Starts as an empty instance so that read can fill it in.
   */
  TransferSyntaxItem traitem = new TransferSyntaxItem();

  public PresentationContextResponseItem() {}

  public PresentationContextResponseItem(int id, int result, 
      TransferSyntaxItem traitem) {
    
    this.id = id;
    this.result = result;
    this.traitem = traitem;
    // Four bytes for ID, reserved, result and reserved; with a null traitem the length stays 4.
    length = 4; // value field effective
    
    if (traitem != null) length += traitem.getLength();
  }

  public int getID() { return id; }

  public int getResult() { return result; }
  
  public UIDEntry getTransferSyntax() { return traitem.getTransferSyntax(); }

  public int getLength() { return length + 4; }

  public void write(DataOutputStream dout) throws IOException, 
    IllegalValueException {
    
    dout.write(itemtype);
    dout.write(0);
    dout.writeChar(length);
    dout.write(id);
    dout.write(0);
    dout.write(result);
    dout.write(0);
    if (traitem != null) traitem.write(dout);
  }

  public int read(DataInputStream in) throws IllegalValueException, IOException {
    
    int b = in.read();
    
    if (b != itemtype) 
      throw new IllegalValueException(
        "itemtype field of received Presentation Context Item " + " not " + 
        itemtype);
    
    in.read();
    length = in.readChar();
    id = in.read();
    in.read();
    result = in.read();
    in.read();

    // Only an accepted context has a transfer syntax sub-item read; any other result skips length
    // minus 4 bytes, so a length of 8 skips 4.
    if (result == Acknowledge.ACCEPTANCE /* ie acceptance */) traitem.read(in);
    else {
      if (length < 4)
        throw new IllegalValueException(
          "item length of received Presentation Context Item less than 4: " 
          + length);
      in.readFully(new byte[length - 4]);
    }

    // Returns the declared length plus the 4-byte header.
    return length + 4;
  }
}
