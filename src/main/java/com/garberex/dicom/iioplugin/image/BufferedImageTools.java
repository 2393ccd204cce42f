package com.garberex.dicom.iioplugin.image;

import com.garberex.dicom.iioplugin.DicomImageException;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Arrays;

/**
 * Conversions between the BufferedImages that codecs return and RenderableImages.
 */
public class BufferedImageTools {

    private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    private BufferedImageTools() {
    }

    /**
     * Wraps a decoded image: a one-band image becomes a grayscale image with a grayscale index (byte,
     * unsigned short or signed short samples), an indexed image keeps its color model, and a color
     * image keeps its color model too, unless convertSampleModelToRGB asks for interleaved R, G, B
     * bytes and the image has another layout.
     */
    public static RenderableImage toRenderableImage(BufferedImage image, boolean convertSampleModelToRGB)
            throws DicomImageException {
        WritableRaster raster = image.getRaster();
        if (raster.getParent() != null || raster.getSampleModelTranslateX() != 0
                || raster.getSampleModelTranslateY() != 0) {
            raster = image.copyData(null);
        }
        ColorModel colorModel = image.getColorModel();
        DataBuffer dataBuffer = raster.getDataBuffer();
        SampleModel sampleModel = raster.getSampleModel();

        if (colorModel instanceof IndexColorModel) {
            return new RenderableImage(dataBuffer, sampleModel, colorModel);
        }
        if (raster.getNumBands() == 1) {
            int bits = Math.min(colorModel.getComponentSize(0), 16);
            switch (dataBuffer.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                return new RenderableImage(dataBuffer, sampleModel, new GrayscaleIndex(Math.min(bits, 8), 8, 0));
            case DataBuffer.TYPE_USHORT:
                return new RenderableImage(dataBuffer, sampleModel, new GrayscaleIndex(bits, 16, 0));
            case DataBuffer.TYPE_SHORT:
                return new RenderableImage(dataBuffer, sampleModel, new GrayscaleIndex(16, 16, 32768, true));
            default:
                throw new DicomImageException("unsupported data type of decoded grayscale image: "
                        + dataBuffer.getDataType());
            }
        }
        if (convertSampleModelToRGB && !isInterleavedRgb(colorModel, sampleModel, dataBuffer)) {
            return toInterleavedRgb(image);
        }
        return new RenderableImage(dataBuffer, sampleModel, colorModel);
    }

    /**
     * Whether the image already holds R, G, B bytes interleaved in this order, without alpha.
     */
    private static boolean isInterleavedRgb(ColorModel colorModel, SampleModel sampleModel, DataBuffer dataBuffer) {
        return colorModel instanceof ComponentColorModel && colorModel.getColorSpace().isCS_sRGB()
                && !colorModel.hasAlpha() && dataBuffer.getDataType() == DataBuffer.TYPE_BYTE
                && sampleModel instanceof PixelInterleavedSampleModel && sampleModel.getNumBands() == 3
                && Arrays.equals(((PixelInterleavedSampleModel) sampleModel).getBandOffsets(), new int[] { 0, 1, 2 });
    }

    /**
     * The image's colors as interleaved R, G, B bytes with an sRGB color model.
     */
    public static RenderableImage toInterleavedRgb(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] rgb = new byte[width * height * 3];
        int pos = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                rgb[pos++] = (byte) (argb >> 16);
                rgb[pos++] = (byte) (argb >> 8);
                rgb[pos++] = (byte) argb;
            }
        }
        return new RenderableImage(new DataBufferByte(rgb, rgb.length),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 3, 3 * width, new int[] { 0, 1, 2 }),
                new ComponentColorModel(SRGB, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
    }
}
