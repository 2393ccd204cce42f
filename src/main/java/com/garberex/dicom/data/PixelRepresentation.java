package com.garberex.dicom.data;

/**
 * Pixel Representation (0028,0103): how the stored samples are encoded.
 */
public enum PixelRepresentation {

    UNSIGNED_INTEGER(0),

    TWOS_COMPLEMENT(1);

    private final int code;

    PixelRepresentation(int code) {
        this.code = code;
    }

    /**
     * Returns the representation for a stored value, or null when the value is absent or not 0 or 1.
     */
    public static PixelRepresentation get(Integer code) {
        if (code == null) {
            return null;
        }
        for (PixelRepresentation pixelRepresentation : values()) {
            if (pixelRepresentation.code == code) {
                return pixelRepresentation;
            }
        }
        return null;
    }
}
