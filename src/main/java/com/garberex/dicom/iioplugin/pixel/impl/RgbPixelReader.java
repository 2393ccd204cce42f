/*
 * Builds a RenderableImage over 8-bit RGB samples without decoding them, by choosing a SampleModel
 * that matches the byte layout of the planar configuration given at construction.
 * Pixel-interleaved data and plane-separated data are wrapped through pixelData.toDataBuffer().
 * When plane-separated data asks for conversion, the three planes are first copied into a new
 * interleaved array. getSupportedImageTypes reports an interleaved or banded layout from the same
 * configuration.
 */
package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.Jdt;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PlanarConfiguration;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;
import com.garberex.log.JdtLogger;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;

import javax.imageio.ImageTypeSpecifier;

/**
 * PixelReader implementation for RGB images. Both COLOR_BY_PIXEL and COLOR_BY_PLANE planar configurations are
 * supported. For color by plane data, when the pixel data asks for conversion to color by pixel, the planes are
 * interleaved here and the SampleModel of the resulting image has 3 bands which are the color components
 * inter-leaved. Otherwise the SampleModel of the resulting image has 3 bands which are the color components in
 * separate planes.
 */
public class RgbPixelReader implements PixelReader {

    private static JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(RgbPixelReader.class);

    /**
     * Fixed at construction; readPixels rejects any value other than COLOR_BY_PIXEL and
     * COLOR_BY_PLANE, while getSupportedImageTypes treats every value except COLOR_BY_PIXEL as
     * banded.
     */
    private PlanarConfiguration planarConfiguration;

    private static final ColorSpace COLOR_SPACE = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    public RgbPixelReader(PlanarConfiguration planarConfiguration) {

        this.planarConfiguration = planarConfiguration;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height)
            throws DicomImageException {
        if (planarConfiguration == PlanarConfiguration.COLOR_BY_PIXEL) {

            // A copied buffer starts at the first pixel byte, so band offsets start at 0;
            // otherwise the buffer is the shared array and the offsets must skip pixelData's
            // offset.
            int offset = pixelData.isShouldCopyPixelData() ? 0 : pixelData.getOffset();
            // Pixel stride 3 and scanline stride 3*width: for width 4, pixel (x=1, y=2) starts at
            // offset + 2*12 + 1*3 = offset + 27, with R, G and B in that byte and the next two.
            SampleModel sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width,
                    height, 3, 3 * width, new int[] { offset, offset + 1, offset + 2 });

            ColorModel colorModel = new ComponentColorModel(COLOR_SPACE, false, false, Transparency.OPAQUE,
                    DataBuffer.TYPE_BYTE);

            return new RenderableImage(pixelData.toDataBuffer(), sampleModel, colorModel);

        } else if (planarConfiguration == PlanarConfiguration.COLOR_BY_PLANE) {

            // Bytes per plane: a 2x2 image has bandLength 4, so the R, G and B planes start at
            // offset, offset+4 and offset+8.
            int bandLength = width * height;

            // interleave the color planes into color by pixel
            if (pixelData.isConvertRGBtoColorByPixel()) {
                log.info("converting RGB pixels to color by pixel");
                // The converted array is new and begins with the first pixel, so band offsets are
                // 0, 1 and 2 whatever pixelData's offset was.
                int offset = 0;
                // The new buffer's size is pixelData's length, which must cover all 3*bandLength
                // interleaved bytes.
                return new RenderableImage(new DataBufferByte(convertToColorByPixel(pixelData.getPixelBytes(),
                        pixelData.getOffset(), pixelData.getLength(), bandLength), pixelData.getLength()),
                        new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 3,
                                3 * width, new int[] { offset, offset + 1, offset + 2 }),
                        new ComponentColorModel(COLOR_SPACE, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));

                // color by plane is used.
            } else {

                // Same offset rule as the interleaved case: 0 for a copied buffer, pixelData's
                // offset for the shared one.
                int offset = pixelData.isShouldCopyPixelData() ? 0 : pixelData.getOffset();
                // Pixel stride 1 and scanline stride width within each plane; all three bands
                // share one bank, their start offsets a bandLength apart.
                return new RenderableImage(pixelData.toDataBuffer(), new ComponentSampleModel(DataBuffer.TYPE_BYTE,
                        width, height, 1, width, new int[] { offset, offset + bandLength,
                                offset + 2 * bandLength }), new ComponentColorModel(COLOR_SPACE, false, false,
                        Transparency.OPAQUE, DataBuffer.TYPE_BYTE));

            }
        } else {
            throw new DicomImageException("unknown planar configuration: " + planarConfiguration);
        }
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        // Always a single specifier: interleaved byte RGB without alpha for COLOR_BY_PIXEL,
        // otherwise banded byte RGB with all three bands in bank 0.
        return new ImageTypeSpecifier[] { planarConfiguration == PlanarConfiguration.COLOR_BY_PIXEL ? ImageTypeSpecifier
                .createInterleaved(COLOR_SPACE, new int[] { 0, 1, 2 }, DataBuffer.TYPE_BYTE, false, false)

                : ImageTypeSpecifier.createBanded(COLOR_SPACE, new int[] { 0, 0, 0 }, new int[] { 0, 1, 2 },
                        DataBuffer.TYPE_BYTE, false, false) };
    }

    /**
     * The reader holds no codec or stream, so there is nothing to release.
     */
    @Override
    public void dispose() {
    }

    /**
     * Copies the bytes via toByteArray(true) when pixelData asks for a copy; otherwise it wraps
     * the whole backing array and leaves the offset to the SampleModel.
     */
    private DataBufferByte creatDataBufferFromPixels(PixelData pixelData) {
        return pixelData.isShouldCopyPixelData() ? new DataBufferByte(pixelData.toByteArray(true), pixelData
                .getLength()) : new DataBufferByte(pixelData.getPixelBytes(), pixelData.getLength());
    }

    /**
     * Pixel i takes byte i of each of the three consecutive planes and stores them at 3i, 3i+1 and
     * 3i+2. With bandLength 4, result[3..5] come from pixeldata[offset+1], [offset+5] and
     * [offset+9]. length must be at least 3*bandLength, and the source must hold
     * offset+3*bandLength bytes.
     */
    private byte[] convertToColorByPixel(byte[] pixeldata, int offset, int length, int bandLength) {
        byte[] result = new byte[length];

        for (int i = 0; i < bandLength; i++) {
            result[3 * i] = pixeldata[(offset + i)];
            result[1 + 3 * i] = pixeldata[(offset + bandLength + i)];
            result[2 + 3 * i] = pixeldata[(offset + 2 * bandLength + i)];
        }

        return result;

    }

}
