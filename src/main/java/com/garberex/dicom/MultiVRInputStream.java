package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharset;
import com.garberex.dicom.charset.DicomCharsetCoder;
import com.garberex.log.JdtLogger;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The MultiVRInputStream extends the SingleVRInputStream to be able to read
 * "Multi VR"-values. These are byte-arrays which try to interpret their data
 * given the details of a {@link DicomCharset}
 */
public class MultiVRInputStream extends SingleVRInputStream {

	protected JdtLogger log = Jdt.getJdtLoggerFactory()
			.getJdtLogger(MultiVRInputStream.class);

	private final static byte DELIMITER = (byte) '\\'; // multi value delimiter

	/** extend the SingleVRInputStream with multiple VR support */
	MultiVRInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Reads a vector of fixed length values. The number of skipped bytes is
	 * recorded in readState.
	 * 
	 * @param dcm_type
	 * @param num
	 * @param maxReadLength
	 * @param readState
	 * @return
	 * @throws IOException
	 */
	private List readFixed(int dcm_type, long num, long maxReadLength, VR.ReadState readState) throws IOException {

		long valuesToRead = maxReadLength <= 0 ? num : Math.min(num, maxReadLength / DDictBase.getValueLength(dcm_type) + 1);
		long valuesToSkip = maxReadLength <= 0 ? 0 : num - valuesToRead;
		long bytesToSkip = valuesToSkip * DDictBase.getValueLength(dcm_type);

		List v = new ArrayList();
		for (long i = 0; i < valuesToRead; i++)
			v.add(readFixed(dcm_type));

		if (valuesToSkip > 0) {
			skipBytes(bytesToSkip);
		}

		readState.setBytesSkipped(bytesToSkip);

		return v;
	}

	/**
	 * Reads a single-byte-array
	 * 
	 * @param len
	 * @param maxReadLength
	 * @param readState
	 * @return
	 * @throws IOException
	 */
	private List readSingleByteArray(long len, long maxReadLength, VR.ReadState readState) throws IOException {
		List v = new ArrayList();
		long bytesToRead = (maxReadLength <= 0) ? len : Math.min(len, maxReadLength);
		long bytesToSkip = bytesToRead == len ? 0 : len - bytesToRead;

		int theLEN = toArrayLength(bytesToRead);
		byte[] buf = new byte[theLEN];
		readFully(buf);
		v.add(buf);

		if (bytesToSkip > 0) {
			skipBytes(bytesToSkip);
			readState.setBytesSkipped(bytesToSkip);
		}

		return v;
	}

	/**
	 * Reads a multi-byte-array, splitting the text at '\' with the help of the
	 * given charsets. With a single charset the plain multi-byte-array reading
	 * is used.
	 * 
	 * @param len
	 * @param dicomCharsets
	 * @param maxReadLength
	 * @param readState
	 * @return
	 * @throws IOException
	 */
	private List readMultiByteArrayWithCharsetReplacement(long len, DicomCharset[] dicomCharsets, long maxReadLength,
			VR.ReadState readState) throws IOException {

		if (dicomCharsets.length == 1) {
			return readMultiByteArray(len, maxReadLength, readState);
		}

		long bytesToRead = (maxReadLength <= 0) ? len : Math.min(len, maxReadLength);
		long bytesToSkip = bytesToRead == len ? 0 : len - bytesToRead;

		byte[] buffer = new byte[toArrayLength(bytesToRead)];
		readFully(buffer);

		if (bytesToSkip > 0) {
			skipBytes(bytesToSkip);
			readState.setBytesSkipped(bytesToSkip);
		}

		try {
			DicomCharsetCoder dicomCharsetCoder = new DicomCharsetCoder();
			return dicomCharsetCoder.splitMultivaluedText(buffer, dicomCharsets);
		} catch (Exception e) {
			log.warn("Exception when reading multi-valued data element with replacement charsets.", e);
			return splitMultiByteArray(buffer);
		}
	}

	/**
	 * Reads a multi-byte-array.
	 * 
	 * @param len
	 * @param maxReadLength
	 * @param readState
	 * @return
	 * @throws IOException
	 */
	private List readMultiByteArray(long len, long maxReadLength, VR.ReadState readState) throws IOException {
		long bytesToRead = (maxReadLength <= 0) ? len : Math.min(len, maxReadLength);
		long bytesToSkip = bytesToRead == len ? 0 : len - bytesToRead;

		int theLEN = toArrayLength(bytesToRead);
		byte[] buf = new byte[theLEN];
		readFully(buf);

		if (bytesToSkip > 0) {
			skipBytes(bytesToSkip);
			readState.setBytesSkipped(bytesToSkip);
		}

		return splitMultiByteArray(buf);
	}

