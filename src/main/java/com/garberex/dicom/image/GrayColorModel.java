package com.garberex.dicom.image;

import java.awt.image.ColorModel;

/**
 * Color model for grayscale pixels of the given bit depth: pixel values 0..max are shown as gray
 * levels 0..255, values above max as white.
 */
public class GrayColorModel extends ColorModel {

    private final int max;

    public GrayColorModel(int bits) {
        this(bits, (int) ((1L << bits) - 1));
    }

    /**
     * @param max the pixel value shown as white
     */
    public GrayColorModel(int bits, int max) {
        super(bits);
        this.max = Math.max(max, 1);
    }

    private int gray(int pixel) {
        long value = pixel & ((1L << getPixelSize()) - 1);
        return (int) Math.min(255, value * 255 / max);
    }

    @Override
    public int getRed(int pixel) {
        return gray(pixel);
    }

    @Override
    public int getGreen(int pixel) {
        return gray(pixel);
    }

    @Override
    public int getBlue(int pixel) {
        return gray(pixel);
    }

    @Override
    public int getAlpha(int pixel) {
        return 255;
    }
}
