package com.garberex.dicom.data;

/**
 * Planar Configuration (0028,0006): whether the color samples are stored per pixel or per plane.
 */
public enum PlanarConfiguration {

    /** R1 G1 B1 R2 G2 B2 ... */
    COLOR_BY_PIXEL(0),

    /** R1 R2 ... G1 G2 ... B1 B2 ... */
    COLOR_BY_PLANE(1);

    private final int code;

    PlanarConfiguration(int code) {
        this.code = code;
    }

    /**
     * Returns the configuration for a stored value, or null when the value is not 0 or 1.
     */
    public static PlanarConfiguration get(int code) {
        for (PlanarConfiguration planarConfiguration : values()) {
            if (planarConfiguration.code == code) {
                return planarConfiguration;
            }
        }
        return null;
    }
}
