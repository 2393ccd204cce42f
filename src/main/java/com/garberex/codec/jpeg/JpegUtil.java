package com.garberex.codec.jpeg;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines various utility methods for JPEG operations.
 *
 */
public class JpegUtil {

    private static final byte FF = (byte) 0xFF;

    private JpegUtil() {
    }

    /**
     * Returns whether the specified JPEG fragment contains
     * an End of Image marker.
     *
     * @param fragment the JPEG fragment to analyze
     * @return true if the JPEG fragment contains an End of Image marker.
     */
    public static boolean hasEOIMarker(byte[] fragment) {
        int len = fragment.length;
        if (len < 2) {
            return false;
        }
        if (len == 2) {
            return fragment[0] == FF && fragment[1] == (byte) JpegMarker.EOI;
        }
        if (fragment[len - 2] == FF && fragment[len - 1] == (byte) JpegMarker.EOI) {
            return true;
        }
        if (fragment[len - 3] == FF
                && fragment[len - 2] == (byte) JpegMarker.EOI
                && (fragment[len - 1] == (byte) 0x00
                || fragment[len - 1] == (byte) 0x20)) {
            return true;
        }
        int idx = fragment.length - 1;
        while ((fragment[idx] == FF || fragment[idx] == (byte) 0x00)
                && idx > 0) {
            --idx;
        }
        if (idx <= 0) {
            return false;
        }
        if (fragment[idx] != (byte) JpegMarker.EOI) {
            return false;
        }
        --idx;
        return fragment[idx] == FF;
    }

    /**
     * Returns whether specified input stream starts with SOI marker.
     *
     * @param in the input stream to test
     * @param length the amount of bytes to test
     * @param marker second part of the SOI marker
     * @return whether specified input stream starts with SOI marker
     * @throws IOException on error
     */
    public static boolean startWithSOI(InputStream in, long length, int marker)
            throws IOException {
        if (length < 2) {
            throw new IllegalArgumentException("length to search for SOI must be >= 2");
        }
        long c = 0;
        int b = in.read();
        c++;
        if (b == -1) {
            throw new IOException("EOF reached while reading input stream");
        }
        if (b != 255) {
            return false;
        }
        while ((b = in.read()) == 255 && c < length) {
            c++;
        }
        if (b == -1) {
            throw new IOException("EOF reached while reading input stream");
        }
        return (b == marker);
    }
}
