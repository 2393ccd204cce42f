package com.garberex.codec.jpeg;

import java.io.IOException;

/**
 * Decoder for lossless JPEG, process 14 (ITU T.81 annex H): Huffman coded differences of predicted
 * samples, predictors 1 to 7, point transform, restart intervals, one or more scans.
 * <p>
 * The result holds the samples row by row with the components interleaved: one byte per sample for
 * a precision of up to 8 bits, else two bytes, little endian.
 */
public class Jpeg14Decoder {

    private int precision;
    private int width;
    private int height;
    private int[] componentIds;
    private int[][] samples;
    private int restartInterval;
    private final HuffmanTable[] tables = new HuffmanTable[4];

    /**
     * Decodes one lossless JPEG image.
     *
     * @throws IOException when the stream is not a lossless JPEG image or is truncated
     */
    public byte[] decode(byte[] in) throws IOException {
        if (in.length < 4 || (in[0] & 0xff) != 0xFF || (in[1] & 0xff) != JpegMarker.SOI) {
            throw new IOException("not a JPEG stream: SOI marker missing");
        }
        samples = null;
        restartInterval = 0;
        int pos = 2;
        while (true) {
            if (pos >= in.length) {
                throw new IOException("unexpected end of JPEG stream, EOI marker missing");
            }
            if ((in[pos] & 0xff) != 0xFF) {
                throw new IOException("JPEG marker expected at offset " + pos);
            }
            while (pos < in.length && (in[pos] & 0xff) == 0xFF) {
                pos++;
            }
            if (pos >= in.length) {
                throw new IOException("unexpected end of JPEG stream, EOI marker missing");
            }
            int marker = in[pos++] & 0xff;
            if (marker == JpegMarker.EOI) {
                break;
            }
            if (marker >= JpegMarker.RST0 && marker <= JpegMarker.RST0 + 7) {
                continue;
            }
            int length = readUnsignedShort(in, pos);
            if (length < 2 || pos + length > in.length) {
                throw new IOException("truncated JPEG segment 0xFF" + Integer.toHexString(marker).toUpperCase());
            }
            if (marker == JpegMarker.SOF3) {
                readFrameHeader(in, pos + 2);
            } else if (isOtherStartOfFrame(marker)) {
                throw new IOException("unsupported JPEG process (marker 0xFF" + Integer.toHexString(marker).toUpperCase()
                        + "): only lossless process 14 is decoded");
            } else if (marker == JpegMarker.DHT) {
                HuffmanTableReader reader = new HuffmanTableReader();
                reader.read(in, pos);
                for (HuffmanTable table : reader.getTables()) {
                    // lossless scans use the DC (class 0) tables
                    if (table.getTableClass() == 0) {
                        tables[table.getTableId() & 3] = table;
                    }
                }
            } else if (marker == JpegMarker.DRI) {
                restartInterval = readUnsignedShort(in, pos + 2);
            } else if (marker == JpegMarker.SOS) {
                pos = decodeScan(in, pos + 2, pos + length);
                continue;
            }
            pos += length;
        }
        if (samples == null) {
            throw new IOException("JPEG stream without lossless frame");
        }
        return toBytes();
    }

    private static boolean isOtherStartOfFrame(int marker) {
        return marker >= 0xC0 && marker <= 0xCF && marker != JpegMarker.SOF3 && marker != JpegMarker.DHT
                && marker != 0xC8 && marker != 0xCC;
    }

    private static int readUnsignedShort(byte[] in, int pos) throws IOException {
        if (pos + 1 >= in.length) {
            throw new IOException("unexpected end of JPEG stream");
        }
        return ((in[pos] & 0xff) << 8) | (in[pos + 1] & 0xff);
    }

    private void readFrameHeader(byte[] in, int pos) throws IOException {
        precision = in[pos] & 0xff;
        height = readUnsignedShort(in, pos + 1);
        width = readUnsignedShort(in, pos + 3);
        int components = in[pos + 5] & 0xff;
        if (precision < 2 || precision > 16) {
            throw new IOException("invalid sample precision: " + precision);
        }
        if (width == 0 || height == 0 || components == 0) {
            throw new IOException("unsupported frame size " + width + "x" + height + " with " + components
                    + " components");
        }
        componentIds = new int[components];
        for (int i = 0; i < components; i++) {
            int p = pos + 6 + 3 * i;
            componentIds[i] = in[p] & 0xff;
            if ((in[p + 1] & 0xff) != 0x11) {
                throw new IOException("unsupported sampling factors for lossless JPEG component " + componentIds[i]);
            }
        }
        samples = new int[components][width * height];
    }

