/*
 * Encodes and decodes one transfer syntax item: a type byte 0x40, a reserved byte, a two-byte
 * length and the UID text. The read method mirrors write, replaces the held entry and returns the
 * bytes consumed.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.tool.StringTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TransferSyntaxItem implements Item {
	private byte itemtype = 0x40;

	private UIDEntry transfersyntax;

	// ///////////////////////////////////////////////////////////////////////////
	// constructors
	//
	public TransferSyntaxItem() {
	}

	public TransferSyntaxItem(UIDEntry transfersyntax) {
		this.transfersyntax = transfersyntax;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// getters
	//
	public UIDEntry getTransferSyntax() {
		return transfersyntax;
	}

	public int getLength() {
		// Four header bytes plus one per UID character, e.g. a 17-character UID gives 21.
		return transfersyntax.getValue().length() + 4;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// i/o
	//
	void write(DataOutputStream out) throws IOException {
		out.write(itemtype);
		out.write(0); // reserved
		// writeChar emits two bytes, high byte first, so the length field is unsigned 16-bit.
		out.writeChar(transfersyntax.getValue().length());
		out.write(transfersyntax.getValue().getBytes());
	}

	int read(DataInputStream in) throws IOException, IllegalValueException {
		int b = in.read();
		if (b != itemtype)
			throw new IllegalValueException("itemtype field of received Transfer Syntax Item not "+itemtype);
		in.read(); // reserved
		// readChar yields 0 to 65535, matching the two-byte length that write produces.
		int length = in.readChar();
		byte[] buf = new byte[length];
		in.readFully(buf);
		buf = StringTool.trimZeros(buf);
		String uid = new String(buf);

		try {
			transfersyntax = UID.getUIDEntry(uid);

		} catch (UnknownUIDException e) {
			// An unrecognized UID still decodes, wrapped in an entry that keeps the received text.
			transfersyntax = new UIDEntry(0, uid, "unknown uid", "??", 3);
		}

		// Counts the full length field, so padding bytes removed by trimZeros are included.
		return 4 + length;
	}

}
