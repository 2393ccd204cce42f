package com.garberex.dicom.data;

import com.garberex.dicom.DDictBase;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomUtils;
import com.garberex.dicom.Jdt;

/**
 * Look Up Table class. Constructor takes a DICOM object and the tags for
 * LUT descriptor, LUT data and segmented LUT data. Class provides basic service
 * to get LUT characteristics (number of entries, pixel range, stored data) and
 * lookup method for pixel transformation.
 */
public abstract class LUT {

	/** DICOM exception code for signed lutData.*/
	public static final int DICOMEXCEPTION_SIGNEDLUTDATA = 1;

	/** Number of entries in this table.*/
	private int numberOfEntries;

	/**
	 * First input value mapped; input values less or equal to it are
	 * transformed to the first entry.
	 */
	private int firstStoredPixelValue;

	/** Number of bits used for each entry.*/
	private int numberOfBits;

	/** Transformation data.*/
	private int[] data;
	private boolean lut8bitsIn16bitsAllocated;
	private boolean firstInputValueMappedSigned;

	/**
	 * Creates lut from values around specified tags.
	 * 
	 * @param firstInputValueMappedSigned If true, the first input value mapped is read as a signed value, otherwise as unsigned.
	 * @param dicomLutObject Dicom object containing lut values
	 * @param lutDescriptorTag Tag for descriptor
	 * @param lutDataTag Tag for LUT data
	 * @param segmentedLutDataTag Tag for segmented LUT data, or -1 if none
	 * @throws DicomException if a parse error occurs in the input data.
	 */
	protected LUT(boolean firstInputValueMappedSigned, DicomObject dicomLutObject,
			int lutDescriptorTag, int lutDataTag, int segmentedLutDataTag)
			throws DicomException {

		this.firstInputValueMappedSigned = firstInputValueMappedSigned;

		if (dicomLutObject.get(lutDescriptorTag) == null) {
			throw new DicomException("missing lut descriptor tag");
		} else if (segmentedLutDataTag == -1 && dicomLutObject.get(lutDataTag) == null) {
			throw new DicomException("missing lut data tag");
		} else if (segmentedLutDataTag != -1 && dicomLutObject.get(lutDataTag) == null
				&& dicomLutObject.get(segmentedLutDataTag) == null) {
			throw new DicomException("missing lut data tag and segmented lut data tag");
		}

		int lutDescriptorTagType = dicomLutObject.getType(lutDescriptorTag);
		// 23 = SS
		if (lutDescriptorTagType == 23) {
			// Count and bit depth are read unsigned even from SS, so 0x8000 entries stays 32768
			// rather than going negative.
			this.numberOfEntries = BitTools.unsignToInt(dicomLutObject.getShort(lutDescriptorTag,
					0).shortValue());
			this.firstStoredPixelValue = (firstInputValueMappedSigned) ? dicomLutObject.getShort(
					lutDescriptorTag, 1).shortValue() : BitTools.unsignToInt(dicomLutObject
					.getShort(lutDescriptorTag, 1).shortValue());
			this.numberOfBits = BitTools.unsignToInt(dicomLutObject.getShort(lutDescriptorTag, 2)
					.shortValue());

		// 3 = US
		} else if (lutDescriptorTagType == 3 || lutDescriptorTagType == 21) {
			this.numberOfEntries = dicomLutObject.getInteger(lutDescriptorTag, 0);
			// With signed mapping the 16-bit value is reinterpreted, so 65535 becomes -1.
			this.firstStoredPixelValue = (firstInputValueMappedSigned) ? BitTools
					.signToInt(dicomLutObject.getInteger(lutDescriptorTag, 1)) : dicomLutObject
					.getInteger(lutDescriptorTag, 1);
			this.numberOfBits = dicomLutObject.getInteger(lutDescriptorTag, 2);

		} else {
			throw new DicomException("Illegal VR for lut descriptor: " + lutDescriptorTagType);
		}

		// A descriptor count of 0 stands for 65536 entries, since a 16-bit field cannot hold 65536
		// itself.
		if (numberOfEntries == 0) {
			numberOfEntries = 65536;
		} else if (numberOfEntries < 0 || numberOfEntries > 65536) {
			throw new DicomException("Illegal number of entries in lut descriptor: "
					+ numberOfEntries);
		}
		data = new int[numberOfEntries];

		// fill data from lutdata and segmented lutdata
		boolean needsSegmentExpansion = false;
		// Segmented data is used only when getSize reports -1 for the LUT data and exactly one
		// segmented value is present.
		if (dicomLutObject.getSize(lutDataTag) == -1
				&& dicomLutObject.getSize(segmentedLutDataTag) == 1) {
			needsSegmentExpansion = true;
		} else if (dicomLutObject.getSize(lutDataTag) < 1) {
			throw new DicomException("missing lut data or segmented lut data");
		}

		// 24 = OW
		int lutDataType = (needsSegmentExpansion) ? 24 : dicomLutObject
				.getType(lutDataTag);
		if (needsSegmentExpansion) {
			byte[] segments = dicomLutObject.getByteArray(segmentedLutDataTag, 0).getArray(0);
			expandSegmentedLut(DicomUtils.ushortToInt(segments, false), data);
		} else if (lutDataType == 24) {
			byte[] bytes = dicomLutObject.getByteArray(lutDataTag, 0).getArray(0);
			// Detect file with 8 bits lut with bits allocated 16
			lut8bitsIn16bitsAllocated = bytes.length == 2 * numberOfEntries
					&& numberOfBits <= 8;
			// When there are two bytes per entry and at most 8 bits, each entry has its own word
			// and is read by the 16-bit branch below.
			if (numberOfBits <= 8 && !lut8bitsIn16bitsAllocated) {
				if (bytes.length < data.length + (data.length & 1)) {
					throw new DicomException("Insufficient data in lut");
				}
				for (int i = 0; i < data.length; i++) {
					data[i] = bytes[i] & 0xFF;
				}
			} else if (numberOfBits <= 16) {
				if (bytes.length < 2 * data.length) {
					throw new DicomException("Insufficient data in lut");
				}
				for (int i = 0; i < data.length; i++) {
					// Words are little endian here: bytes 0x34 and 0x12 give entry 0x1234.
					data[i] = BitTools.toInt(bytes[2 * i + 1], bytes[2 * i]);
				}
			}

		// 3 = US, 23 = SS
		} else if (lutDataType == 3 || lutDataType == 23) {
			// The error carries DICOMEXCEPTION_SIGNEDLUTDATA so callers can tell this refusal
			// apart from parse errors.
			if (lutDataType == 23 && !Jdt.isAllowSignedLUTData()) {
				throw DicomException.dicomException(DICOMEXCEPTION_SIGNEDLUTDATA,
						"modality LUT based on SS LUT Data and Jdt.allowSignedLUTData false");
			}
			// Detect file with 8 bits lut with bits allocated 16
			lut8bitsIn16bitsAllocated = dicomLutObject.getSize(lutDataTag) == numberOfEntries
					&& numberOfBits <= 8;
			// One word per entry with at most 8 bits means unpacked values, which are read by the
			// 16-bit branch below.
			if (numberOfBits <= 8 && !lut8bitsIn16bitsAllocated) {
				// Two 8-bit entries are packed per word, so 5 entries need 3 words.
				if (dicomLutObject.getSize(lutDataTag) < (data.length + 1) >> 1) {
					throw new DicomException("Insufficient data in lut");
				}
				// Even entries take the low byte and odd entries the high byte: word 0x1234 gives
				// 0x34, then 0x12.
				for (int i = 0; i < data.length; i++) {
					data[i] = ((i & 1) == 0) ? 0xFF & (BitTools.unsignToInt(dicomLutObject
							.getInteger(lutDataTag, i >> 1))) : BitTools
							.unsignToInt(dicomLutObject.getInteger(lutDataTag, i >> 1)) >> 8;
				}
			} else if (numberOfBits <= 16) {
				if (dicomLutObject.getSize(lutDataTag) < data.length) {
					throw new DicomException("Insufficient data in lut");
				}
				for (int i = 0; i < data.length; i++) {
					data[i] = BitTools.unsignToInt(dicomLutObject.getInteger(lutDataTag, i));
				}
			}
		} else {
			throw new DicomException("Illegal data type for LUT data: "
					+ DDictBase.getTypeName(lutDataType));
		}
	}

