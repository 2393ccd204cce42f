package com.garberex.dicom.iioplugin;

import com.garberex.dicom.iioplugin.image.BufferedImageTools;
import com.garberex.dicom.iioplugin.image.GrayscaleIndex;
import com.garberex.dicom.iioplugin.image.RenderableImage;
import com.garberex.dicom.iioplugin.transform.GrayscaleTransformationFactory;
import com.garberex.dicom.iioplugin.transform.impl.OverlayTransformation;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Renders a RenderableImage: the grayscale transformations are applied, then the overlays are drawn.
 * The result is either a plain image (8-bit gray or RGB) or, when the read param asks for it, a
 * {@link DicomBufferedImage} that keeps the stored samples.
 */
public class DicomBufferedImageFactory {

    private static final int WHITE = 255;

    private DicomBufferedImageFactory() {
    }

    public static BufferedImage createDicomBufferedImage(RenderableImage image, DicomImageReadParam param)
            throws DicomImageException {
        WritableRaster raster;
        try {
            raster = Raster.createWritableRaster(image.getSampleModel(), image.getDataBuffer(), null);
        } catch (RuntimeException e) {
            throw new DicomImageException("pixel layout does not fit the pixel data: " + e.getMessage(), e);
        }
        if (image.getGrayscaleIndex() != null) {
            return createGrayscaleImage(image, raster, param);
        }
        return createColorImage(image, raster, param);
    }

