/*
 * Maps the lowercase extensions of supported export formats to constants; a static map built once
 * from values() gives reverse lookup by string.
 */
package com.ellerel.meddream.model.archive;

import java.util.HashMap;
import java.util.Map;

public enum Format {
    MPEG("mpeg"),
    MP4("mp4"),
    JPEG("jpg"),
    TIFF("tiff"),
    DCM("dcm"),
    PDF("pdf"),
    BMP("bmp"),
    PNG("png");

    private String value;

    private static final Map<String, Format> lookup = new HashMap<>();
    static {
        for(Format f : Format.values()) {
            lookup.put(f.getString(), f);
        }
    }

    Format(String value) {
        this.value = value;
    }

    public String getString() { return this.value; }

    public static Format get(String value) {
        // "jpeg" is accepted as an alias of JPEG
        if ("jpeg".equals(value)) return Format.JPEG;
        // Both "jpg" and "jpeg" resolve to JPEG; unknown or null input returns null.
        return lookup.get(value);
    }

}
