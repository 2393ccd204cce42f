package com.garberex.dicom.iioplugin;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

/**
 * A BufferedImage whose raster keeps the samples as the pixel reader delivered them (stored values,
 * not display values); its color model renders them with the transformations applied. It also tells
 * the lowest and highest stored pixel value of the frame.
 */
public class DicomBufferedImage extends BufferedImage {

    private final int minimumPixelValue;
    private final int maximumPixelValue;

    public DicomBufferedImage(ColorModel colorModel, WritableRaster raster, int minimumPixelValue,
            int maximumPixelValue) {
        super(colorModel, raster, false, null);
        this.minimumPixelValue = minimumPixelValue;
        this.maximumPixelValue = maximumPixelValue;
    }

    public int getMinimumPixelValue() {
        return minimumPixelValue;
    }

    public int getMaximumPixelValue() {
        return maximumPixelValue;
    }
}
