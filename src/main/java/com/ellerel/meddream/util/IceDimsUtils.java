package com.ellerel.meddream.util;

import com.ellerel.meddream.util.PrivateTagUtils.ItemStructure;
import com.ellerel.toolkit.jdt.model.DicomTag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Parse the elements of private tag 00291010 into named item structures,
 * e.g. "ICE_Dims" and "TimeAfterStart". <br>
 * 
 * <br>
 * Layout of the tag value as it is read (little endian): <br>
 *     "SV10" prefix, 4 bytes reserved, number of elements, 4 bytes unknown <br>
 * 
 * <br>
 * per element: <br>
 *     name 64 bytes, null terminated <br>
 *     4 bytes <br>
 *     VR 4 bytes, null terminated <br>
 *     4 bytes <br>
 *     number of items 4 bytes <br>
 *     4 bytes <br>
 * 
 * <br>
 * per item: <br>
 *     4 bytes <br>
 *     length of the value 4 bytes <br>
 *     8 bytes <br>
 *     value, null terminated, padded to the next 4 bytes <br>
 * 
 * <br>
 * If an item length exceeds the remaining data, the value is cut and parsing of
 * the element stops.
 */
public class IceDimsUtils {

	private IceDimsUtils() {}
	
	/**
	 * Extract IceDims
	 */
	public static Map<String, ItemStructure> extract(Map<String, DicomTag> inputMap) {

		// A missing tag yields an empty map, never null; callers may look names up without a null
		// check.
		final DicomTag privateTag = inputMap.get("00291010");

		if (privateTag == null) {
			return new HashMap<String, ItemStructure>();
			
		} 

		final byte[] input = privateTag.getBytes();
		
		Map<String, ItemStructure> result = new HashMap<String, ItemStructure>(); 
		
		int lim = input.length;
		
		// Every multi-byte field is little endian, and each read advances the buffer position, so
		// the reads must follow the layout in the class comment exactly.
		final ByteBuffer buffer = ByteBuffer.wrap(input).order(ByteOrder.LITTLE_ENDIAN);

		
		byte[] schmBuf = new byte[4];
		// Input shorter than 4 bytes makes this read throw BufferUnderflowException.
		buffer.get(schmBuf);
		
		final String prefix = new String(schmBuf);
		// Any other prefix yields an empty map.
		if (prefix.equals("SV10")) {
			 buffer.getInt(); // reserved
			 int nTags = buffer.getInt(); 
			 buffer.getInt(); // unkn
			 // The header is 16 bytes: 4-byte prefix plus three 4-byte ints.
			 int pos = 16;
			 for (int tagIndex = 0; tagIndex < nTags; tagIndex++) {
				ItemStructure currentItem = new ItemStructure();
				pos+=64; // IDDimStartM
				String name = readName(buffer);
				buffer.getInt(); // VR
				String vrType = readVrType(buffer); // VR
				buffer.getInt(); // unkn (string length)
				int nItems = buffer.getInt(); 
				buffer.getInt(); // v1
				// An element header is 84 bytes: 64 name bytes plus five 4-byte fields.
				pos+=20; // IDDimBodyM
				
				currentItem.name = name;
				currentItem.type = vrType;
				// A later element with the same name replaces the earlier one in the map.
				result.put(name, currentItem);
				pos = readItems(currentItem, nItems, buffer, lim, pos);
			}
			
		} else {
			return new HashMap<String, ItemStructure>();
		}
		
		return result;
	}

	private static int readItems(ItemStructure currentItem, int nItems, ByteBuffer buffer, int lim, int pos) {

		for (int j = 0; j < nItems; j++) {
			buffer.getInt(); // V2
			int len = buffer.getInt();
			buffer.getInt(); // unkn2
			buffer.getInt(); // unkn
			pos += 16; // IDDimItemM
			// A value longer than the remaining data is cut to what remains, and the element's
			// other items are not read.
			if (len > lim - pos) {
				len = lim - pos;
				byte[] value = new byte[len];
				buffer.get(value, 0, len);
				final String itemValue = readNullTerminatedString(value);
				currentItem.items.add(itemValue);
				return pos;
			}
			byte[] value = new byte[len];
			buffer.get(value, 0, len);
			final String itemValue = readNullTerminatedString(value);
			currentItem.items.add(itemValue);
			
			// skip padding to the next 4-byte boundary
			final int currentPos = buffer.position();
			// Moves to the next multiple of 4, e.g. position 83 has remainder 3 and becomes 84; an
			// aligned position is left as it is.
			final int remainder = currentPos%4;
			if (remainder > 0) {
			  buffer.position(currentPos - remainder + 4);
			}
			pos = buffer.position();
		}
		
		return pos;

	}

	/**
	 * returns string without null terminator.
	 */
	static public String readNullTerminatedString(byte[] input) {
		// Without a zero byte the whole array is used; bytes are decoded with the platform default
		// charset.
		int nullCharPosition = input.length;
		for (int i=0; i < input.length; i++) {
			if (input[i] == (byte) 0x0) {
				nullCharPosition = i;
				break;
			}
		}
		return new String(input, 0, nullCharPosition);
	}
	
	/**
	 * Read section "Name"
	 */
	public static String readName(ByteBuffer buffer) {
		byte[] nameBuf = new byte[64];
		// Always consumes all 64 bytes, wherever the terminator falls, so the next field starts at
		// a fixed offset.
		buffer.get(nameBuf, 0, 64);
		return readNullTerminatedString(nameBuf);
	}

	/**
	 * Read section "VR"
	 */
	public static String readVrType(ByteBuffer buffer) {
		byte[] vr = new byte[4];
		buffer.get(vr, 0, 4); 
		return readNullTerminatedString(vr);
	}

}
