package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;

/**
 * Decodes JPEG-LS frames with an ImageReader registered for "image/jpeg-ls". No served library
 * provides one, so without such a plugin on the class path every frame fails with a message that
 * says so.
 */
public class JpegLsPixelDecoder extends DispatchingPixelDecoder {

    public JpegLsPixelDecoder() {
        super("image/jpeg-ls", null);
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        if (imageReader == null) {
            throw new DicomImageException("JPEG-LS pixel data can't be decoded: no JPEG-LS ImageReader is available");
        }
        return super.readPixels(pixelData, width, height);
    }
}
