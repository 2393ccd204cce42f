package com.garberex.dicom.iioplugin.pixel.impl;

/**
 * Decodes JPEG 2000 frames (code streams or JP2 files) with the ImageReader registered for
 * "image/jp2" (the jai-imageio JPEG 2000 plugin).
 */
public class Jpeg2000PixelDecoder extends DispatchingPixelDecoder {

    public Jpeg2000PixelDecoder() {
        super("image/jp2", null);
    }
}
