package com.garberex.dicom;

import com.garberex.tool.IOUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Writes the values of the various DICOM VR types.
 */
public class MultiVROutputStream extends SingleVROutputStream {

	/**
	 * Wraps the stream without a begin offset. All writes go through the inherited
	 * SingleVROutputStream methods.
	 */
	public MultiVROutputStream(OutputStream out) {
		super(out);
	}

	MultiVROutputStream(OutputStream out, long beginoff) {
		super(out, beginoff);
	}

	/**
	 * Separates multiple values of one element in writeMultiByteArray.
	 */
	private static final int DELIMITER = 92; // '\\'

	/**
	 * Chooses the byte that pads an odd-length value to even length: NUL for the listed types,
	 * space for all others.
	 */
	private int padChar(int dcm_type) {
		switch (dcm_type) {
		case 2:
		case 8:
		case 22:
		case 24:
		case 30:
		case 34:
			return 0x00;
		default:
			return 0x20;
		}
	}

	/**
	 * Writes a single data element as an item into the currently written
	 * encapsulated sequence.
	 * 
	 * @param byteArray
	 *            data encoding of compressed frame.
	 * @return number of written bytes (incl. tag and length of item)
	 */
	public long writeFragment(ByteArray byteArray) throws IOException {
		// Item tag (FFFE,E000), written as group then element, followed by a 32-bit length.
		writeInt16(DataElement.ITEM_TAG_GROUP);
		writeInt16(DataElement.ITEM_TAG_ELEMENT); // TAG
		writeInt32((int) byteArray.length());
		for (int i = 0; i < byteArray.arrays(); i++) {
			write(byteArray.getArray(i));
		}
		// The result adds 4 tag bytes and 4 length bytes. A 1000-byte fragment returns 1008.
		return byteArray.length() + 8;
	}

	/**
	 * Like {@link #writeFragment(ByteArray)}
	 */
	public long writeFragment(byte[] fragment) throws IOException {
		return writeFragment(new ByteArray(new byte[][] { fragment }));
	}

	/**
	 * Terminate the conceptually encapsulated frame by writing out a
	 * sequence delimitation item. Note that the value field of a sequence
	 * delimitation item shall always be empty.
	 * @return number of written bytes (this is always 8)
	 */
	public long writeSequenceDelimitationItem() throws IOException {
		// Tag (FFFE,E0DD) followed by a zero length: 8 bytes with no value field.
		writeInt16(DataElement.SEQDELIM_TAG_GROUP);
		writeInt16(DataElement.SEQDELIM_TAG_ELEMENT);
		writeInt32(0);
		return 8L;
	}

	/**
	 * 
	 * @return written length of value field
	 */
	private int writeFixed(List val, int dcm_type) throws IOException {
		// write bulk data only if there is no iteration needed
		if (val.size() == 1 && val.get(0) instanceof BulkDataReference) {
			// A lone bulk data reference is streamed as a whole. In every other list, each element
			// goes through the single-object writeFixed. An empty list writes nothing and returns
			// 0.
			return (int) writeBulkDataReference((BulkDataReference) val.get(0),
					dcm_type);
		}
		int len = 0;
		for (int i = 0; i < val.size(); i++) {
			len += writeFixed(val.get(i), dcm_type);
		}
		return len;
	}

	private int writeSingleByteArray(List val, int dcm_type) throws IOException {
		// Only the first element is written and the rest are ignored. An empty list throws from
		// List.get(0).
		byte[] array = (byte[]) val.get(0);
		write(array);
		return array.length;
	}

	/**
	 * 
	 * @return written length of value field
	 */
	private int writeMultiByteArray(List val, int dcm_type) throws IOException {
		// write the first without preceding delimiter (also true for
		// empty val)
		int len = 0;
		// n values produce n-1 backslashes. ["AB","C"] writes "AB\C" and returns 4. An empty list
		// returns 0.
		for (int i = 0; i < val.size(); i++) {
			if (i > 0) {
				write(DELIMITER);
				len += 1;
			}
			byte[] array = (byte[]) val.get(i);
			write(array);
			len += array.length;
		}
		return len;
	}

	/**
	 * Writes the first element of the list, which must be either a
	 * ByteArray or a BulkDataReference.
	 */
	private long writeSingleValue(List<DataElementValue> val, int dcm_type)
			throws IOException {
		// Only the first element is used; any other type is rejected.
		DataElementValue dataElementValue = val.get(0);
		if (dataElementValue instanceof ByteArray) {
			return writeByteArray((ByteArray) dataElementValue, dcm_type);
		}
		if (dataElementValue instanceof BulkDataReference) {
			return writeBulkDataReference((BulkDataReference) dataElementValue,
					dcm_type);
		}
		throw new IllegalArgumentException(
				"elements in list must be either ByteArray or BulkDataReference");
	}

