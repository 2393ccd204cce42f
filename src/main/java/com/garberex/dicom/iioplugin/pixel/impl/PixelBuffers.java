package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;

/**
 * Checks and conversions shared by the pixel readers of this package.
 */
final class PixelBuffers {

    private PixelBuffers() {
    }

    /**
     * Fails when the frame holds fewer bytes than width * height * bytesPerPixel.
     */
    static void checkLength(PixelData pixelData, int width, int height, double bytesPerPixel)
            throws DicomImageException {
        if (width <= 0 || height <= 0) {
            throw new DicomImageException("illegal image dimensions: " + width + "x" + height);
        }
        long needed = (long) Math.ceil((double) width * height * bytesPerPixel);
        if (pixelData.getLength() < needed) {
            throw new DicomImageException("pixel data too short: " + pixelData.getLength() + " bytes for a "
                    + width + "x" + height + " frame that needs " + needed);
        }
    }

    /**
     * Fails unless 1 <= bitsStored <= bitsAllocated.
     */
    static void checkBitsStored(int bitsStored, int bitsAllocated) throws DicomImageException {
        if (bitsStored < 1 || bitsStored > bitsAllocated) {
            throw new DicomImageException("bits stored " + bitsStored + " does not fit in bits allocated "
                    + bitsAllocated);
        }
    }

    /**
     * Reads count little endian 16-bit samples of the frame.
     */
    static short[] toShorts(PixelData pixelData, int count) {
        byte[] bytes = pixelData.getPixelBytes();
        int pos = pixelData.getOffset();
        short[] samples = new short[count];
        for (int i = 0; i < count; i++, pos += 2) {
            samples[i] = (short) ((bytes[pos] & 0xff) | (bytes[pos + 1] << 8));
        }
        return samples;
    }
}