	/**
	 * Expands segmented LUT data into out. Opcode 0 copies n values. Opcode 1 draws a line of n
	 * points from the last output value. Opcode 2 replays n segments found at a word offset.
	 * Overruns surface as IndexOutOfBoundsException and become a DicomException, and out must end
	 * exactly full.
	 */
	private void expandSegmentedLut(int[] in, int[] out) throws DicomException {
		int i, x = 0; // output index
		try {
			for (i = 0; i < in.length;) {
				// each segment starts with opcode and length
				int op = in[i++];
				int n = in[i++];
				switch (op) {
				case 0:
					while (n-- > 0)
						out[x++] = in[i++];
					break;
				case 1:
					x = linearSegment(in[i++], out, x, n);
					break;
				case 2:
					// The offset is built from two words, low then high: 0x0004 and 0x0001 give
					// 0x10004.
					for (int j = in[i++] & 0xffff | in[i++] << 16; n-- > 0;) {
						int op2 = in[j++];
						int n2 = in[j++] & 0xffff;
						switch (op2) {
						case 0:
							while (n2-- > 0)
								out[x++] = in[j++];
							break;
						case 1:
							x = linearSegment(in[j++], out, x, n2);
							break;
						default:
							throw new DicomException(
									"Illegal opcode in segmented lut data: " + op2);
						}
					}
					break;
				default:
					throw new DicomException("Illegal opcode in segmented lut data: " + op);
				}
			}
		} catch (IndexOutOfBoundsException ex) {
			if (x > out.length)
				throw new DicomException("To much data in segmented lut");
			throw new DicomException("Insufficient data in segmented lut: " + ex);
		}
		if (x < out.length)
			throw new DicomException("Insufficient data in segmented lut");
	}

