package com.ellerel.toolkit.dcm4che;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.image.PhotometricInterpretation;
import org.dcm4che3.imageio.codec.ImageDescriptor;
import org.dcm4che3.imageio.plugins.dcm.DicomImageReadParam;
import org.dcm4che3.imageio.plugins.dcm.DicomMetaData;

/**
 * Decodes one frame of a DICOM image described by {@link DicomMetaData} (uncompressed pixel data,
 * or JPEG through ImageIO's readers) and renders it: the raw frame with overlays burned in at the
 * overlay gray value, or an 8-bit display image with the modality rescale, the window (given, from
 * the data set, a VOI LUT, or the frame's own range) and MONOCHROME1 inversion applied.
 */
public class CustomDicomImageReader extends ImageReader implements AutoCloseable {

    private static final List<String> NATIVE_SYNTAXES =
            List.of("1.2.840.10008.1.2", "1.2.840.10008.1.2.1", "1.2.840.10008.1.2.2", "1.2.840.10008.1.2.1.99");

    /**
     * The photometric interpretation of the decoded frame: JPEG readers give RGB for YBR data.
     */
    public PhotometricInterpretation pmiAfterDecompression;

    private Attributes attributes;
    private ImageDescriptor descriptor;
    private String transferSyntaxUID;
    private boolean compressed;

    public CustomDicomImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public ImageReadParam getDefaultReadParam() {
        return new DicomImageReadParam();
    }

    /**
     * Takes the image attributes and transfer syntax that decompress and the transformations use.
     */
    public void setupDecompression(DicomMetaData metaData) {
        attributes = metaData.getAttributes();
        descriptor = new ImageDescriptor(attributes);
        transferSyntaxUID = metaData.getTransferSyntaxUID();
        compressed = transferSyntaxUID != null && !NATIVE_SYNTAXES.contains(transferSyntaxUID);
        PhotometricInterpretation pmi = descriptor.getPhotometricInterpretation();
        pmiAfterDecompression = compressed && pmi.isYBR() ? PhotometricInterpretation.RGB : pmi;
    }

