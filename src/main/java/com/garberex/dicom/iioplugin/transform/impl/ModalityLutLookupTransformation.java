package com.garberex.dicom.iioplugin.transform.impl;

import com.garberex.dicom.data.LUT;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformation;

/**
 * Modality LUT stage from a Modality LUT Sequence item: each value is looked up in the table.
 */
public class ModalityLutLookupTransformation implements GrayscaleTransformation {

    private final LUT lut;

    public ModalityLutLookupTransformation(LUT lut) {
        this.lut = lut;
    }

    @Override
    public GrayscaleIndex transform(GrayscaleIndex grayscaleIndex) {
        int[] values = grayscaleIndex.getGrayscaleValues();
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = lut.lookup(values[i]);
        }
        return grayscaleIndex.derive(result, GrayscaleIndex.rangeOf(result));
    }
}
