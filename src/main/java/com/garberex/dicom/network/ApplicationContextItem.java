/*
 * Writes and checks the application context item, which carries the fixed context name set in the
 * constructor. The name is framed by a type byte, a reserved byte and a two-byte length. read
 * rejects any item whose type byte or name differs and returns the bytes consumed, so an enclosing
 * PDU parser can count down its remaining length.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ApplicationContextItem implements Item {
    private byte itemtype = APPLICATION_CONTEXT_ITEM_TYPE;

    private String applicationcontext;

    ApplicationContextItem() {
        applicationcontext = "1.2.840.10008.3.1.1.1";
    }

    int getLength() {
        // The 21-character name plus the 4 header bytes gives 25.
        return applicationcontext.length() + 4;
    }

    void write(DataOutputStream out) throws IOException {
        out.write(itemtype);
        out.write(0);
        out.writeChar(applicationcontext.length());
        out.write(applicationcontext.getBytes());
    }

    protected int read(DataInputStream in) throws IOException, IllegalValueException {
        int b = in.read();
        if (b != itemtype)
            throw new IllegalValueException(
                    "itemtype field of received Application Context Item  not "
                            + itemtype);
        in.read();
        int length = in.readChar();
        byte[] buf = new byte[length];
        in.readFully(buf);
        buf = StringTool.trimZeros(buf);

        if (!applicationcontext.equals(new String(buf)))
            throw new IllegalValueException(
                    "received Application Context Name  not "
                            + applicationcontext);
        // Counts the full declared length, including any trailing zero bytes removed before the
        // comparison.
        return 4 + length;

    }
}
