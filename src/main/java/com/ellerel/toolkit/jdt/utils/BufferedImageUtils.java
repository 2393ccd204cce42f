package com.ellerel.toolkit.jdt.utils;

import com.garberex.dicom.iioplugin.DicomImageException;
import com.ellerel.toolkit.jdt.decoder.OpenCvDecoder;
import com.ellerel.toolkit.jdt.model.BytesWithCustomDicomImage;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

/**
 * Decodes an encoded frame with the decoder's image reader.
 */
public final class BufferedImageUtils {

    private BufferedImageUtils() {
    }

    /**
     * The reader gets the bytes together with the decoder's image object, which tells it the
     * pixel representation and photometric interpretation. A read failure is a
     * DicomImageException.
     */
    public static BufferedImage getBufferedImage(byte[] pixelBytes, OpenCvDecoder decoder) throws DicomImageException {
        ImageReader reader = decoder.getImageReader();
        reader.setInput(new BytesWithCustomDicomImage(pixelBytes, decoder.getDicomImageObject()));
        try {
            return reader.read(0);
        } catch (IOException e) {
            throw new DicomImageException("unable to decode pixel data", e);
        }
    }
}
