package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * User information item, type 50H (PS3.8 section 9.3.2.3), holding its sub-items in order.
 */
class UserInfoItem implements Item {

  /**
   * True for an item read from the peer, false for one built to be sent.
   */
  private final boolean received;

  private final List<SubItem> subItems = new ArrayList<SubItem>();

  UserInfoItem(boolean received) {
    this.received = received;
  }

  void addSubItem(SubItem subItem) {
    subItems.add(subItem);
  }

  List<SubItem> getSubItems() {
    return subItems;
  }

  int getLength() {
    int length = 4;
    for (SubItem subItem : subItems) length += subItem.getLength();
    return length;
  }

  void write(DataOutputStream out) throws IOException {
    out.write(USER_INFO_ITEM_TYPE);
    out.write(0);
    out.writeChar(getLength() - 4);
    for (SubItem subItem : subItems) subItem.write(out);
  }

  /**
   * Reads the whole item; sub-items of a type not known here are skipped, as PS3.7 annex D.3.3
   * asks. Returns the bytes consumed.
   */
  int read(InputStream in) throws IOException, IllegalValueException {
    if (!received) throw new IllegalStateException("item built for sending");
    DataInputStream din = new DataInputStream(in);
    int b = din.read();
    if (b != USER_INFO_ITEM_TYPE)
      throw new IllegalValueException("itemtype field of received User Information Item not " + USER_INFO_ITEM_TYPE);
    din.read();
    int length = din.readChar();
    byte[] body = new byte[length];
    din.readFully(body);

    int pos = 0;
    while (pos + 4 <= length) {
      int type = body[pos] & 0xFF;
      int subLength = ((body[pos + 2] & 0xFF) << 8) | (body[pos + 3] & 0xFF);
      if (pos + 4 + subLength > length)
        throw new IllegalValueException("user information sub-item exceeds the item length");
      SubItem subItem;
      switch (type) {
        case 0x51: subItem = new MaximumLengthSubItem(); break;
        case 0x52: subItem = new ImplementationClassUIDSubItem(); break;
        case 0x53: subItem = new AsynchronousOperationsWindowSubItem(); break;
        case 0x54: subItem = new ScuScpRoleSubItem(); break;
        case 0x55: subItem = new ImplementationVersionNameSubItem(); break;
        case 0x56: subItem = new ExtendedNegotiationSubItem(); break;
        case 0x58: subItem = new UserIdentityNegotiationRequestSubItem(); break;
        case 0x59: subItem = new UserIdentityNegotiationResponseSubItem(); break;
        default: subItem = null;
      }
      if (subItem != null) {
        // each sub-item reads from its own bytes, so a short read cannot shift the next one
        try {
          subItem.read(new DataInputStream(new ByteArrayInputStream(body, pos, 4 + subLength)));
        } catch (com.garberex.dicom.UnknownUIDException e) {
          throw new IllegalValueException("" + e);
        }
        subItems.add(subItem);
      }
      pos += 4 + subLength;
    }
    return 4 + length;
  }
}
