package com.ellerel.pacs.gateway.plugin.dicomweb.attribute;

/**
 * The level of the study tree a tag belongs to; configured as {@code columns.<name>.level}.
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
