/*
 * Encodes and decodes a presentation context item. Its layout is a type byte, a reserved byte, a
 * 2-byte length, the context ID and three reserved bytes. One abstract syntax sub-item and any
 * number of transfer syntax sub-items follow. The length field counts everything after the 4-byte
 * item header and is summed from each sub-item's getLength.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PresentationContextItem implements Item {
  private byte itemtype = (byte) PRESENTATION_CONTEXT_ITEM_TYPE;
  private int id;
  private List<TransferSyntaxItem> traitems;
  private AbstractSyntaxItem absitem;

  public PresentationContextItem() {}

  public PresentationContextItem(int id, AbstractSyntaxItem absitem, 
      List<TransferSyntaxItem> traitems) {
    
    this.id = id;
    this.absitem = absitem;
    this.traitems = traitems;
  }

  public int getID() { return id; }

  /**
   * Adds the 4-byte item header to the value-field length.
   */
  public int getLength() { return 4 + itemlengthPresCxtItem(); }

  public AbstractSyntaxItem getAbstractSyntaxItem() { return absitem; }

  public List<TransferSyntaxItem> getTransferSyntaxes() {
    return traitems;
  }

  public void addTransferSyntaxItem(TransferSyntaxItem traitem) {
    traitems.add(traitem);
  }

  private int itemlengthPresCxtItem() {
    // Starts at 4 for the ID byte and the three reserved bytes.
    int length = 4;
    
    length += absitem.getLength();
    for (int j = 0; j < traitems.size(); j++) {
      TransferSyntaxItem traitem = traitems.get(j);
      length += traitem.getLength();
    }
    return length;
  }

  public void write(DataOutputStream out) throws IOException {
    out.write(itemtype);
    out.write(0);
    // writeChar emits the value as two big-endian bytes, so only its low 16 bits reach the stream.
    out.writeChar(itemlengthPresCxtItem());
    out.write(id);
    out.write(0);
    out.write(0);
    out.write(0);
    absitem.write(out);
    
    for (int i = 0; i < traitems.size(); i++)
      traitems.get(i).write(out);
  }

  int read(DataInputStream din) throws IOException, IllegalValueException {
    int b = din.read();
    
    if (b != itemtype) 
      throw new IllegalValueException(
        "wrong item type of presentation context item");
    
    din.read();
    int length = din.readChar(), declaredLength = length;
    id = din.read();
    din.read();
    din.read();
    din.read();
    // Takes the ID and reserved bytes off the remaining count; each sub-item's read result is then
    // subtracted in turn.
    length -= 4;
    absitem = new AbstractSyntaxItem();
    int r = absitem.read(din);
    length -= r;
    traitems = new ArrayList<>();
    
    // Reads transfer syntax sub-items until the declared length is used up; if one overruns,
    // length goes negative and the loop ends.
    while (length > 0) {
      TransferSyntaxItem traitem = new TransferSyntaxItem();
      r = traitem.read(din);
      traitems.add(traitem);
      length -= r;
    }

    // Returns the declared length plus the header, not a count of bytes actually consumed.
    return declaredLength + 4;
  }
}
