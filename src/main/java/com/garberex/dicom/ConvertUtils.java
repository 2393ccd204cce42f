package com.garberex.dicom;

import com.garberex.dicom.charset.DicomCharset;

/**
 * Support class to convert object values (used to store value data of dicom elements) to useful java representations
 * of these values, e.g. convert a byte array to a String.
 * Provides methods to convert a value object, of which the type is indicated by the index
 * in the dictionary given by argument dcm_type, into a string, int, and an external object. (By an external object
 * is meant an object of the standard java types as used by Jdt.)
 */
class ConvertUtils {

    /**
     * Convert a value object to an external object.
     */
    static Object objectToExternalObject(Object o, int dcm_type, DicomCharset[] dicomCharsets, boolean trim) {
        // Binary types give a plain byte[] when there is one backing array and the ByteArray
        // itself otherwise, so callers must handle both.
        switch (dcm_type) {
            // binary values
            case 0:
            case 8:
            case 22:
            case 24:
            case 30:
            case 34:
                ByteArray byteArray = (ByteArray) o;
                if (byteArray.arrays() == 1) {
                    return byteArray.getArray(0);
                } else {
                    return o;
                }
            // text decoded without the specific character sets
            case 2:
            case 4:
            case 9:
            case 12:
            case 17:
            case 28:
            case 33:
                byte[] ar = (byte[]) o;
                if (trim) {
                    int[] pos = trim(ar, dcm_type);
                    return Jdt.getCharsetCoder().decode(ar, pos[0], pos[1]);
                } else {
                    return Jdt.getCharsetCoder().decode(ar, 0, ar.length);
                }
            // person name
            case 14:
                ar = (byte[]) o;
                if (Jdt.isPNAsByteArray()) {
                    if (trim) {
                        int[] pos = trim(ar, dcm_type);
                        // trim returns {start, length}, so pos[1] is the number of bytes to copy,
                        // not an end index.
                        byte[] ar2 = new byte[pos[1]];
                        System.arraycopy(ar, pos[0], ar2, 0, pos[1]);
                        return ar2;
                    } else {
                        return ar;
                    }
                } else {
                    if (trim) {
                        int[] pos = trim(ar, dcm_type);
                        return new Person(Jdt.getCharsetCoder().decode(ar, pos[0], pos[1], dicomCharsets));
                    } else {
                        return new Person(Jdt.getCharsetCoder().decode(ar, 0, ar.length, dicomCharsets));
                    }
                }
            // text decoded with the specific character sets
            case 6:
            case 7:
            case 13:
            case 18:
            case 27:
            case 32:
                ar = (byte[]) o;
                if (trim) {
                    int[] pos = trim(ar, dcm_type);
                    return Jdt.getCharsetCoder().decode(ar, pos[0], pos[1], dicomCharsets);
                } else {
                    return Jdt.getCharsetCoder().decode(ar, 0, ar.length, dicomCharsets);
                }
            // attribute tag
            case 5:
                ATValue at = (ATValue) o;
                // The group goes into the high 16 bits: group 0x0010, element 0x0020 gives
                // 0x00100020. A group of 0x8000 or above gives a negative int.
                return (at.getGroup() << 16) + at.getElement();
            // date or date range
            case 11:
                ar = (byte[]) o;
                String s = Jdt.getCharsetCoder().decode(ar);
                assert s != null;
                // A hyphen anywhere in the value marks it as a range.
                if (s.indexOf('-') != -1)
                    return new DDateRange(s);
                else
                    return new DDate(s);
            // integer string, always trimmed before parsing
            case 15: {
                ar = (byte[]) o;
                // Trimmed whatever the trim flag says, because padding would make parsing fail. An
                // empty or non-numeric value throws NumberFormatException.
                int[] pos = trim(ar, dcm_type);
                s = Jdt.getCharsetCoder().decode(ar, pos[0], pos[1]);
                return Integer.valueOf(s, 10);
            }
            // decimal string
            case 16:
                ar = (byte[]) o;
                if (Jdt.isDSAsString()) {
                    if (trim) {
                        int[] pos = trim(ar, dcm_type);
                        return Jdt.getCharsetCoder().decode(ar, pos[0], pos[1]);
                    } else {
                        return Jdt.getCharsetCoder().decode(ar, 0, ar.length);
                    }
                } else {
                    int[] pos = trim(ar, dcm_type);
                    s = Jdt.getCharsetCoder().decode(ar, pos[0], pos[1]);
                    // An empty value gives null instead of a parse error.
                    if (s == null || s.equals(""))
                        return null;
                    else {
                        return Float.valueOf(s);
                    }
                }
            default:
                break;
        }
        // Types not listed above are returned unchanged.
        return o;
    }

