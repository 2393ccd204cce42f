package com.garberex.tool;

/**
 * String helpers for the toolkit's text output and PDU fields.
 */
public final class StringTool {

    private StringTool() {
    }

    /**
     * Pads s with spaces on the right to width characters; a longer string is cut to width.
     */
    public static String fstr(String s, int width) {
        if (s == null) {
            s = "null";
        }
        if (s.length() >= width) {
            return s.substring(0, width);
        }
        StringBuilder sb = new StringBuilder(width);
        sb.append(s);
        while (sb.length() < width) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Drops trailing zero bytes (padding) from buf.
     *
     * @return buf itself when it has no trailing zeros, else a shortened copy
     */
    public static byte[] trimZeros(byte[] buf) {
        int len = buf.length;
        while (len > 0 && buf[len - 1] == 0) {
            len--;
        }
        if (len == buf.length) {
            return buf;
        }
        byte[] trimmed = new byte[len];
        System.arraycopy(buf, 0, trimmed, 0, len);
        return trimmed;
    }
}
