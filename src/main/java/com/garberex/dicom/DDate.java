package com.garberex.dicom;

/**
 * A DA (date) value: YYYYMMDD, also read in the older form YYYY.MM.DD.
 */
public class DDate {

    private final String value;

    public DDate(String s) {
        String t = s == null ? "" : s.trim();
        if (t.length() == 10 && t.charAt(4) == '.' && t.charAt(7) == '.') {
            t = t.substring(0, 4) + t.substring(5, 7) + t.substring(8, 10);
        }
        this.value = t;
    }

    /**
     * @return the date as written in DICOM (YYYYMMDD)
     */
    public String toDICOMString() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DDate && ((DDate) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
