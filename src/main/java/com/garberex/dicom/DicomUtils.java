package com.garberex.dicom;

/**
 * Byte order helpers for binary values.
 */
public final class DicomUtils {

    private DicomUtils() {
    }

    /**
     * Swaps the bytes of each 16-bit word.
     */
    public static void swapWords(byte[] b) {
        swap(b, 2);
    }

    public static void swapWords(ByteArray b) {
        swap(b, 2);
    }

    /**
     * Swaps the bytes of each 32-bit word.
     */
    public static void swapLongWords(byte[] b) {
        swap(b, 4);
    }

    public static void swapLongWords(ByteArray b) {
        swap(b, 4);
    }

    /**
     * Swaps the bytes of each 64-bit word.
     */
    public static void swapVeryLongWords(byte[] b) {
        swap(b, 8);
    }

    public static void swapVeryLongWords(ByteArray b) {
        swap(b, 8);
    }

    private static void swap(ByteArray b, int unit) {
        if (b.arrays() == 1) {
            swap(b.getArray(0), unit);
            return;
        }
        // units may straddle the backing arrays
        long len = b.length() - b.length() % unit;
        byte[] tmp = new byte[unit];
        for (long pos = 0; pos < len; pos += unit) {
            for (int k = 0; k < unit; k++) {
                tmp[k] = get(b, pos + k);
            }
            for (int k = 0; k < unit; k++) {
                set(b, pos + k, tmp[unit - 1 - k]);
            }
        }
    }

    private static byte get(ByteArray b, long pos) {
        ByteArray.Offset o = b.getStartingArrayOffset(pos);
        return b.getArray(o.arrayIndex)[o.pos];
    }

    private static void set(ByteArray b, long pos, byte v) {
        ByteArray.Offset o = b.getStartingArrayOffset(pos);
        b.getArray(o.arrayIndex)[o.pos] = v;
    }

    private static void swap(byte[] b, int unit) {
        int len = b.length - b.length % unit;
        for (int i = 0; i < len; i += unit) {
            for (int a = i, z = i + unit - 1; a < z; a++, z--) {
                byte t = b[a];
                b[a] = b[z];
                b[z] = t;
            }
        }
    }

    /**
     * Reads the bytes as unsigned 16-bit words.
     */
    public static int[] ushortToInt(byte[] b, boolean bigEndian) {
        int[] words = new int[b.length / 2];
        for (int i = 0; i < words.length; i++) {
            int lo = b[2 * i] & 0xFF;
            int hi = b[2 * i + 1] & 0xFF;
            words[i] = bigEndian ? (lo << 8) | hi : (hi << 8) | lo;
        }
        return words;
    }
}
