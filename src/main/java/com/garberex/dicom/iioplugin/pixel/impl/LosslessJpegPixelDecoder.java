package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.codec.jpeg.Jpeg14Decoder;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelDecoder;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

import java.io.IOException;

/**
 * PixelDecoder for lossless JPEG (process 14) pixel data: the frame is decoded with Jpeg14Decoder
 * and the samples are read by the wrapped PixelReader.
 */
public class LosslessJpegPixelDecoder extends PixelDecoder {

    public LosslessJpegPixelDecoder(PixelReader pixelReader) {
        super(pixelReader);
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        byte[] decoded;
        try {
            decoded = new Jpeg14Decoder().decode(pixelData.toByteArray(false));
        } catch (IOException e) {
            throw new DicomImageException("unable to decode lossless jpeg pixel data: " + e.getMessage(), e);
        }
        return pixelReader.readPixels(new PixelData(false, pixelData.isConvertRGBtoColorByPixel(),
                pixelData.isConvertSampleModelToRGB(), decoded, 0, decoded.length), width, height);
    }
}
