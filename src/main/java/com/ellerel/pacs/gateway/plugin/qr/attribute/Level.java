package com.ellerel.pacs.gateway.plugin.qr.attribute;

/**
 * The level of the study tree a tag belongs to (configured as {@code columns.<name>.level}); the
 * name is also the Query/Retrieve Level (0008,0052) value sent in C-FIND and C-MOVE identifiers.
 */
public enum Level {
    STUDY, SERIES, IMAGE;

    /**
     * Case-insensitive; null for an unknown name.
     */
    public static Level getLevelByName(String name) {
        for (Level item : values()) {
            if (item.name().equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }
}
