package com.garberex.dicom.data;

/**
 * Conversions of attribute values.
 */
public final class DataTools {

    private DataTools() {
    }

    /**
     * @return the decimal string as a Double, null if s is null or empty
     * @throws NumberFormatException if s is no number
     */
    public static Double toDouble(String s) {
        if (s == null) {
            return null;
        }
        String t = s.trim();
        if (t.isEmpty()) {
            return null;
        }
        return Double.valueOf(t);
    }
}
