package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PaletteColorLUT;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;

import javax.imageio.ImageTypeSpecifier;

/**
 * PixelReader for PALETTE COLOR images (8 or 16 bits allocated): the samples are kept as indices and
 * the three palette tables become an IndexColorModel.
 */
public class PaletteColorPixelReader implements PixelReader {

    private final PaletteColorLUT red;
    private final PaletteColorLUT green;
    private final PaletteColorLUT blue;
    private final int bitsAllocated;
    private final int bitsStored;

    public PaletteColorPixelReader(PaletteColorLUT red, PaletteColorLUT green, PaletteColorLUT blue,
            int bitsAllocated, int bitsStored) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.bitsAllocated = bitsAllocated;
        this.bitsStored = bitsStored;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        if (red == null || green == null || blue == null) {
            throw new DicomImageException("palette color image without red, green and blue palette tables");
        }
        if (bitsAllocated != 8 && bitsAllocated != 16) {
            throw new DicomImageException("unsupported bits allocated for palette color: " + bitsAllocated);
        }
        PixelBuffers.checkBitsStored(bitsStored, bitsAllocated);
        IndexColorModel colorModel = createColorModel();
        if (bitsAllocated == 8) {
            PixelBuffers.checkLength(pixelData, width, height, 1);
            int offset = pixelData.isShouldCopyPixelData() ? 0 : pixelData.getOffset();
            return new RenderableImage(pixelData.toDataBuffer(),
                    new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1, width, new int[] { offset }),
                    colorModel);
        }
        PixelBuffers.checkLength(pixelData, width, height, 2);
        short[] samples = PixelBuffers.toShorts(pixelData, width * height);
        int mask = (1 << bitsStored) - 1;
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (samples[i] & mask);
        }
        return new RenderableImage(new DataBufferUShort(samples, samples.length),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, width, height, 1, width, new int[] { 0 }),
                colorModel);
    }

    private IndexColorModel createColorModel() {
        int size = 1 << bitsAllocated;
        byte[] r = new byte[size];
        byte[] g = new byte[size];
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            r[i] = toByte(red, i);
            g[i] = toByte(green, i);
            b[i] = toByte(blue, i);
        }
        return new IndexColorModel(bitsAllocated, size, r, g, b);
    }

    /**
     * The table entry for an index, brought to 8 bits.
     */
    private static byte toByte(PaletteColorLUT lut, int index) {
        int value = lut.lookup(index);
        int bits = lut.isLut8bitsIn16bitsAllocated() ? 8 : lut.getNumberOfBits();
        return (byte) (bits > 8 ? value >> (bits - 8) : value);
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        if (red == null || green == null || blue == null || (bitsAllocated != 8 && bitsAllocated != 16)) {
            return new ImageTypeSpecifier[] {};
        }
        IndexColorModel colorModel = createColorModel();
        return new ImageTypeSpecifier[] { new ImageTypeSpecifier(colorModel,
                colorModel.createCompatibleSampleModel(1, 1)) };
    }

    @Override
    public void dispose() {
    }
}