    /**
     * Convert a value object to a string.
     *
     * @param o             the object to convert
     * @param dcm_type      this index in the dictionary determines the datatype of the object
     * @param dicomCharsets the character sets used to decode text values
     * @param trim          When true, the bytes in the object representing blancs and zeroes, namely values 0 and 32, at the beginning and end
     *                      are not converted.
     * @return The string representation of the value of the object.
     */
    static String objectToString(Object o, int dcm_type, DicomCharset[] dicomCharsets, boolean trim) {
        String s = "";
        if (o == null) {
            return null;
        }
        int len;
        switch (dcm_type) {
            // binary values: hex dump of at most the first 12 bytes
            case 0:
            case 8:
            case 22:
            case 24:
            case 30:
            case 34:
                s = "";
                // For these types o is the ByteArray wrapper, as in objectToExternalObject; only the
                // bytes shown are copied out of it.
                len = (int) Math.min(((ByteArray) o).length(), 12);
                byte[] bytes = ((ByteArray) o).getBytes(0, len);
                for (int i = 0; i < len; i++)
                    if (i != len - 1)
                        s += DumpUtils.toHexString(bytes[i]) + '\\';
                    else
                        s += DumpUtils.toHexString(bytes[i]);
                if (len == 12)
                    s += "...";
                return s;
            case 1:
            case 3:
            case 19:
            case 20:
            case 21:
            case 23:
            case 26:
            case 35:
            case 36:
                // These values are already Java objects, so their own toString is used.
                return o.toString();
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 12:
            case 13:
            case 17:
            case 18:
            case 27:
            case 28:
            case 32:
            case 33:
                // Each of these types decodes to a String in objectToExternalObject, so the cast
                // holds.
                return (String) objectToExternalObject(o, dcm_type, dicomCharsets, trim);
            case 5:
                ATValue at = (ATValue) o;
                int g = at.getGroup();
                int e = at.getElement();
                s = "(" + DumpUtils.toShortHexString(g) + "," + DumpUtils.toShortHexString(e) + ')';
                return s;
            case 11:
                // Dates are decoded whole; the trim flag is ignored.
                return Jdt.getCharsetCoder().decode((byte[]) o);
            case 14:
                byte[] ar = (byte[]) o;
                // Always a decoded String, whatever isPNAsByteArray says.
                if (trim) {
                    int[] pos = trim(ar, dcm_type);
                    return Jdt.getCharsetCoder().decode(ar, pos[0], pos[1], dicomCharsets);
                } else {
                    return Jdt.getCharsetCoder().decode(ar, 0, ar.length, dicomCharsets);
                }
            case 15:
                ar = (byte[]) o;
                // Unlike objectToExternalObject, the trim flag is honoured here and the value is
                // not parsed.
                if (trim) {
                    int[] pos = trim(ar, dcm_type);
                    return Jdt.getCharsetCoder().decode(ar, pos[0], pos[1]);
                } else {
                    return Jdt.getCharsetCoder().decode(ar, 0, ar.length);
                }
            case 16:
                if (Jdt.isDSAsString())
                    return (String) objectToExternalObject(o, dcm_type, dicomCharsets, trim);
                else {
                    Float f = (Float) objectToExternalObject(o, dcm_type, dicomCharsets, trim);
                    return f == null ? "" : f.toString();
                }
            // float values: at most the first 2 values are shown
            case 29:
                s = "";
                len = ((float[]) o).length;
                if (len > 2)
                    len = 2;
                for (int i = 0; i < len; i++)
                    if (i != len - 1)
                        s += ((float[]) o)[i] + ";";
                    else
                        s += ((float[]) o)[i];
                // "..." appears only when there are more than two values: {1.0, 2.0, 3.0} gives
                // "1.0;2.0;...".
                if (((float[]) o).length > 2)
                    s += ";...";
                return s;
            // double values: at most the first 2 values are shown
            case 31:
                s = "";
                len = ((double[]) o).length;
                if (len > 2)
                    len = 2;
                for (int i = 0; i < len; i++)
                    if (i != len - 1)
                        s += ((double[]) o)[i] + ";";
                    else
                        s += ((double[]) o)[i];
                if (((double[]) o).length > 2)
                    s += ";...";
                return s;
            default:
                break;
        }
        // Types not handled above give null.
        return null;
    }

