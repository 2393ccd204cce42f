package com.garberex.dicom.image;

/**
 * Small helpers for the pixel conversions of this package.
 */
class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The byte read as an unsigned value, 0..255.
     */
    static int unsign(byte b) {
        return b & 0xff;
    }
}
