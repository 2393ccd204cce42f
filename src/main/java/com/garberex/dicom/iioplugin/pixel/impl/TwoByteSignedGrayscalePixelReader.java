package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;

import javax.imageio.ImageTypeSpecifier;

/**
 * PixelReader for MONOCHROME1/2 images with 16 bits allocated and two's complement samples (little
 * endian). The value in the low bitsStored bits is sign-extended and shifted by 2^(bitsStored - 1)
 * into 0..2^bitsStored - 1, so the buffer holds unsigned samples; with 8 bits stored the signed
 * value is kept as it is.
 */
public class TwoByteSignedGrayscalePixelReader implements PixelReader {

    private final int bitsStored;

    public TwoByteSignedGrayscalePixelReader(int bitsStored) {
        this.bitsStored = bitsStored;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        PixelBuffers.checkBitsStored(bitsStored, 16);
        PixelBuffers.checkLength(pixelData, width, height, 2);
        short[] samples = PixelBuffers.toShorts(pixelData, width * height);
        int offset = bitsStored == 8 ? 0 : 1 << (bitsStored - 1);
        int shift = 32 - bitsStored;
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (((samples[i] << shift) >> shift) + offset);
        }
        GrayscaleIndex grayscaleIndex = offset == 0
                ? new GrayscaleIndex(8, 16, 128, true)
                : new GrayscaleIndex(bitsStored, 16, offset);
        return new RenderableImage(new DataBufferUShort(samples, samples.length),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, width, height, 1, width, new int[] { 0 }),
                grayscaleIndex);
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        return new ImageTypeSpecifier[] { ImageTypeSpecifier.createGrayscale(16, DataBuffer.TYPE_USHORT, true) };
    }

    @Override
    public void dispose() {
    }
}