    /**
     * The frame held by the stream as a BufferedImage of its stored values: gray images keep
     * their sample type (byte, unsigned or signed short), colour images come as TYPE_3BYTE_BGR.
     */
    public BufferedImage decompress(DicomImageReadParam param, ImageInputStream iis) throws IOException {
        if (descriptor == null) {
            throw new IllegalStateException("setupDecompression was not called");
        }
        if (compressed) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) {
                throw new IOException("No decoder for transfer syntax " + transferSyntaxUID);
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(iis);
                return reader.read(0);
            } finally {
                reader.dispose();
            }
        }
        int rows = descriptor.getRows();
        int columns = descriptor.getColumns();
        int samples = descriptor.getSamples();
        int bytesPerSample = descriptor.getBitsAllocated() > 8 ? 2 : 1;
        byte[] frame = new byte[rows * columns * samples * bytesPerSample];
        iis.readFully(frame);
        if (samples == 3) {
            BufferedImage image = new BufferedImage(columns, rows, BufferedImage.TYPE_3BYTE_BGR);
            byte[] bgr = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
            int plane = rows * columns;
            for (int i = 0; i < plane; i++) {
                for (int c = 0; c < 3; c++) {
                    bgr[i * 3 + 2 - c] = descriptor.isBanded() ? frame[c * plane + i] : frame[i * 3 + c];
                }
            }
            return image;
        }
        if (bytesPerSample == 1) {
            BufferedImage image = new BufferedImage(columns, rows, BufferedImage.TYPE_BYTE_GRAY);
            System.arraycopy(frame, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData(), 0, frame.length);
            return image;
        }
        short[] shorts = new short[rows * columns];
        boolean bigEndian = "1.2.840.10008.1.2.2".equals(transferSyntaxUID);
        ByteBuffer.wrap(frame).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        int bitsStored = descriptor.getBitsStored();
        int mask = (1 << bitsStored) - 1;
        for (int i = 0; i < shorts.length; i++) {
            int v = shorts[i] & mask;
            if (descriptor.isSigned() && (v & (1 << (bitsStored - 1))) != 0) {
                v -= 1 << bitsStored;
            }
            shorts[i] = (short) v;
        }
        BufferedImage image = new BufferedImage(columns, rows, BufferedImage.TYPE_USHORT_GRAY);
        System.arraycopy(shorts, 0, ((DataBufferUShort) image.getRaster().getDataBuffer()).getData(), 0, shorts.length);
        return image;
    }

    /**
     * raw: the decoded frame with the overlays (when asked) set to the overlay gray value.
     * Otherwise an 8-bit display image: gray frames windowed, colour frames as they are, overlays
     * in white.
     */
    public BufferedImage applyTransformations(int frameIndex, DicomImageReadParam param, BufferedImage image,
                                              boolean raw, boolean applyOverlays) {
        BufferedImage result = raw || image.getRaster().getNumBands() > 1 ? image : toDisplay(image, param);
        if (applyOverlays) {
            burnOverlays(frameIndex, result, raw ? param.getOverlayGrayscaleValue() : 0xFF);
        }
        return result;
    }

    private boolean signed() {
        return descriptor.isSigned();
    }

    private int sample(Raster raster, int x, int y) {
        int v = raster.getSample(x, y, 0);
        if (signed() && raster.getDataBuffer().getDataType() != DataBuffer.TYPE_BYTE) {
            v = (short) v;
        } else if (signed()) {
            v = (byte) v;
        }
        return v;
    }

    private BufferedImage toDisplay(BufferedImage image, DicomImageReadParam param) {
        Raster raster = image.getRaster();
        int w = image.getWidth();
        int h = image.getHeight();
        double slope = attributes.getDouble(Tag.RescaleSlope, 1.0);
        double intercept = attributes.getDouble(Tag.RescaleIntercept, 0.0);
        int[] lut = null;
        int lutOffset = 0;
        int lutBits = 8;
        double center;
        double width;
        if (param.getWindowWidth() > 0) {
            center = param.getWindowCenter();
            width = param.getWindowWidth();
        } else {
            Attributes voiLut = voiLutItem(param);
            double c = attributes.getDouble(Tag.WindowCenter, Double.NaN);
            double wd = attributes.getDouble(Tag.WindowWidth, Double.NaN);
            if (voiLut != null && (!param.isPreferWindow() || Double.isNaN(wd))) {
                int[] desc = voiLut.getInts(0x00283002);
                lut = voiLut.getInts(0x00283006);
                lutOffset = desc != null && desc.length > 1 ? (signed() ? (short) desc[1] : desc[1]) : 0;
                lutBits = desc != null && desc.length > 2 ? desc[2] : 16;
            }
            if (lut != null || !Double.isNaN(wd) && wd > 0) {
                center = c;
                width = wd;
            } else if (!param.isAutoWindowing()) {
                // the whole range of the stored values
                int bits = descriptor.getBitsStored();
                double low = (signed() ? -(1 << (bits - 1)) : 0) * slope + intercept;
                double high = ((signed() ? (1 << (bits - 1)) : (1 << bits)) - 1) * slope + intercept;
                center = (high + low) / 2;
                width = high - low + 1;
            } else {
                double min = Double.MAX_VALUE;
                double max = -Double.MAX_VALUE;
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        double v = sample(raster, x, y) * slope + intercept;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                }
                center = (max + min) / 2;
                width = Math.max(1, max - min);
            }
        }
        boolean invert = descriptor.getPhotometricInterpretation() == PhotometricInterpretation.MONOCHROME1;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        WritableRaster dst = out.getRaster();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int stored = sample(raster, x, y);
                int gray;
                if (lut != null) {
                    int i = Math.max(0, Math.min(lut.length - 1, stored - lutOffset));
                    gray = (int) Math.round(lut[i] * 255.0 / ((1 << lutBits) - 1));
                } else {
                    double v = stored * slope + intercept;
                    double g = ((v - (center - 0.5)) / (width - 1) + 0.5) * 255;
                    gray = (int) Math.round(Math.max(0, Math.min(255, g)));
                }
                dst.setSample(x, y, 0, invert ? 255 - gray : Math.max(0, Math.min(255, gray)));
            }
        }
        return out;
    }

    private Attributes voiLutItem(DicomImageReadParam param) {
        Sequence sq = attributes.getSequence(0x00283010);
        if (sq == null || sq.isEmpty()) {
            return null;
        }
        return sq.get(Math.max(0, Math.min(sq.size() - 1, param.getVOILUTIndex())));
    }

    /**
     * Sets the pixels of each overlay plane (60xx,3000) of the frame to the given value.
     */
    private void burnOverlays(int frameIndex, BufferedImage target, int value) {
        WritableRaster raster = target.getRaster();
        for (int group = 0x6000; group <= 0x601E; group += 2) {
            int base = group << 16;
            byte[] data = attributes.getBytes(base | 0x3000);
            if (data == null || data.length == 0) {
                continue;
            }
            int rows = attributes.getInt(base | 0x0010, 0);
            int columns = attributes.getInt(base | 0x0011, 0);
            int frames = attributes.getInt(base | 0x0015, 1);
            int firstFrame = attributes.getInt(base | 0x0051, 1);
            int[] origin = attributes.getInts(base | 0x0050);
            int frame = frameIndex + 1 - firstFrame;
            if (frame < 0 || frame >= frames) {
                continue;
            }
            int originRow = origin != null && origin.length > 1 ? origin[0] - 1 : 0;
            int originColumn = origin != null && origin.length > 1 ? origin[1] - 1 : 0;
            long bit = (long) frame * rows * columns;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++, bit++) {
                    int index = (int) (bit >>> 3);
                    if (index < data.length && (data[index] & (1 << (bit & 7))) != 0) {
                        int x = c + originColumn;
                        int y = r + originRow;
                        if (x >= 0 && y >= 0 && x < raster.getWidth() && y < raster.getHeight()) {
                            for (int b = 0; b < raster.getNumBands(); b++) {
                                raster.setSample(x, y, b, value);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether the data set has a VOI LUT to put on the raw values (see applyMagicLUT).
     */
    public boolean shouldApplyLutOnRaw() {
        Sequence sq = attributes == null ? null : attributes.getSequence(0x00283010);
        return sq != null && !sq.isEmpty() && descriptor.getSamples() == 1;
    }

    /**
     * The raw values mapped through the chosen VOI LUT of the data set, in a raster of the given
     * sample model; null when there is no LUT or the samples are not gray.
     */
    public WritableRaster applyMagicLUT(Raster raster, int frameIndex, DicomImageReadParam param, SampleModel sampleModel,
                                        int bitsStored) {
        if (!shouldApplyLutOnRaw()) {
            return null;
        }
        Attributes item = voiLutItem(param);
        int[] desc = item.getInts(0x00283002);
        int[] lut = item.getInts(0x00283006);
        if (desc == null || lut == null || lut.length == 0) {
            return null;
        }
        int offset = desc.length > 1 ? (signed() ? (short) desc[1] : desc[1]) : 0;
        int max = (1 << bitsStored) - 1;
        WritableRaster out = Raster.createWritableRaster(sampleModel, null);
        for (int y = 0; y < raster.getHeight(); y++) {
            for (int x = 0; x < raster.getWidth(); x++) {
                int i = Math.max(0, Math.min(lut.length - 1, sample(raster, x, y) - offset));
                out.setSample(x, y, 0, Math.min(max, lut[i]));
            }
        }
        return out;
    }

    @Override
    public int getNumImages(boolean allowSearch) {
        return descriptor == null ? 0 : descriptor.getFrames();
    }

    @Override
    public int getWidth(int imageIndex) {
        return descriptor.getColumns();
    }

    @Override
    public int getHeight(int imageIndex) {
        return descriptor.getRows();
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) {
        return null;
    }

    @Override
    public IIOMetadata getStreamMetadata() {
        return null;
    }

    @Override
    public IIOMetadata getImageMetadata(int imageIndex) {
        return null;
    }

    /**
     * The display image of the frame held by the input stream.
     */
    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        DicomImageReadParam p = param instanceof DicomImageReadParam d ? d : new DicomImageReadParam();
        return applyTransformations(imageIndex, p, decompress(p, (ImageInputStream) getInput()), false, true);
    }

    @Override
    public void close() {
        dispose();
    }
}
