package com.garberex.dicom.iioplugin.pixel.impl;

import com.garberex.dicom.data.PhotometricInterpretation;
import com.garberex.dicom.data.PixelData;
import com.garberex.dicom.data.PlanarConfiguration;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.pixel.PixelReader;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;

import javax.imageio.ImageTypeSpecifier;

/**
 * PixelReader for 8-bit YCbCr images: YBR_FULL (also taken for YBR_ICT and YBR_RCT) by pixel or by
 * plane, and YBR_FULL_422 / YBR_PARTIAL_422 (Y1 Y2 Cb Cr for each pair of pixels). The samples are
 * converted to interleaved RGB.
 */
public class YbrPixelReader implements PixelReader {

    private static final ColorSpace COLOR_SPACE = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    private final PlanarConfiguration planarConfiguration;
    private final PhotometricInterpretation photometricInterpretation;

    public YbrPixelReader(PlanarConfiguration planarConfiguration,
            PhotometricInterpretation photometricInterpretation) {
        this.planarConfiguration = planarConfiguration;
        this.photometricInterpretation = photometricInterpretation;
    }

    @Override
    public RenderableImage readPixels(PixelData pixelData, int width, int height) throws DicomImageException {
        int pixels = width * height;
        byte[] in = pixelData.getPixelBytes();
        int base = pixelData.getOffset();
        byte[] rgb = new byte[pixels * 3];
        boolean partial = photometricInterpretation == PhotometricInterpretation.YBR_PARTIAL_422;

        if (photometricInterpretation == PhotometricInterpretation.YBR_FULL_422 || partial) {
            PixelBuffers.checkLength(pixelData, width, height, 2);
            // rows of an odd width end with a single pixel that still takes Y Y Cb Cr
            int rowBytes = ((width + 1) / 2) * 4;
            if (pixelData.getLength() < (long) rowBytes * height) {
                throw new DicomImageException("pixel data too short: " + pixelData.getLength() + " bytes for a "
                        + width + "x" + height + " 4:2:2 frame");
            }
            for (int y = 0; y < height; y++) {
                int row = base + y * rowBytes;
                for (int x = 0; x < width; x++) {
                    int pair = row + (x / 2) * 4;
                    toRgb(in[pair + (x & 1)] & 0xff, in[pair + 2] & 0xff, in[pair + 3] & 0xff, partial, rgb,
                            3 * (y * width + x));
                }
            }
        } else if (photometricInterpretation == PhotometricInterpretation.YBR_FULL
                || photometricInterpretation == PhotometricInterpretation.YBR_ICT
                || photometricInterpretation == PhotometricInterpretation.YBR_RCT) {
            PixelBuffers.checkLength(pixelData, width, height, 3);
            for (int i = 0; i < pixels; i++) {
                if (planarConfiguration == PlanarConfiguration.COLOR_BY_PLANE) {
                    toRgb(in[base + i] & 0xff, in[base + pixels + i] & 0xff, in[base + 2 * pixels + i] & 0xff, false,
                            rgb, 3 * i);
                } else {
                    toRgb(in[base + 3 * i] & 0xff, in[base + 3 * i + 1] & 0xff, in[base + 3 * i + 2] & 0xff, false,
                            rgb, 3 * i);
                }
            }
        } else {
            throw new DicomImageException("unsupported photometric interpretation for uncompressed YBR pixels: "
                    + photometricInterpretation);
        }

        return new RenderableImage(new DataBufferByte(rgb, rgb.length),
                new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 3, 3 * width,
                        new int[] { 0, 1, 2 }),
                new ComponentColorModel(COLOR_SPACE, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
    }

    /**
     * ITU-R BT.601 conversion, full range (YBR_FULL) or with the partial ranges Y 16..235, Cb/Cr 16..240.
     */
    private static void toRgb(int y, int cb, int cr, boolean partial, byte[] out, int pos) {
        double r;
        double g;
        double b;
        if (partial) {
            double yy = 1.1644 * (y - 16);
            r = yy + 1.5960 * (cr - 128);
            g = yy - 0.3918 * (cb - 128) - 0.8130 * (cr - 128);
            b = yy + 2.0172 * (cb - 128);
        } else {
            r = y + 1.402 * (cr - 128);
            g = y - 0.344136 * (cb - 128) - 0.714136 * (cr - 128);
            b = y + 1.772 * (cb - 128);
        }
        out[pos] = clamp(r);
        out[pos + 1] = clamp(g);
        out[pos + 2] = clamp(b);
    }

    private static byte clamp(double value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    @Override
    public ImageTypeSpecifier[] getSupportedImageTypes() {
        return new ImageTypeSpecifier[] {
                ImageTypeSpecifier.createInterleaved(COLOR_SPACE, new int[] { 0, 1, 2 }, DataBuffer.TYPE_BYTE, false, false) };
    }

    @Override
    public void dispose() {
    }
}
