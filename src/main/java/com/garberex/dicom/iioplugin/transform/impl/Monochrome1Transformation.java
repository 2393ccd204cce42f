package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;

/**
 * MONOCHROME1 stage: the lowest value is white, so values are mirrored within the current pixel
 * range.
 */
public class Monochrome1Transformation implements GrayscaleTransformation {

    @Override
    public GrayscaleIndex transform(GrayscaleIndex grayscaleIndex) {
        GrayscaleIndex.PixelRange range = grayscaleIndex.getPixelRange();
        int[] values = grayscaleIndex.getGrayscaleValues();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = range.getMin() + range.getMax() - values[i];
        }
        return grayscaleIndex.derive(result, range);
    }
}
