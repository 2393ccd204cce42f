package com.garberex.dicom.iioplugin.pixel.impl;

/**
 * Decodes JPEG Baseline (process 1) frames with the JPEG ImageReader that ImageIO has registered.
 */
public class BaselineJpegPixelDecoder extends DispatchingPixelDecoder {

    public BaselineJpegPixelDecoder() {
        super("image/jpeg", null);
    }
}