	long writeByteArray(ByteArray byteArray, int dcm_type) throws IOException {
		// **** Swapping copies data for every bulk data chunk that needs
		// to be swapped; don't use this method for frequent refs. ****
		if (bigEndian) {
			// Only these three types are swapped, and only for big-endian output. The swap works
			// on the result of copy(), not on byteArray itself. Every other type, and all
			// little-endian output, is written unchanged.
			if (dcm_type == 24) {
				ByteArray temp = byteArray.copy();
				DicomUtils.swapWords(temp);
				write(temp);
				return temp.length();
			} else if (dcm_type == 30) {
				ByteArray temp = byteArray.copy();
				DicomUtils.swapLongWords(temp);
				write(temp);
				return temp.length();
			} else if (dcm_type == 34) {
				ByteArray temp = byteArray.copy();
				DicomUtils.swapVeryLongWords(temp);
				write(temp);
				return temp.length();
			}
			write(byteArray);
			return byteArray.length();
		} else {
			write(byteArray);
			return byteArray.length();
		}
	}

	/**
	 * Transfers the referenced bulk data, swapping bytes when its byte order
	 * differs from that of the transfer syntax.
	 */
	long writeBulkDataReference(BulkDataReference bulkDataReference,
			int dcm_type) throws IOException {

		IOUtil.SWAP_MODE swapMode = IOUtil.SWAP_MODE.NONE;
		ByteOrder transferSyntaxByteOrder = ((TransferSyntax
				.isBigEndian(getTransferSyntax())) ? ByteOrder.BIG_ENDIAN
				: ByteOrder.LITTLE_ENDIAN);
		// Bytes are swapped only when the reference's byte order differs from the transfer syntax.
		// The swap width comes from the type's unit length of 2, 4 or 8 bytes. Any other length is
		// copied unswapped.
		if (bulkDataReference.getByteOrder() != transferSyntaxByteOrder) {
			switch (DDictBase.getLengthForEndianness(dcm_type)) {
			case 2:
				swapMode = IOUtil.SWAP_MODE.WORD;
				break;
			case 4:
				swapMode = IOUtil.SWAP_MODE.LONGWORD;
				break;
			case 8:
				swapMode = IOUtil.SWAP_MODE.VERYLONGWORD;
				break;
			default:
				swapMode = IOUtil.SWAP_MODE.NONE;
			}
		}

		return IOUtil.transferTo(bulkDataReference.getInputStream(),
				bulkDataReference.getOffset(), bulkDataReference.getLength(),
				this, swapMode);
	}

	/**
	 * writes the given float[] as IEEE 754 bit patterns, or the given
	 * BulkDataReference
	 * 
	 */
	int writeSingleOFValue(List val) throws IOException {
		// Each float takes 4 bytes, so 3 floats return 12.
		if (val.get(0) instanceof float[]) {
			float[] temp = (float[]) val.get(0);
			for (int i = 0; i < temp.length; i++) {
				writeInt32(Float.floatToIntBits(temp[i]));
			}
			return temp.length * 4;
		}
		// write bulk data only if there is no iteration needed
		if (val.get(0) instanceof BulkDataReference) {
			return (int) writeBulkDataReference((BulkDataReference) val.get(0),
					29);
		}
		throw new IllegalArgumentException(
				"values of OF VR must be of type float[] or BulkDataReference");
	}

	int writeSingleODValue(List val) throws IOException {
		// Each double takes 8 bytes, so 3 doubles return 24.
		if (val.get(0) instanceof double[]) {
			double[] temp = (double[]) val.get(0);
			for (int i = 0; i < temp.length; i++) {
				writeInt64(Double.doubleToLongBits(temp[i]));
			}
			return temp.length * 8;
		}
		// write bulk data only if there is no iteration needed
		if (val.get(0) instanceof BulkDataReference) {
			return (int) writeBulkDataReference((BulkDataReference) val.get(0),
					31);
		}
		throw new IllegalArgumentException(
				"values of OF VR must be of type float[] or BulkDataReference");
	}

	/*
	 * real workhorse, dispatches on dcm_type
	 */
	int writeVRValues(List val, int dcm_type) throws IOException {
		// Each case returns the number of value bytes written, including the one pad byte added
		// below.
		int len = 0;
		// watch out for byte count alignment of the following:
		switch (dcm_type) {
		case 0:
		case 8:
		case 22:
		case 24:
		case 30:
		case 34:
			len += (int) (writeSingleValue(val, dcm_type));
			break;
		case 1:
		case 3:
		case 5:
		case 19:
		case 20:
		case 21:
		case 23:
		case 26:
		case 35:
		case 36:
			// Returns straight from writeFixed, so this group bypasses the odd-length padding
			// below.
			return writeFixed(val, dcm_type);
		case 2:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 28:
		case 32:
			len += writeMultiByteArray(val, dcm_type);
			break;
		case 13:
		case 18:
		case 27:
		case 33:
			len += writeSingleByteArray(val, dcm_type);
			break;
		case 29:
			len += writeSingleOFValue(val);
			break;
		case 31:
			len += writeSingleODValue(val);
			break;
		default:
			assert false;
			// An unknown type fails with an Error, or with an AssertionError first when assertions
			// are enabled.
			throw new Error("unknown DICOM VR type constant: " + dcm_type);
		}
		// fill the value with padding symbols ...
		if (len % 2 == 1) {
			// Keeps every value field even. A 3-byte value gets one pad byte and returns 4.
			write(padChar(dcm_type));
			len++;
		}
		return len;
	}
}
