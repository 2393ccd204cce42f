package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.data.LUT;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;

/**
 * VOI stage from a VOI LUT Sequence item: each value is looked up, and the table's output range
 * (2^bits per entry) is scaled to 0..255.
 */
public class VoiLutLookupTransformation implements GrayscaleTransformation {

    private final LUT lut;

    public VoiLutLookupTransformation(LUT lut) {
        this.lut = lut;
    }

    @Override
    public GrayscaleIndex transform(GrayscaleIndex grayscaleIndex) {
        int[] values = grayscaleIndex.getGrayscaleValues();
        int[] result = new int[values.length];
        double outputMax = (1 << Math.min(Math.max(lut.getNumberOfBits(), 1), 16)) - 1;
        for (int i = 0; i < values.length; i++) {
            long y = Math.round(lut.lookup(values[i]) * VoiLutWindowTransformation.OUTPUT_MAX / outputMax);
            result[i] = (int) Math.max(0, Math.min(VoiLutWindowTransformation.OUTPUT_MAX, y));
        }
        return grayscaleIndex.derive(result, new GrayscaleIndex.PixelRange(0, VoiLutWindowTransformation.OUTPUT_MAX));
    }
}