	/**
	 * Converts a value length to an array length.
	 * 
	 * @param length
	 * @return
	 * @throws IOException
	 *             if the length does not fit into an array
	 */
	private static int toArrayLength(long length) throws IOException {
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw new IOException("Invalid value length: " + length);
		}
		return (int) length;
	}

	/**
	 * Splits a byte array into chunks at the delimiter \.
	 * 
	 * @param buf
	 * @return
	 */
	private List splitMultiByteArray(byte[] buf) {
		List v = new ArrayList();
		int offset = 0;
		for (int i = 0; i < buf.length; i++) {
			if (buf[i] == DELIMITER) {
				byte buf2[] = new byte[i - offset];
				System.arraycopy(buf, offset, buf2, 0, buf2.length);
				v.add(buf2);
				offset = i + 1;
			}
		}
		if (offset == 0) {
			v.add(buf);
		} else {
			byte buf2[] = new byte[buf.length - offset];
			System.arraycopy(buf, offset, buf2, 0, buf2.length);
			v.add(buf2);
		}
		return v;
	}

	/**
	 * Reads a single value.
	 * 
	 * @param dcm_type
	 * @param len
	 * @param maxReadLength
	 * @return
	 * @throws IOException
	 */
	private List readSingleValue(int dcm_type, long len, long maxReadLength) throws IOException {
		long readBytes = maxReadLength <= 0 ? len : Math.min(len, maxReadLength);
		long skipBytes = (readBytes == len) ? 0 : len - readBytes;

		ByteArray byteArray = new ByteArray(readBytes);

		try {
			readFully(byteArray);
			if (skipBytes > 0) {
				skipBytes(skipBytes);
			}
		} catch (EOFException exception) {
			if (!Jdt.isReadIncompleteTag()) {
				throw exception;
			}
			log.warn("encountered EOFException while reading OB,OW or UN. Proceeding with partially read data");
		}

		if (bigEndian) {
			if (dcm_type == 24) {
				DicomUtils.swapWords(byteArray);
			} else if (dcm_type == 30) {
				DicomUtils.swapLongWords(byteArray);
			} else if (dcm_type == 34) {
				DicomUtils.swapVeryLongWords(byteArray);
			}
		}

		List v = new ArrayList();
		v.add(byteArray);
		return v;
	}

	/**
	 * Reads a single OF value.
	 * 
	 * @param len
	 * @param maxReadLength
	 * @param readState
	 * @return
	 * @throws IOException
	 */
	private List readSingleOFValue(long len, long maxReadLength, VR.ReadState readState) throws IOException {
		int valueLength = DDictBase.getValueLength(29);
		int valuesToRead = (int) (maxReadLength <= 0 ? (len / valueLength)
				: Math.min(len / valueLength, maxReadLength / valueLength + 1));
		int valuesToSkip = maxReadLength <= 0 ? 0 : (int) (len / valueLength - valuesToRead);
		long bytesToSkip = (long) valuesToSkip * valueLength;
		int remainder = (int) (len % 4);

		float[] v = new float[valuesToRead];
		for (int i = 0; i < valuesToRead; i++) {
			v[i] = Float.intBitsToFloat(readUInt32());
		}
		if (bytesToSkip > 0) {
			skipBytes(bytesToSkip);
			readState.setBytesSkipped(bytesToSkip);
		}
		if (remainder > 0) {
			skipBytes(remainder);
		}

		List v2 = new ArrayList();
		v2.add(v);
		return v2;
	}

	/**
	 * Reads a single OD value.
	 * 
	 * @param len
	 * @param maxReadLength
	 * @param readState
	 * @return
	 * @throws IOException
	 */
	private List readSingleODValue(long len, long maxReadLength, VR.ReadState readState) throws IOException {
		int valueLength = DDictBase.getValueLength(31);
		int valuesToRead = (int) (maxReadLength == 0 ? (len / valueLength)
				: Math.min(len / valueLength, maxReadLength / valueLength + 1));
		int valuesToSkip = maxReadLength == 0 ? 0 : (int) (len / valueLength - valuesToRead);
		long bytesToSkip = (long) valuesToSkip * valueLength;
		int remainder = (int) (len % 8);

		double[] v = new double[valuesToRead];
		for (int i = 0; i < valuesToRead; i++) {
			v[i] = Double.longBitsToDouble(readUInt64());
		}
		if (bytesToSkip > 0) {
			skipBytes(bytesToSkip);
			readState.setBytesSkipped(bytesToSkip);
		}
		if (remainder > 0) {
			skipBytes(remainder);
		}

		List v2 = new ArrayList();
		v2.add(v);
		return v2;
	}

	/**
	 * Reads an arbitrary vr-value.
	 * 
	 * @param dcm_type
	 * @param len
	 * @param dicomCharsets
	 * @param maxReadLength
	 * @param readState
	 * @return
	 * @throws IOException
	 */
	List readVRValues(int dcm_type, long len, DicomCharset[] dicomCharsets, long maxReadLength, VR.ReadState readState)
			throws IOException {
		switch (dcm_type) {
		case 0:
		case 8:
		case 22:
		case 24:
		case 30:
		case 34:
			return readSingleValue(dcm_type, len, maxReadLength);
		case 1:
		case 5:
		case 19:
		case 26:
			// 4 bytes
			return readFixed(dcm_type, len / 4, maxReadLength, readState);
		case 2:
		case 4:
		case 9:
		case 11:
		case 12:
		case 15:
		case 16:
		case 17:
		case 28:
			return readMultiByteArray(len, maxReadLength, readState);
		case 3:
		case 21:
		case 23:
			// 2 bytes
			return readFixed(dcm_type, len / 2, maxReadLength, readState);
		case 6:
		case 7:
		case 14:
		case 32:
			return readMultiByteArrayWithCharsetReplacement(len, dicomCharsets, maxReadLength, readState);
		case 13:
		case 18:
		case 27:
		case 33:
			return readSingleByteArray(len, maxReadLength, readState);
		case 20:
		case 35:
		case 36:
			// 8 bytes
			return readFixed(dcm_type, len / 8, maxReadLength, readState);
		case 29:
			return readSingleOFValue(len, maxReadLength, readState);
		case 31:
			return readSingleODValue(len, maxReadLength, readState);
		default:
			assert false;
			throw new Error("unknown DICOM VR type constant: " + dcm_type);
		}
	}

	/**
	 * @param skip
	 *            If true, skip instead of copying to RAM.
	 * @return
	 * @throws DicomException
	 * @throws IOException
	 */
	List<ByteArray> readFragments(boolean skip, long maxReadLength, VR.ReadState readState) throws DicomException, IOException {
		List<ByteArray> fragments = new ArrayList<ByteArray>();

		while (true) {
			ByteArray byteArray = null;
			try {
				byteArray = readFragment(skip, maxReadLength, readState);
			} catch (EOFException exception) {
				if (JdtConfig.IGNORE_EOF_IN_FRAGMENTS) {
					log.warn("encountered EOFException while reading next fragment or Sequence Delimitation Item. Proceeding with partially read data");
				} else {
					throw exception;
				}
			}

			if (byteArray == null) {
				return fragments;
			}

			fragments.add(byteArray);
		}
	}

	public long readFragmentHeader() throws IOException, DicomException {
		int group = readUInt16();
		int element = readUInt16();

		if ((group == DataElement.SEQDELIM_TAG_GROUP) && (element == DataElement.SEQDELIM_TAG_ELEMENT)) {
			// Found Sequence Delimitation Item - skip its length and exit.
			skipBytes(4);
			return -1;
		}

		if (group != DataElement.ITEM_TAG_GROUP || element != DataElement.ITEM_TAG_ELEMENT) {
			throw new DicomException(String.format("Unexpected tag encountered when reading onReaderEvent: %s", DumpUtils.tagString(group, element)));
		}

		long fragmentLength = readUInt32();

		return fragmentLength;
	}

	public long peekFragmentHeader() throws IOException, DicomException {
		int group = readUInt16();
		int element = readUInt16();

		if ((group == DataElement.SEQDELIM_TAG_GROUP) && (element == DataElement.SEQDELIM_TAG_ELEMENT)) {
			// Found Sequence Delimitation Item - push the tag back and exit.
			unreadUInt16(element);
			unreadUInt16(group);
			return -1;
		}

		if (group != DataElement.ITEM_TAG_GROUP || element != DataElement.ITEM_TAG_ELEMENT) {
			throw new DicomException(String.format("Unexpected tag encountered when reading onReaderEvent: %s", DumpUtils.tagString(group, element)));
		}

		long fragmentLength = readUInt32();
		unreadUInt32((int) fragmentLength);
		unreadUInt16(element);
		unreadUInt16(group);
		return fragmentLength;
	}

	/**
	 * @param skip
	 *            If true, skip instead of copying to RAM.
	 * @param readState
	 *            latest state of reading
	 * @return
	 * @throws IOException
	 * @throws DicomException
	 */
	public ByteArray readFragment(boolean skip, long maxReadLength, VR.ReadState readState) throws IOException, DicomException {
		int group = readUInt16();
		int element = readUInt16();

		if ((group == DataElement.SEQDELIM_TAG_GROUP) && (element == DataElement.SEQDELIM_TAG_ELEMENT)) {
			// Found Sequence Delimitation Item - skip its length and exit.
			skipBytes(4);
			return null;
		}

		if (group != DataElement.ITEM_TAG_GROUP || element != DataElement.ITEM_TAG_ELEMENT) {
			throw new DicomException(String.format("Unexpected tag encountered when reading onReaderEvent: %s", DumpUtils.tagString(group, element)));
		}

		long fragmentLength = readUInt32();

		if (skip) {
			skipBytes(fragmentLength);

			return new ByteArray(0L);
		}

		long bytesToRead = maxReadLength <= 0 ? fragmentLength : Math.min(fragmentLength, maxReadLength);
		long bytesToSkip = bytesToRead == fragmentLength ? 0 : fragmentLength - bytesToRead;

		ByteArray byteArray = new ByteArray(bytesToRead);
		readFully(byteArray);

		if (bytesToSkip > 0) {
			skipBytes(bytesToSkip);
			readState.setBytesSkipped(readState.getBytesSkipped() + bytesToSkip);
		}
		return byteArray;

	}

	public int getCurrentTransferSyntax() {
		return super.getTransferSyntax();
	}

}
