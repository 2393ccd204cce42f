package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;

/**
 * Modality LUT stage from Rescale Slope and Rescale Intercept: value * slope + intercept.
 */
public class ModalityLutRescaleTransformation implements GrayscaleTransformation {

    private final double rescaleSlope;
    private final double rescaleIntercept;

    public ModalityLutRescaleTransformation(double rescaleSlope, double rescaleIntercept) {
        this.rescaleSlope = rescaleSlope;
        this.rescaleIntercept = rescaleIntercept;
    }

    @Override
    public GrayscaleIndex transform(GrayscaleIndex grayscaleIndex) {
        int[] values = grayscaleIndex.getGrayscaleValues();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = applySlopeAndIntercept(values[i], rescaleSlope, rescaleIntercept);
        }
        return grayscaleIndex.derive(result, GrayscaleIndex.rangeOf(result));
    }

    private static int applySlopeAndIntercept(int value, double rescaleSlope, double rescaleIntercept) {
        return (int) Math.round(value * rescaleSlope + rescaleIntercept);
    }

    /**
     * The stored value a rescaled value comes from: (value - intercept) / slope, rounded.
     */
    public static int reverseApplySlopeAndIntercept(int value, double rescaleSlope, double rescaleIntercept) {
        return (int) Math.round((value - rescaleIntercept) / rescaleSlope);
    }
}
