package org.weasis.opencv.op;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.weasis.opencv.data.PlanarImage;

/**
 * Stand-in for Weasis' org.weasis.opencv.op.ImageConversion (the Weasis OpenCV wrapper is not
 * served by any registry): an OpenCV image as a BufferedImage with the same samples. 8-bit gray
 * gives TYPE_BYTE_GRAY, 8-bit three-channel (BGR, as OpenCV keeps it) TYPE_3BYTE_BGR, 16-bit
 * unsigned TYPE_USHORT_GRAY and 16-bit signed a gray image over a DataBufferShort.
 */
public final class ImageConversion {

    private ImageConversion() {
    }

    public static BufferedImage toBufferedImage(PlanarImage planarImage) {
        Mat mat = planarImage.toMat();
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        int depth = CvType.depth(mat.type());
        if (mat.empty()) {
            throw new IllegalArgumentException("Empty image");
        }
        if (depth == CvType.CV_8U || depth == CvType.CV_8S) {
            byte[] data = new byte[width * height * channels];
            mat.get(0, 0, data);
            if (channels == 1) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
                System.arraycopy(data, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData(), 0, data.length);
                return image;
            }
            if (channels == 3) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                // TYPE_3BYTE_BGR keeps the bytes in B, G, R order, as OpenCV does
                System.arraycopy(data, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData(), 0, data.length);
                return image;
            }
        } else if ((depth == CvType.CV_16U || depth == CvType.CV_16S) && channels == 1) {
            short[] data = new short[width * height];
            mat.get(0, 0, data);
            if (depth == CvType.CV_16U) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
                System.arraycopy(data, 0, ((DataBufferUShort) image.getRaster().getDataBuffer()).getData(), 0, data.length);
                return image;
            }
            ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), new int[] {16},
                    false, false, Transparency.OPAQUE, DataBuffer.TYPE_SHORT);
            WritableRaster raster = Raster.createWritableRaster(
                    new PixelInterleavedSampleModel(DataBuffer.TYPE_SHORT, width, height, 1, width, new int[] {0}),
                    new DataBufferShort(data, data.length), null);
            return new BufferedImage(cm, raster, false, null);
        }
        throw new IllegalArgumentException("Unsupported OpenCV image type " + CvType.typeToString(mat.type()));
    }
}