    /**
     * Convert a value object to an int.
     *
     * @throws DicomException when the type cannot be converted to int
     */
    static int objectToInt(Object o, int dcm_type) throws DicomException {
        if (o == null)
            return Integer.MAX_VALUE;
        switch (dcm_type) {
            case 23:
                return ((Short) o).intValue();
            case 3:
            case 21:
                return (Integer) o;
            case 15:
                return (Integer) objectToExternalObject(o, dcm_type, null, true);
            case 1:
            case 19:
                // Narrowing keeps the low 32 bits, so values outside the int range wrap.
                return ((Long) o).intValue();
            case 5:
                ATValue at = (ATValue) o;
                return (at.getGroup() << 16) + at.getElement();
            default:
                break;
        }
        // All types not listed above fail, including text and binary types.
        throw new DicomException("unable to convert " + DDict.getTypeName(dcm_type) + " to int");
    }

    /**
     * Helper method used by objectToString() and objectToExternalObject()
     * trim() gives us a pair of integers, 1st int is starting position, 2nd int is length;
     * which padding bytes are skipped depends on the type of object
     */
    static int[] trim(byte[] ar, int dcm_type) {
        if (ar.length == 0)
            return new int[]{0, 0};
        int startpos, length;
        switch (dcm_type) {
            // drop a single trailing padding byte
            case 2:
                // Only one trailing 0 or space is dropped: "AB  " gives {0, 3}.
                if (ar[ar.length - 1] == 0 || ar[ar.length - 1] == ' ')
                    return new int[]{0, ar.length - 1};
                else
                    return new int[]{0, ar.length};
            case 17:
                // Values of this type are never trimmed.
                return new int[]{0, ar.length};
            // strip leading and trailing padding
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
            case 12:
            case 15:
            case 16:
            case 28:
                startpos = 0;
                while (startpos < ar.length && (ar[startpos] == ' ' || ar[startpos] == 0))
                    startpos++;
                // An all-padding value gives {0, 0}, so the start never points past the end.
                if (startpos == ar.length)
                    return new int[]{0, 0};
                length = ar.length;
                while (length > 0 && (ar[length - 1] == ' ' || ar[length - 1] == 0))
                    length--;
                // Example: "  12 " gives {2, 2}.
                return new int[]{startpos < ar.length ? startpos : 0, Math.max(length - startpos, 0)};
            // strip trailing padding only
            case 13:
            case 14:
            case 18:
            case 27:
            case 32:
            case 33:
                startpos = 0;
                length = ar.length;
                while (length > 0 && (ar[length - 1] == ' ' || ar[length - 1] == 0))
                    length--;
                // Leading padding is kept: " AB \0" gives {0, 3}.
                return new int[]{startpos < ar.length ? startpos : 0, Math.max(length - startpos, 0)};
            default:
                // With assertions disabled an unknown type returns null, and callers that read
                // pos[0] then fail.
                assert false;
        }
        return null;
    }
}
