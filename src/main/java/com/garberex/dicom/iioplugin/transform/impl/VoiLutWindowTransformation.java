package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;

/**
 * VOI stage from Window Center and Window Width: the linear window function of the DICOM standard
 * (PS3.3 C.11.2.1.2), with output 0..255.
 */
public class VoiLutWindowTransformation implements GrayscaleTransformation {

    static final int OUTPUT_MAX = 255;

    private final double windowCenter;
    private final double windowWidth;

    public VoiLutWindowTransformation(double windowCenter, double windowWidth) {
        this.windowCenter = windowCenter;
        this.windowWidth = windowWidth;
    }

    @Override
    public GrayscaleIndex transform(GrayscaleIndex grayscaleIndex) {
        int[] values = grayscaleIndex.getGrayscaleValues();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = window(values[i], windowCenter, windowWidth);
        }
        return grayscaleIndex.derive(result, new GrayscaleIndex.PixelRange(0, OUTPUT_MAX));
    }

    static int window(double x, double center, double width) {
        // a width below 1 is not defined; it is taken as 1, a hard threshold at the center
        double w = Math.max(width, 1.0);
        double low = center - 0.5 - (w - 1) / 2;
        double high = center - 0.5 + (w - 1) / 2;
        if (x <= low) {
            return 0;
        }
        if (x > high) {
            return OUTPUT_MAX;
        }
        double y = ((x - (center - 0.5)) / (w - 1) + 0.5) * OUTPUT_MAX;
        return (int) Math.max(0, Math.min(OUTPUT_MAX, Math.round(y)));
    }
}
