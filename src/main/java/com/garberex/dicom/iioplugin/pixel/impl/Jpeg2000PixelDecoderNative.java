package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;

/**
 * Stand-in for a native JPEG 2000 codec: none is available, so every frame fails with a message that
 * says so, and a RetryingPixelReader goes on to the next decoder.
 */
public class Jpeg2000PixelDecoderNative extends PixelDecoder {

    public Jpeg2000PixelDecoderNative() {
        super(null);
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        throw new DicomImageException("no native JPEG 2000 codec available");
    }
}
