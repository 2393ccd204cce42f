/*
 * Decompresses RLE pixel data and passes the result to the pixel reader given at construction,
 * which builds the final image. The decoder is given the image size and is told from the planar
 * configuration whether the samples are interleaved by pixel. The decoded bytes become a new
 * PixelData starting at offset 0 that keeps the original's two conversion flags.
 */
package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.codec.rle.RLEDecoder;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PlanarConfiguration;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * PixelDecoder implementation for rle pixel data.
 */
public class RlePixelDecoder extends PixelDecoder {

    private PlanarConfiguration planarConfiguration;

    public RlePixelDecoder(PixelReader pixelReader, PlanarConfiguration planarConfiguration) {
        super(pixelReader);
        this.planarConfiguration = planarConfiguration;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height)
            throws DicomImageException {

        try {

            // A new decoder on every call, so no decoding state carries over between images.
            RLEDecoder decoder = new RLEDecoder();
            decoder.setDimension(width, height);
            decoder.setColorbypixel(planarConfiguration == PlanarConfiguration.COLOR_BY_PIXEL);

            // decompress
            byte[] decoded = decoder.read(new ByteArrayInputStream(pixelData.getPixelBytes(), pixelData.getOffset(),
                    pixelData.getLength()));

            // The decoded array is used whole, from 0 to its length, and false is passed as the
            // new PixelData's first flag.
            return pixelReader.readPixels(new PixelData(false, pixelData.isConvertRGBtoColorByPixel(), pixelData
                    .isConvertSampleModelToRGB(), decoded, 0, decoded.length), width, height);
        } catch (IOException e) {
            // Only IOException is wrapped; other failures from the decoder or the delegate
            // propagate unchanged.
            throw new DicomImageException("unable to decode lossless rle pixel data", e);
        }
    }
}
