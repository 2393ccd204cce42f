package org.dcm4che3.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the dcm4che3 stand-in (no registry serves dcm4che): the value conversions that
 * {@link Attributes} and the org.dcm4che3.io streams share. Binary values are kept little endian.
 */
public final class Values {

    private Values() {
    }

    /**
     * The Java charset of the first Specific Character Set term; ISO 8859-1 (a superset of the
     * default repertoire) when none or an unknown one is named.
     */
    public static Charset charsetOf(String specificCharacterSet) {
        if (specificCharacterSet == null) {
            return StandardCharsets.ISO_8859_1;
        }
        String term = specificCharacterSet.trim().replace("ISO 2022 IR", "ISO_IR");
        return switch (term) {
            case "ISO_IR 192" -> StandardCharsets.UTF_8;
            case "ISO_IR 101" -> Charset.forName("ISO-8859-2");
            case "ISO_IR 109" -> Charset.forName("ISO-8859-3");
            case "ISO_IR 110" -> Charset.forName("ISO-8859-4");
            case "ISO_IR 144" -> Charset.forName("ISO-8859-5");
            case "ISO_IR 127" -> Charset.forName("ISO-8859-6");
            case "ISO_IR 126" -> Charset.forName("ISO-8859-7");
            case "ISO_IR 138" -> Charset.forName("ISO-8859-8");
            case "ISO_IR 148" -> Charset.forName("ISO-8859-9");
            case "ISO_IR 203" -> Charset.forName("ISO-8859-15");
            case "ISO_IR 166" -> Charset.forName("TIS-620");
            case "ISO_IR 13" -> Charset.forName("JIS_X0201");
            case "GB18030" -> Charset.forName("GB18030");
            case "GBK" -> Charset.forName("GBK");
            default -> StandardCharsets.ISO_8859_1;
        };
    }

    /**
     * Swaps each value of a binary VR between little and big endian, in place.
     */
    public static byte[] swap(byte[] b, VR vr) {
        int n = vr == VR.AT ? 2 : vr.numBytes();
        if (n > 1) {
            for (int i = 0; i + n <= b.length; i += n) {
                for (int j = 0; j < n / 2; j++) {
                    byte t = b[i + j];
                    b[i + j] = b[i + n - 1 - j];
                    b[i + n - 1 - j] = t;
                }
            }
        }
        return b;
    }

    static String[] split(String s, VR vr) {
        if (s == null) {
            return new String[0];
        }
        if (!vr.isMultiValued()) {
            return new String[] {s};
        }
        List<String> list = new ArrayList<>();
        int from = 0;
        int i;
        while ((i = s.indexOf('\\', from)) >= 0) {
            list.add(s.substring(from, i));
            from = i + 1;
        }
        list.add(s.substring(from));
        return list.toArray(new String[0]);
    }

    /**
     * Drops the padding: trailing spaces and NULs, and leading spaces where the VR allows them.
     */
    static String trim(String s, VR vr) {
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == 0)) {
            end--;
        }
        int start = 0;
        if (vr.kind == VR.Kind.STRING) {
            while (start < end && s.charAt(start) == ' ') {
                start++;
            }
        }
        return s.substring(start, end);
    }

    static ByteBuffer le(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Each value of a binary VR as text, e.g. "512" for US or "00100010" for AT.
     */
    static String[] binaryToStrings(byte[] b, VR vr) {
        int n = vr.numBytes();
        if (n == 0) {
            return new String[0];
        }
        ByteBuffer bb = le(b);
        String[] s = new String[b.length / n];
        for (int i = 0; i < s.length; i++) {
            s[i] = switch (vr) {
                case US, OW -> Integer.toString(bb.getShort(i * 2) & 0xFFFF);
                case SS -> Integer.toString(bb.getShort(i * 2));
                case UL, OL -> Long.toString(bb.getInt(i * 4) & 0xFFFFFFFFL);
                case SL -> Integer.toString(bb.getInt(i * 4));
                case FL, OF -> Float.toString(bb.getFloat(i * 4));
                case FD, OD -> Double.toString(bb.getDouble(i * 8));
                case SV -> Long.toString(bb.getLong(i * 8));
                case UV, OV -> Long.toUnsignedString(bb.getLong(i * 8));
                case AT -> String.format("%04X%04X", bb.getShort(i * 4) & 0xFFFF, bb.getShort(i * 4 + 2) & 0xFFFF);
                default -> "";
            };
        }
        return s;
    }

    /**
     * Values of a binary VR as doubles, from which ints, longs and floats are taken.
     */
    static double[] binaryToDoubles(byte[] b, VR vr) {
        int n = vr.numBytes();
        if (n == 0) {
            return new double[0];
        }
        ByteBuffer bb = le(b);
        double[] d = new double[b.length / n];
        for (int i = 0; i < d.length; i++) {
            d[i] = switch (vr) {
                case US, OW -> bb.getShort(i * 2) & 0xFFFF;
                case SS -> bb.getShort(i * 2);
                case UL, OL -> bb.getInt(i * 4) & 0xFFFFFFFFL;
                case SL -> bb.getInt(i * 4);
                case FL, OF -> bb.getFloat(i * 4);
                case FD, OD -> bb.getDouble(i * 8);
                case SV, UV, OV -> bb.getLong(i * 8);
                case AT -> ((bb.getShort(i * 4) & 0xFFFFL) << 16) | (bb.getShort(i * 4 + 2) & 0xFFFF);
                default -> 0;
            };
        }
        return d;
    }

    /**
     * Numbers in the binary little-endian form of the VR.
     */
    static byte[] numbersToBinary(double[] d, long[] l, VR vr) {
        int count = d != null ? d.length : l.length;
        ByteBuffer bb = ByteBuffer.allocate(count * vr.numBytes()).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            long lv = l != null ? l[i] : (long) d[i];
            double dv = d != null ? d[i] : l[i];
            switch (vr) {
                case US, SS, OW -> bb.putShort((short) lv);
                case UL, SL, OL -> bb.putInt((int) lv);
                case FL, OF -> bb.putFloat((float) dv);
                case FD, OD -> bb.putDouble(dv);
                case SV, UV, OV -> bb.putLong(lv);
                case AT -> bb.putShort((short) (lv >>> 16)).putShort((short) lv);
                default -> throw new IllegalArgumentException("VR " + vr + " holds no binary numbers");
            }
        }
        return bb.array();
    }

    /**
     * Number text as a string VR holds it: integers without a fraction, DS in at most 16 chars.
     */
    static String numberToString(double d, VR vr) {
        if (vr == VR.IS || d == Math.rint(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
        }
        String s = Double.toString(d);
        if (s.length() > 16) {
            s = String.format("%.10G", d).replaceAll("\\.?0+(E|$)", "$1");
        }
        return s;
    }
}
