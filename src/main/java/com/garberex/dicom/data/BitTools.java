/*
 * Static, stateless helpers that convert between signed and unsigned 16-bit and 8-bit values, join
 * two bytes into one 16-bit value, sign-extend a value of nbits bits, round up to an even number,
 * and write 16-, 32- or 64-bit integers into a caller-supplied array in a chosen byte order.
 */
package com.garberex.dicom.data;

import java.nio.ByteOrder;

public class BitTools {

	public static int signToInt(int unsignedInt) {
		// Casting to short keeps the low 16 bits and sign-extends them, so 0xFFFF gives -1 while
		// 0x7FFF stays 32767.
		return (short) unsignedInt;
	}

	public static int unsignToInt(int signedInt) {
		// Masking keeps only the low 16 bits, so -1 gives 65535.
		return signedInt & 0xffff;
	}

	public static int unsignToInt(short signedShort) {
		return signedShort & 0xffff;
	}

	public static int unsignToInt(byte signedByte) {
		return signedByte & 0xff;
	}

	public static int toInt(byte msb, byte lsb) {
		int msi = msb & 0xff;
		int lsi = lsb & 0xff;
		return (msi << 8) + lsi;
	}

	public static int twosComplement(int bytes, int nbits) {
		byte msb = (byte) ((bytes & 0xff00) >> 8);
		byte lsb = (byte) (bytes & 0xff);
		return twosComplement(msb, lsb, nbits);
	}

	/**
	 * Shifting msb left then arithmetically right by the same amount sign-extends its low nbits-8
	 * bits. For example, with nbits 12 the shift is 28, so msb 0x0F and lsb 0xFF give -1.
	 */
	public static int twosComplement(byte msb, byte lsb, int nbits) {
		int shift = 32 - (nbits - 8);
		int imsb = (msb << shift) >> shift;
		int ilsb = lsb & 0xff;

		return (imsb << 8) + ilsb;
	}

	public static long makeEven(long i) {
		// Adding one and clearing bit 0 rounds odd values up: 7 gives 8, while 8 stays 8.
		i = (i + 1) & ~1;
		return i;
	}

	/**
	 * ar must hold at least 2 bytes and is returned as the same array. For 0x1234, big endian
	 * gives {0x12,0x34}.
	 */
	public static byte[] int16ToByteArray(byte[] ar, int i, ByteOrder byteOrder) {
		if (byteOrder == ByteOrder.BIG_ENDIAN) {
			ar[1] = (byte) i;
			ar[0] = (byte) (i >>> 8);
		} else {
			ar[0] = (byte) i;
			ar[1] = (byte) (i >>> 8);
		}

		return ar;
	}

	public static byte[] int32ToByteArray(byte[] ar, int i, ByteOrder byteOrder) {
		if (byteOrder == ByteOrder.BIG_ENDIAN) {
			ar[3] = (byte) i;
			ar[2] = (byte) (i >>> 8);
			ar[1] = (byte) (i >>> 16);
			ar[0] = (byte) (i >>> 24);
		} else {
			ar[0] = (byte) i;
			ar[1] = (byte) (i >>> 8);
			ar[2] = (byte) (i >>> 16);
			ar[3] = (byte) (i >>> 24);
		}

		return ar;
	}

	public static byte[] int64ToByteArray(byte[] ar, long l, ByteOrder byteOrder) {
		if (byteOrder == ByteOrder.BIG_ENDIAN) {
			ar[7] = (byte) l;
			ar[6] = (byte) (l >>> 8);
			ar[5] = (byte) (l >>> 16);
			ar[4] = (byte) (l >>> 24);
			ar[3] = (byte) (l >>> 32);
			ar[2] = (byte) (l >>> 40);
			ar[1] = (byte) (l >>> 48);
			ar[0] = (byte) (l >>> 56);
		} else {
			ar[0] = (byte) l;
			ar[1] = (byte) (l >>> 8);
			ar[2] = (byte) (l >>> 16);
			ar[3] = (byte) (l >>> 24);
			ar[4] = (byte) (l >>> 32);
			ar[5] = (byte) (l >>> 40);
			ar[6] = (byte) (l >>> 48);
			ar[7] = (byte) (l >>> 56);
		}

		return ar;
	}

}
