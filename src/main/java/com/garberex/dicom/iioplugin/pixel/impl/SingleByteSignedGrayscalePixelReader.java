package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.iioplugin.image.GrayscaleIndex;

/**
 * PixelReader for MONOCHROME1/2 images with 8 bits allocated and two's complement samples. The
 * bytes stay as they are; the grayscale index reads them as signed values -128..127.
 */
public class SingleByteSignedGrayscalePixelReader extends SingleByteUnsignedGrayscalePixelReader {

    @Override
    GrayscaleIndex createGrayscaleIndex() {
        return new GrayscaleIndex(8, 8, 128, true);
    }
}