	/**
	 * Interpolates from the previous output value to y1 with integer division, so the last point
	 * equals y1. For example, y0 10, y1 20 and n 4 give 12, 15, 17, 20. A linear segment cannot
	 * come first, as it has no start value.
	 */
	private static int linearSegment(int y1, int[] out, int x, int n) throws DicomException {
		if (x == 0)
			throw new DicomException("Illegal segment of type lineair as first segment");
		try {
			int y0 = out[x - 1], dy = y1 - y0;
			for (int j = 1; j <= n; j++) {
				out[x++] = y0 + dy * j / n;
			}
		} catch (IndexOutOfBoundsException e) {
			throw new DicomException(
					"To much data in segmented lut during expansion of lineair segment");
		}
		return x;
	}

	/**
	 * Gets number of entries in this table.
	 * 
	 * @return Number of entries in this table.
	 */
	public int getNumberOfEntries() {
		return numberOfEntries;
	}

	/**
	 * Returns the first input value mapped; input values less or equal to it
	 * are transformed to the first entry.
	 * 
	 * @return First input value mapped.
	 */
	public int getFirstStoredPixelValue() {
		return firstStoredPixelValue;
	}

	/**
	 * Gets number of bits used for each entry.
	 * 
	 * @return Number of bits used for each entry.
	 */
	public int getNumberOfBits() {
		return numberOfBits;
	}

	/**
	 * Gets transformation data. Note that this array is not a defensive copy of
	 * data array.
	 * 
	 * @return Transformation data.
	 */
	public int[] getData() {
		return data;
	}

	/**
	 * Get result of LUT transformation.
	 * 
	 * @param pixel
	 *           Value to transform
	 * @return Value found in LUT.
	 */
	public final int lookup(int pixel) {
		// Inputs outside the table clamp to the end entries. With first value 100 and 256 entries,
		// 50 maps to data[0], 400 to data[255] and 150 to data[50].
		if (pixel <= firstStoredPixelValue) {
			return data[0];
		} else if (pixel >= firstStoredPixelValue + numberOfEntries) {
			return data[numberOfEntries - 1];
		}

		return data[pixel - firstStoredPixelValue];
	}

	/**
	 * Get minimal entry in LUT data array.
	 * 
	 * @return Minimal entry in LUT data array.
	 */
	public int getMin() {
		// data always has at least one entry, so this start value is always replaced.
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < data.length; i++) {
			if (data[i] < min) {
				min = data[i];
			}
		}
		return min;
	}

	/**
	 * Get maximal entry in LUT data array.
	 * 
	 * @return Maximal entry in LUT data array.
	 */
	public int getMax() {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > max) {
				max = data[i];
			}
		}
		return max;
	}

	/**
	 * Return true if LUT stored in 8 bits allocated 16 bits.
	 */
	public boolean isLut8bitsIn16bitsAllocated() {
		return lut8bitsIn16bitsAllocated;
	}

}