    private static BufferedImage createGrayscaleImage(RenderableImage image, WritableRaster raster,
            DicomImageReadParam param) throws DicomImageException {
        GrayscaleIndex storedIndex = image.getGrayscaleIndex();
        GrayscaleTransformationFactory.applyTransformations(image, param.isAutoWindowLevel());
        GrayscaleIndex index = image.getGrayscaleIndex();
        int[] levels = toDisplayLevels(index);
        int width = raster.getWidth();
        int height = raster.getHeight();

        if (!param.isCreateDicomBufferedImage()) {
            BufferedImage rendered = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            WritableRaster out = rendered.getRaster();
            byte[] gray = ((DataBufferByte) out.getDataBuffer()).getData();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    gray[y * width + x] = (byte) levels[index.toIndex(raster.getSample(x, y, 0))];
                }
            }
            drawOverlays(image, out, new int[] { WHITE });
            return rendered;
        }

        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int value = storedIndex.toStoredValue(raster.getSample(x, y, 0));
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }

        int transferType = raster.getTransferType();
        ColorModel colorModel;
        int brightestSample;
        if (transferType == DataBuffer.TYPE_BYTE || transferType == DataBuffer.TYPE_USHORT) {
            int bits = transferType == DataBuffer.TYPE_BYTE ? 8 : 16;
            byte[] map = new byte[1 << bits];
            brightestSample = 0;
            for (int sample = 0; sample < map.length; sample++) {
                int level = levels[index.toIndex(sample)];
                map[sample] = (byte) level;
                if (level > (map[brightestSample] & 0xff)) {
                    brightestSample = sample;
                }
            }
            colorModel = new IndexColorModel(bits, map.length, map, map, map);
        } else if (transferType == DataBuffer.TYPE_SHORT) {
            SignedGrayColorModel signedModel = new SignedGrayColorModel(index, levels);
            colorModel = signedModel;
            brightestSample = signedModel.getBrightestSample();
        } else {
            throw new DicomImageException("unsupported sample type for a grayscale image: " + transferType);
        }
        drawOverlays(image, raster, new int[] { brightestSample });
        return new DicomBufferedImage(colorModel, raster, min, max);
    }

    private static BufferedImage createColorImage(RenderableImage image, WritableRaster raster,
            DicomImageReadParam param) {
        ColorModel colorModel = image.getColorModel();
        boolean indexed = colorModel instanceof IndexColorModel;
        if (!param.isCreateDicomBufferedImage() || (indexed && param.isPaletteColorAsRGB())) {
            RenderableImage rgb = BufferedImageTools.toInterleavedRgb(new BufferedImage(colorModel, raster, false, null));
            colorModel = rgb.getColorModel();
            raster = Raster.createWritableRaster(rgb.getSampleModel(), rgb.getDataBuffer(), null);
            indexed = false;
        }

        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int[] pixel = new int[raster.getNumBands()];
        for (int y = 0; y < raster.getHeight(); y++) {
            for (int x = 0; x < raster.getWidth(); x++) {
                raster.getPixel(x, y, pixel);
                for (int sample : pixel) {
                    min = Math.min(min, sample);
                    max = Math.max(max, sample);
                }
            }
        }

        int[] brightest = new int[raster.getNumBands()];
        if (indexed) {
            IndexColorModel indexColorModel = (IndexColorModel) colorModel;
            int best = -1;
            for (int i = 0; i < indexColorModel.getMapSize(); i++) {
                int sum = indexColorModel.getRed(i) + indexColorModel.getGreen(i) + indexColorModel.getBlue(i);
                if (sum > best) {
                    best = sum;
                    brightest[0] = i;
                }
            }
        } else {
            for (int band = 0; band < brightest.length; band++) {
                brightest[band] = (1 << colorModel.getComponentSize(Math.min(band, colorModel.getNumComponents() - 1))) - 1;
            }
        }
        drawOverlays(image, raster, brightest);

        if (!param.isCreateDicomBufferedImage()) {
            return new BufferedImage(colorModel, raster, false, null);
        }
        return new DicomBufferedImage(colorModel, raster, min, max);
    }

    private static void drawOverlays(RenderableImage image, WritableRaster raster, int[] samples) {
        for (OverlayTransformation overlay : image.getOverlayTransformations()) {
            overlay.apply(raster, samples);
        }
    }

    /**
     * The display level (0..255) of each index entry: the values are scaled from the index's pixel
     * range, which is already 0..255 once a VOI stage ran.
     */
    private static int[] toDisplayLevels(GrayscaleIndex index) {
        int[] values = index.getGrayscaleValues();
        GrayscaleIndex.PixelRange range = index.getPixelRange();
        int[] levels = new int[values.length];
        double span = range.getMax() - range.getMin();
        for (int i = 0; i < values.length; i++) {
            double level = span <= 0 ? (values[i] > range.getMin() ? WHITE : 0)
                    : (values[i] - range.getMin()) * WHITE / span;
            levels[i] = (int) Math.max(0, Math.min(WHITE, Math.round(level)));
        }
        return levels;
    }

    /**
     * Gray color model for signed 16-bit samples, which IndexColorModel can't take.
     */
    private static final class SignedGrayColorModel extends ColorModel {

        /** display level of each sample -32768..32767, at sample + 32768 */
        private final int[] levels = new int[1 << 16];
        private int brightestSample;

        SignedGrayColorModel(GrayscaleIndex index, int[] indexLevels) {
            super(16, new int[] { 8, 8, 8 }, ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
                    Transparency.OPAQUE, DataBuffer.TYPE_SHORT);
            int best = -1;
            for (int i = 0; i < levels.length; i++) {
                int sample = i - 32768;
                levels[i] = indexLevels[index.toIndex(sample)];
                if (levels[i] > best) {
                    best = levels[i];
                    brightestSample = sample;
                }
            }
        }

        int getBrightestSample() {
            return brightestSample;
        }

        private int level(int pixel) {
            return levels[((short) pixel) + 32768];
        }

        private int level(Object inData) {
            return level(((short[]) inData)[0]);
        }

        @Override
        public int getRed(int pixel) {
            return level(pixel);
        }

        @Override
        public int getGreen(int pixel) {
            return level(pixel);
        }

        @Override
        public int getBlue(int pixel) {
            return level(pixel);
        }

        @Override
        public int getAlpha(int pixel) {
            return 255;
        }

        @Override
        public int getRed(Object inData) {
            return level(inData);
        }

        @Override
        public int getGreen(Object inData) {
            return level(inData);
        }

        @Override
        public int getBlue(Object inData) {
            return level(inData);
        }

        @Override
        public int getAlpha(Object inData) {
            return 255;
        }

        @Override
        public int getRGB(Object inData) {
            int level = level(inData);
            return 0xff000000 | (level << 16) | (level << 8) | level;
        }

        @Override
        public boolean isCompatibleRaster(Raster raster) {
            return raster.getNumBands() == 1 && raster.getTransferType() == DataBuffer.TYPE_SHORT;
        }
    }
}
