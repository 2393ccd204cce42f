package com.garberex.tool;

/**
 * Byte array helpers.
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    /**
     * Finds the last occurrence of target in source.
     *
     * @return the index in source where the last occurrence of target starts, or -1
     */
    public static int lastIndexOf(byte[] source, byte[] target) {
        if (target.length == 0) {
            return source.length;
        }
        outer:
        for (int i = source.length - target.length; i >= 0; i--) {
            for (int j = 0; j < target.length; j++) {
                if (source[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
