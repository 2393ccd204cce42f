package com.garberex.dicom;

/**
 * A DA value that holds a range (from-to, either side may be open), as used in queries.
 */
public class DDateRange {

    private final DDate from;

    private final DDate to;

    public DDateRange(String s) {
        int dash = s.indexOf('-');
        String f = dash < 0 ? s : s.substring(0, dash);
        String t = dash < 0 ? "" : s.substring(dash + 1);
        from = f.trim().isEmpty() ? null : new DDate(f);
        to = t.trim().isEmpty() ? null : new DDate(t);
    }

    /**
     * @return the range as written in DICOM (from-to)
     */
    public String toDICOMString() {
        return (from == null ? "" : from.toDICOMString()) + "-" + (to == null ? "" : to.toDICOMString());
    }

    @Override
    public String toString() {
        return toDICOMString();
    }
}
