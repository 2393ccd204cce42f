/*
 * Encodes and decodes one abstract syntax item. The item has a type byte, a reserved byte, a
 * two-byte big-endian length and the UID text. For writing, the entry comes from the constructor.
 * For reading, read resolves the received UID text through UID.getUIDEntry.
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

class AbstractSyntaxItem implements Item {
	private byte itemtype = 0x30;

	private UIDEntry abstractsyntax;

	public AbstractSyntaxItem(UIDEntry item) {
		abstractsyntax = item;
	}

	public AbstractSyntaxItem() {
	}

	public UIDEntry getAbstractSyntax() {
		return abstractsyntax;
	}

	public int getLength() {
		// Four header bytes plus one byte per UID character, so a 17-character UID gives 21.
		return abstractsyntax.getValue().length() + 4;
	}

	public void write(DataOutputStream out) throws IOException {
		out.write(itemtype);
		out.write(0);
		// writeChar emits the count as two big-endian bytes, matching readChar in read.
		out.writeChar(abstractsyntax.getValue().length());
		out.write(abstractsyntax.getValue().getBytes());
	} // end of write

	public int read(DataInputStream in) throws IOException,
			IllegalValueException {
		int b = in.read();
		if (b != itemtype)
			throw new IllegalValueException(
					"wrong itemtype of abstract syntax");
		in.read(); // reserved
		int length = in.readChar();
		byte[] buf = new byte[length];
		in.readFully(buf);
		buf = StringTool.trimZeros(buf);
		String uid = new String(buf);
		try {
			abstractsyntax = UID.getUIDEntry(uid);
		} catch (UnknownUIDException e) {
			// keep unknown abstract syntaxes as a placeholder entry
			abstractsyntax = new UIDEntry(
				0x00,
				uid,
				"unknown uid",
				"??",
				1);
		}
		// Returns the length taken from the wire, not the trimmed buffer size, so a caller that
		// subtracts this stays aligned with the stream.
		return 4 + length;
	} // end of read
}
