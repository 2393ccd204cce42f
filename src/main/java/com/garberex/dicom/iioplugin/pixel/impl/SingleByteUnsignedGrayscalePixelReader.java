package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;

import javax.imageio.ImageTypeSpecifier;

/**
 * PixelReader for MONOCHROME1/2 images with 8 bits allocated and unsigned samples.
 */
public class SingleByteUnsignedGrayscalePixelReader implements PixelReader {

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        PixelBuffers.checkLength(pixelData, width, height, 1);
        int offset = pixelData.isShouldCopyPixelData() ? 0 : pixelData.getOffset();
        return new RenderableImage(pixelData.toDataBuffer(),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1, width, new int[] { offset }),
                createGrayscaleIndex());
    }

    GrayscaleIndex createGrayscaleIndex() {
        return new GrayscaleIndex(8, 8, 0);
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        return new ImageTypeSpecifier[] { ImageTypeSpecifier.createGrayscale(8, DataBuffer.TYPE_BYTE, false) };
    }

    @Override
    public void dispose() {
    }
}
