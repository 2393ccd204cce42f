package com.garberex.dicom.iioplugin.pixel.impl;

/**
 * Decodes JPEG Extended (process 2 and 4) frames with the JPEG ImageReader that ImageIO has
 * registered; frames it can't read (such as 12-bit ones with the JDK's reader) fail with its error.
 */
public class ExtendedBaselineJpegPixelDecoder extends DispatchingPixelDecoder {

    public ExtendedBaselineJpegPixelDecoder() {
        super("image/jpeg", null);
    }
}