    /**
     * Decodes the scan whose header spans [pos, headerEnd) and returns the offset after its data.
     */
    private int decodeScan(byte[] in, int pos, int headerEnd) throws IOException {
        if (samples == null) {
            throw new IOException("JPEG scan before the frame header");
        }
        int count = in[pos++] & 0xff;
        int[] scanComponents = new int[count];
        HuffmanTable[] scanTables = new HuffmanTable[count];
        for (int i = 0; i < count; i++) {
            int id = in[pos++] & 0xff;
            int tableId = (in[pos++] & 0xff) >> 4;
            scanComponents[i] = indexOfComponent(id);
            scanTables[i] = tables[tableId & 3];
            if (scanTables[i] == null) {
                throw new IOException("missing Huffman table " + tableId);
            }
        }
        int predictor = in[pos++] & 0xff;
        pos++; // Se, unused in lossless mode
        int pointTransform = in[pos] & 0x0f;
        if (predictor < 1 || predictor > 7) {
            throw new IOException("invalid lossless predictor: " + predictor);
        }
        int reducedPrecision = precision - pointTransform;
        int mask = (1 << reducedPrecision) - 1;
        int initialPrediction = 1 << (reducedPrecision - 1);

        BitReader reader = new BitReader(in, headerEnd);
        int intervalStart = 0;
        for (int n = 0; n < width * height; n++) {
            if (restartInterval > 0 && n > 0 && n % restartInterval == 0) {
                reader.restart();
                intervalStart = n;
            }
            int x = n % width;
            for (int k = 0; k < count; k++) {
                int[] plane = samples[scanComponents[k]];
                int diff = readDifference(reader, scanTables[k]);
                int prediction;
                if (n == intervalStart) {
                    prediction = initialPrediction;
                } else if (n - width < intervalStart) {
                    prediction = x > 0 ? plane[n - 1] : plane[n - width];
                } else if (x == 0) {
                    prediction = plane[n - width];
                } else {
                    prediction = predict(predictor, plane[n - 1], plane[n - width], plane[n - width - 1]);
                }
                plane[n] = (prediction + diff) & mask;
            }
        }
        if (pointTransform > 0) {
            for (int component : scanComponents) {
                int[] plane = samples[component];
                for (int i = 0; i < plane.length; i++) {
                    plane[i] <<= pointTransform;
                }
            }
        }
        return reader.position();
    }

    private int indexOfComponent(int id) throws IOException {
        for (int i = 0; i < componentIds.length; i++) {
            if (componentIds[i] == id) {
                return i;
            }
        }
        throw new IOException("scan names unknown component " + id);
    }

    private static int predict(int predictor, int ra, int rb, int rc) {
        switch (predictor) {
        case 1:
            return ra;
        case 2:
            return rb;
        case 3:
            return rc;
        case 4:
            return ra + rb - rc;
        case 5:
            return ra + ((rb - rc) >> 1);
        case 6:
            return rb + ((ra - rc) >> 1);
        default:
            return (ra + rb) >> 1;
        }
    }

    /**
     * A difference: its magnitude category (Huffman coded), then that many bits (F.2.2.1); category
     * 16 stands for 32768 without further bits.
     */
    private static int readDifference(BitReader reader, HuffmanTable table) throws IOException {
        int category = table.decode(reader);
        if (category == 0) {
            return 0;
        }
        if (category == 16) {
            return 32768;
        }
        if (category > 16) {
            throw new IOException("invalid difference category: " + category);
        }
        int bits = reader.readBits(category);
        return bits < (1 << (category - 1)) ? bits - (1 << category) + 1 : bits;
    }

    private byte[] toBytes() {
        int components = samples.length;
        int pixels = width * height;
        if (precision <= 8) {
            byte[] out = new byte[pixels * components];
            for (int i = 0; i < pixels; i++) {
                for (int c = 0; c < components; c++) {
                    out[i * components + c] = (byte) samples[c][i];
                }
            }
            return out;
        }
        byte[] out = new byte[pixels * components * 2];
        for (int i = 0; i < pixels; i++) {
            for (int c = 0; c < components; c++) {
                int p = 2 * (i * components + c);
                out[p] = (byte) samples[c][i];
                out[p + 1] = (byte) (samples[c][i] >> 8);
            }
        }
        return out;
    }

    /**
     * Reads entropy coded bits, dropping the stuffed zero after each 0xFF byte.
     */
    static final class BitReader {

        private final byte[] data;
        private int pos;
        private int buffer;
        private int bitsLeft;

        BitReader(byte[] data, int pos) {
            this.data = data;
            this.pos = pos;
        }

        int readBit() throws IOException {
            if (bitsLeft == 0) {
                fill();
            }
            bitsLeft--;
            return (buffer >> bitsLeft) & 1;
        }

        int readBits(int count) throws IOException {
            int value = 0;
            for (int i = 0; i < count; i++) {
                value = (value << 1) | readBit();
            }
            return value;
        }

        private void fill() throws IOException {
            if (pos >= data.length) {
                throw new IOException("lossless JPEG data truncated");
            }
            int b = data[pos] & 0xff;
            if (b == 0xFF) {
                int next = pos + 1 < data.length ? data[pos + 1] & 0xff : -1;
                if (next != 0) {
                    throw new IOException("lossless JPEG data truncated: marker inside the scan");
                }
                pos += 2;
            } else {
                pos++;
            }
            buffer = b;
            bitsLeft = 8;
        }

        /**
         * Drops the bits left in the current byte and steps over the next restart marker.
         */
        void restart() throws IOException {
            bitsLeft = 0;
            while (pos < data.length && (data[pos] & 0xff) == 0xFF && pos + 1 < data.length
                    && (data[pos + 1] & 0xff) == 0xFF) {
                pos++;
            }
            if (pos + 1 >= data.length || (data[pos] & 0xff) != 0xFF || (data[pos + 1] & 0xff) < JpegMarker.RST0
                    || (data[pos + 1] & 0xff) > JpegMarker.RST0 + 7) {
                throw new IOException("restart marker expected at offset " + pos);
            }
            pos += 2;
        }

        int position() {
            return pos;
        }
    }
}
