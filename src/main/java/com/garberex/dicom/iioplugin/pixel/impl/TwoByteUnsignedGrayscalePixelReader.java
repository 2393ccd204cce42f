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
 * PixelReader for MONOCHROME1/2 images with 16 bits allocated and unsigned samples (little endian).
 * Bits above bitsStored (e.g. overlay bits) are cleared.
 */
public class TwoByteUnsignedGrayscalePixelReader implements PixelReader {

    private final int bitsStored;

    public TwoByteUnsignedGrayscalePixelReader(int bitsStored) {
        this.bitsStored = bitsStored;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        PixelBuffers.checkBitsStored(bitsStored, 16);
        PixelBuffers.checkLength(pixelData, width, height, 2);
        short[] samples = PixelBuffers.toShorts(pixelData, width * height);
        int mask = (1 << bitsStored) - 1;
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (samples[i] & mask);
        }
        return new RenderableImage(new DataBufferUShort(samples, samples.length),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, width, height, 1, width, new int[] { 0 }),
                new GrayscaleIndex(bitsStored, 16, 0));
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        return new ImageTypeSpecifier[] { ImageTypeSpecifier.createGrayscale(16, DataBuffer.TYPE_USHORT, false) };
    }

    @Override
    public void dispose() {
    }
}
