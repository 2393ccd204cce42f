package com.ellerel.meddream.export.iso.model;

/**
 * Kind of archive an export volume is packed into.
 */
public enum ExportType {
    ISO, ZIP;

    /**
     * Case-insensitive; null when the value names no type.
     */
    public static ExportType get(String value) {
        for (ExportType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
