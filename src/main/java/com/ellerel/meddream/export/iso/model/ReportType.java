package com.ellerel.meddream.export.iso.model;

/**
 * Whether a study's report goes into the export, and in which form.
 */
public enum ReportType {
    NONE, PDF;

    /**
     * Case-insensitive; null when the value names no type.
     */
    public static ReportType get(String value) {
        for (ReportType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
