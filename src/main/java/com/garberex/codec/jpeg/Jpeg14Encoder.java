/*
 * Encodes 8-bit grayscale, 16-bit grayscale and three-channel 8-bit samples as lossless JPEG
 * (SOF3) in memory. Each public encode method first calls writeHeader. writeHeader makes a new
 * output buffer, clears the bit accumulator and writes the SOI marker, the frame header, the
 * Huffman table and the scan header. The method then walks the image row by row. It turns each
 * sample into a difference from its predictor and passes it to encodeOneDiff, which writes a
 * category code and extra bits through emitBits. The one Huffman table is built once in the static
 * initialisers, and the output ends with EOI, padded to even length.
 */
package com.garberex.codec.jpeg;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream;

public class Jpeg14Encoder {
    /**
     * Number of pending bits in huffPutBuffer; 0..7 between emitBits calls, and reset by
     * writeHeader.
     */
    private int huffPutBits = 0;
    /**
     * Pending bits are left-aligned so that the next bit to write sits at bit 23.
     */
    private int huffPutBuffer = 0;

    /**
     * Appends the low size bits of code, most significant first. Example with nothing pending:
     * code 2 with size 2 masks to binary 10 and put_bits becomes 2. The value is shifted left by
     * 22 so its top bit lands at bit 23. No byte is complete, so both bits stay pending.
     */
    private void emitBits(short code, int size) throws IOException {
        int put_buffer = code;
        int put_bits = huffPutBits;

        // The mask is needed because a negative code, such as temp2 for a negative difference, has
        // sign bits above size.
        put_buffer &= bmask[size];
        put_bits += size;

        /* align incoming bits and merge with old buffer contents */
        put_buffer <<=   (24 - put_bits);
        put_buffer |= huffPutBuffer;

        // Each complete byte is taken from bits 16..23. A 0xFF byte is followed by a stuffed 0 so
        // that a decoder does not read it as a marker.
        while (put_bits >= 8) {
            int c = (put_buffer >> 16) & 0xFF;
            emitByte(c);
            if (c == 0xFF) { /* need to stuff a zero byte? */
                emitByte(0);
            }

            // Moves the remaining bits up to bit 23. Bits pushed above bit 23 are dropped by the &
            // 0xFF on the next byte.
            put_buffer <<= 8;
            put_bits -= 8;
        }
        huffPutBuffer = put_buffer; /* update variables */
        huffPutBits = put_bits;
    }

    private void emitByte(int c) throws IOException {
        out.write(c);
    }

    /**
     * Expects little-endian 16-bit samples, two bytes each, row-major, so at least 2*width*height
     * bytes. Bytes 0x34, 0x12 read as 0x1234. Masking the low byte stops its sign from leaking
     * into the high half.
     */
    public byte[] encode16bitGrayscale(final byte[] pixelsRaw, final int width, final int height) throws IOException {
        writeHeader(width, height, 16, 1);

        short pixel, diff, pixel_left, pixel_upleft, pixel_up;
        pixel_left = (short) ((pixelsRaw[1] << 8) + (pixelsRaw[0] & 0xFF));
        // The first sample is predicted by -32768, which modulo 2^16 equals 32768, the initial
        // predictor 2^(P-1) for P=16.
        pixel_upleft = -32768;
        diff = (short)(pixel_left - pixel_upleft);
        encodeOneDiff(diff);

        for (int i = 1; i < width; i++) {
            pixel = (short) ((pixelsRaw[i*2 + 1] << 8) + (pixelsRaw[i*2] & 0xFF));
            pixel_left = (short) ((pixelsRaw[(i-1)*2 + 1] << 8) + (pixelsRaw[(i-1)*2] & 0xFF));
            diff = (short) (pixel - pixel_left);
            encodeOneDiff(diff);
        }

        for (int j = 1; j < height; j++) {
            // The first sample of each later row is predicted from the sample above it. The rest
            // of the row is predicted from the left neighbour, as the scan header's predictor 1
            // requires.
            pixel = (short) ((pixelsRaw[2*width*j + 1] << 8) + (pixelsRaw[2*width*j] & 0xFF));
            pixel_up = (short) ((pixelsRaw[2*width*(j-1) + 1] << 8) + (pixelsRaw[2*width*(j-1)] & 0xFF));
            diff = (short) (pixel - pixel_up);
            encodeOneDiff(diff);

            for (int i = 1; i < width; i++) {
                pixel = (short) ((pixelsRaw[2*(width*j + i) + 1] << 8) + (pixelsRaw[2*(width*j + i)] & 0xFF));
                // The left neighbour is the two bytes just before the current sample.
                pixel_left = (short) ((pixelsRaw[2*(width*j + i)-1] << 8) + (pixelsRaw[2*(width*j + i)-2] & 0xFF));
                diff = (short) (pixel-pixel_left);
                encodeOneDiff(diff);
            }
        }

        /* Finish off the processing. */
        emitBits((short) 0x7F, 7); /* Fill 7 bits */
        // The seven 1-bits above push out any partial byte, padded with ones, so EOI starts on a
        // byte boundary. If no bits were pending, those 7 bits are never written.
        writeMarker(EOI, out);

        /* Pad to an even number of bytes. */
        if (out.size() % 2 != 0) {
            // One zero byte after EOI makes the total length even.
            out.write(0);
        }
        
        return out.toByteArray();
        
    }
    
    /**
     * Uses the same prediction as the byte-array overload, reading samples directly. The short
     * cast wraps each difference modulo 2^16: a sample of -32768 after 32767 gives -65535, which
     * wraps to 1.
     */
    public byte[] encode16bitGrayscale(final short[] pixels, final int width, final int height) throws IOException {
        writeHeader(width, height, 16, 1);

        short pixel, diff;
        pixel = pixels[0];
        diff = (short)(pixels[0] - -32768);
        encodeOneDiff(diff);

        for (int i = 1; i < width; i++) {
            diff = (short)(pixels[i]-pixels[i-1]);
            encodeOneDiff(diff);
        }

        for (int j = 1; j < height; j++) {
            diff = (short)(pixels[width*j]-pixels[width*(j-1)]);
            encodeOneDiff(diff);

            for (int i = 1; i < width; i++) {
                diff = (short) (pixels[width*j + i]-pixels[width*j + i-1]);
                encodeOneDiff(diff);
            }
        }

        /* Finish off the processing. */
        emitBits((short) 0x7F, 7); /* Fill 7 bits */
        writeMarker(EOI, out);

        /* Pad to an even number of bytes. */
        if (out.size() % 2 != 0) {
            out.write(0);
        }

        return out.toByteArray();
    }


    /**
     * Takes three planar channel arrays of width*height bytes each. The R, G and B differences are
     * interleaved per pixel, in the component order 0, 1, 2 of the scan header.
     */
    public byte[] encode24bitColor(final byte[] pixelsRawRed, final byte[] pixelsRawGreen, final byte[] pixelsRawBlue,
                                   final int width, final int height) throws IOException {
        writeHeader(width, height, 8, 3);
        byte pixelRed, pixelGreen, pixelBlue, pixel_upRed, pixel_upGreen, 
                pixel_upBlue, pixel_leftRed, pixel_leftGreen, pixel_leftBlue;
        int diff;

        // The first pixel of each channel is differenced against 128, which is 2^(8-1). A stored
        // 200 is -56 as a byte, and -56-128 = -184 wraps to 72, the same as 200-128.
        pixelRed = (byte) (pixelsRawRed[0] - 128);
        encodeOneDiff(pixelRed);
        pixelGreen = (byte) (pixelsRawGreen[0] - 128);
        encodeOneDiff(pixelGreen);
        pixelBlue = (byte) (pixelsRawBlue[0] - 128);
        encodeOneDiff(pixelBlue);

        for (int i = 1; i < width; i++) {
            pixelRed = pixelsRawRed[i];
            pixel_leftRed = pixelsRawRed[i-1];
            // The byte cast wraps the difference into -128..127. A sample of 10 after 200 gives
            // 10-(-56) = 66, which is -190 modulo 256.
            diff = (byte) (pixelRed - pixel_leftRed);
            encodeOneDiff(diff);

            pixelGreen = pixelsRawGreen[i];
            pixel_leftGreen = pixelsRawGreen[i-1];
            diff = (byte) (pixelGreen - pixel_leftGreen);
            encodeOneDiff(diff);

            pixelBlue = pixelsRawBlue[i];
            pixel_leftBlue = pixelsRawBlue[i-1];
            diff = (byte) (pixelBlue - pixel_leftBlue);
            encodeOneDiff(diff);
        }

        for (int j = 1; j < height; j++) {
            // RED
            pixelRed = pixelsRawRed[width*j];
            pixel_upRed = pixelsRawRed[width*(j-1)];
            diff = (byte) (pixelRed - pixel_upRed);
            encodeOneDiff(diff);
            // Green
            pixelGreen = pixelsRawGreen[width*j];
            pixel_upGreen = pixelsRawGreen[width*(j-1)];
            diff = (byte) (pixelGreen - pixel_upGreen);
            encodeOneDiff(diff);
            // Blue
            pixelBlue = pixelsRawBlue[width*j];
            pixel_upBlue = pixelsRawBlue[width*(j-1)];
            diff = (byte) (pixelBlue - pixel_upBlue);
            encodeOneDiff(diff);

            for (int i = 1; i < width; i++) {
                // RED
                pixelRed = pixelsRawRed[width*j + i];
                pixel_leftRed = pixelsRawRed[width*j + i-1];
                diff = (byte) (pixelRed-pixel_leftRed);
                encodeOneDiff(diff);
                // Green
                pixelGreen = pixelsRawGreen[width*j + i];
                pixel_leftGreen = pixelsRawGreen[width*j + i-1];
                diff = (byte) (pixelGreen-pixel_leftGreen);
                encodeOneDiff(diff);
                // Blue
                pixelBlue = pixelsRawBlue[width*j + i];
                pixel_leftBlue = pixelsRawBlue[width*j + i-1];
                diff = (byte) (pixelBlue-pixel_leftBlue);
                encodeOneDiff(diff);
            }
        }

        /* Finish off the processing. */
        emitBits((short) 0x7F, 7); /* Fill 7 bits */
        writeMarker(Jpeg14Encoder.EOI, out);

        /* Pad to an even number of bytes. */
        if (out.size() % 2 != 0) {
            out.write(0);
        }
        
        return out.toByteArray();
    }

    /**
     * Takes one byte per sample, width*height bytes, row-major, and uses the same predictors as
     * the other encoders.
     */
    public byte[] encode8bitGrayscale(final byte[] pixelsRaw, final int width, final int height) throws IOException {
        writeHeader(width, height, 8, 1);

        byte pixel, diff, pixel_left, pixel_up;
        pixel = pixelsRaw[0];
        // A stored 128 reads as -128; -128-128 = -256 wraps to 0, the same as the unsigned
        // 128-128.
        diff = (byte) (pixel - 128);
        encodeOneDiff(diff);

        for (int i = 1; i < width; i++) {
            pixel = pixelsRaw[i];
            pixel_left = pixelsRaw[i - 1];
            diff = (byte) (pixel - pixel_left);
            encodeOneDiff(diff);
        }

        for (int j = 1; j < height; j++) {
            pixel = pixelsRaw[width * j];
            pixel_up = pixelsRaw[width * (j - 1)];
            diff = (byte) (pixel - pixel_up);
            encodeOneDiff(diff);

            for (int i = 1; i < width; i++) {
                pixel = pixelsRaw[width * j + i];
                pixel_left = pixelsRaw[width * j + i - 1];
                diff = (byte) (pixel - pixel_left);
                encodeOneDiff(diff);
            }
        }

        /* Finish off the processing. */
        emitBits((short) 0x7F, 7); /* Fill 7 bits */
        writeMarker(Jpeg14Encoder.EOI, out);

        /* Pad to an even number of bytes. */
        if (out.size() % 2 != 0) {
            out.write(0);
        }

        return out.toByteArray();
    }

    /**
     * Emits the Huffman code for the difference's bit-length category, then that many low bits of
     * the value. A negative value is sent as the low bits of diff-1. Example: -5 gives temp 5,
     * temp2 -6 (...11010) and category 3. So the code for symbol 3 (binary 10, size 2) is sent,
     * then bits 010; +5 would send bits 101.
     */
    private void encodeOneDiff(int diff) throws IOException {
        // A magnitude of 32768 is category 16, which is sent with no extra bits.
        if (Math.abs(diff) == 32768) {
            emitBits((short) ehufco[16], ehufsi[16]);
            return;
        }

        int temp2 = diff;
        int temp = diff;
        if (temp < 0) {
            temp = -temp; /* temp is abs value of input */
            /*
             * For a negative input, temp2 becomes the bitwise complement of
             * abs(input) (two's complement arithmetic).
             */
            temp2--;
        }

        /* Find the number of bits needed for the magnitude of the coefficient */
        int nbits = 0;
        if (temp != 0) {
            // Each full byte of magnitude adds 8 bits, and the top byte's length comes from the
            // table: 300 gives 8 + 1 = 9.
            while (temp >= 256) {
                temp >>= 8;
                nbits += 8;
            }
            nbits += numBitsTable[temp & 0xFF];
        }

        // Category 0 (a zero difference) sends only its code.
        emitBits((short) ehufco[nbits], ehufsi[nbits]);
        if (nbits != 0) {
            emitBits((short) temp2, nbits);
        }
    }

    /**
     * Number of codes of each length 1..16: none of length 1, three of length 2 and one each of
     * lengths 3..16. That makes 17 codes, matching HUFFVAL's 17 entries.
     */
    private static final byte[] BITS = { 0, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

    /**
     * Replaced by writeHeader on every encode, so writeHeader must run before any other write.
     */
    private UnsynchronizedByteArrayOutputStream out;

    /**
     * bmask[n] keeps the low n bits, for n from 0 to 32.
     */
    private static int[] bmask = { 0, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF, 0x01FF, 0x03FF,
            0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF, 0x1FFFF, 0x3FFFF, 0x7FFFF, 0xFFFFF, 0x1FFFFF, 0x3FFFFF,
            0x7FFFFF, 0xFFFFFF, 0x1FFFFFF, 0x3FFFFFF, 0x7FFFFFF, 0xFFFFFFF, 0x1FFFFFFF, 0x3FFFFFFF, 0x7FFFFFFF, 0xFFFFFFFF };

    private static final int DHT = 0xC4; /* Define Huffman Tables */

    /**
     * Code and length for each category symbol 0..16, filled by the second static initializer.
     */
    private static int[] ehufco = new int[257];

    private static byte[] ehufsi = new byte[257];

    private static final int EOI = 0xD9; /* End Of Image */

    /**
     * Codes and lengths in code-length order, used only to build ehufco and ehufsi. huffsize
     * carries a 0 terminator after the last code.
     */
    private static int[] huffcode = new int[257];

    private static byte[] huffsize = new byte[257];

    /**
     * Symbols in code order: category 0, 2 and 3 get the 2-bit codes, 1 gets 3 bits, and 4..16 get
     * 4..16 bits.
     */
    private static final byte[] HUFFVAL = { 0, // /* DC table */
            2, 3, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

    /**
     * Bit length of each byte value. Entry 0 holds 1, but encodeOneDiff never looks it up for 0.
     */
    private static int[] numBitsTable = new int[256];

    private static final int SOF3 = 0xC3; /* Start of Frame 3 */

    private static final int SOI = 0xD8;

    private static final int SOS = 0xDA; // /* Start Of Scan */

    static /* Number of significant bits for each byte value */
    {
        // Counts shifts until the value is zero: 5 becomes 2, then 1, then 0, giving 3.
        for (int i = 0; i < 256; i++) {
            int temp = i;
            int nbits = 1;
            while ((temp >>= 1) != 0) {
                nbits++;
            }
            numBitsTable[i] = nbits;
        }
    }

    /***************************************************************************
     * Figure C.1: make table of Huffman code length for each symbol Note that
     * this is in code-length order.
     **************************************************************************/
    static {
        // Yields huffsize 2,2,2,3,4,...,16 followed by 0, so lastk is 17.
        int i, j;
        int k = 0;
        i = 0;
        j = 1;
        for (i = 0; i < 16; i++) {
            for (j = 1; j <= Jpeg14Encoder.BITS[i]; j++) {
                Jpeg14Encoder.huffsize[k] = (byte) (i + 1);
                k++;
            }
        }
        Jpeg14Encoder.huffsize[k] = 0;
        int lastk = k;

        /**************************************************************************
         * Figure C.2 Generate the codes themselves Note that this is in
         * code-length order.
         *************************************************************************/
        int code = 0;
        // Codes of one length follow on from each other, and the next length doubles the running
        // code. This gives 00, 01, 10, then 110, 1110 and so on up to a 16-bit code.
        int si = Jpeg14Encoder.huffsize[0];
        k = 0;
        while (Jpeg14Encoder.huffsize[k] != 0) {
            while (Jpeg14Encoder.huffsize[k] == si) {
                Jpeg14Encoder.huffcode[k] = code;
                k += 1;
                code += 1;
            }
            code <<= 1;
            si += 1;
        }

        /**************************************************************************
         * Figure C.3 Generate encoding tables: These are code and size indexed
         * by symbol value Set any codeless symbols to have 0 code length
         *************************************************************************/
        k = 0;
        // Re-indexes by symbol. HUFFVAL[3] is 1, so ehufco[1] is 6 (binary 110) and ehufsi[1] is
        // 3.
        do {
            i = Jpeg14Encoder.HUFFVAL[k];
            Jpeg14Encoder.ehufco[i] = Jpeg14Encoder.huffcode[k];
            Jpeg14Encoder.ehufsi[i] = Jpeg14Encoder.huffsize[k];
            k += 1;
        } while (k < lastk);

    }

    /**
     * Write the header for a lossless JPEG image.
     */
    private void writeHeader(final int width, final int height, final int depth, final int components) throws IOException {

        // The buffer starts at width*height bytes and grows as needed. The fresh stream and zeroed
        // bit state let the same instance encode again.
        out = new UnsynchronizedByteArrayOutputStream.Builder().setBufferSize(width * height).get();
        huffPutBits = 0;
        huffPutBuffer = 0;

        // For one component the frame header is 11 bytes and the scan header is 8 bytes. The table
        // segment is 19 + 17 = 36 bytes: length, class/id byte, 16 counts and 17 symbols.
        int frameheaderlength = 8 + 3 * components;
        int scanheaderlength = 6 + 2 * components;
        int huffmantablelength = 19;
        for (int i = 0; i < BITS.length; i++) {
            huffmantablelength += BITS[i];
        }

        // Writes big-endian 16-bit fields into the same buffer, in order with the direct writes.
        DataOutputStream dout = new DataOutputStream(out);

        writeMarker(SOI, out);
        writeMarker(SOF3, out);
        dout.writeShort(frameheaderlength);
        out.write(depth);
        dout.writeShort(height);
        dout.writeShort(width);
        out.write(components); // Components per pixel

        for (int i = 0; i < components; i++) {
            out.write(i); // Component id
            // Horizontal factor in the high nibble and vertical in the low, both 1. The next byte
            // is the quantization table selector.
            out.write((1 << 4) + 1); // Sampling factors 1x1
            out.write(0); // Unused
        }

        // Write the tables
        writeMarker(DHT, out);
        dout.writeShort(huffmantablelength); // Length of huffmantable
        // Table class 0 and id 0, the table that every component selects in the scan header.
        out.write(0); // huffmantable info
        for (int i = 0; i < BITS.length; i++) {
            out.write(BITS[i]);
        }
        for (int i = 0; i < HUFFVAL.length; i++) {
            out.write(HUFFVAL[i]);
        }

        // write scan header
        writeMarker(SOS, out);

        dout.writeShort(scanheaderlength);
        out.write(components);
        for (int i = 0; i < components; i++) {
            out.write(i); // Component id
            out.write(0); // Huffman table selectors
        }

        // In a lossless scan this byte chooses the predictor; 1 is the left neighbour.
        out.write(1); // StartOfSelectionSpectrum
        out.write(0); // EndOfSelectionSpectrum
        // Point transform 0, so samples are coded at full precision.
        out.write(0); // BitPositionSuccAppr

    }

    /**
     * Write a marker
     */
    private void writeMarker(final int marker, final OutputStream out) throws IOException {
        out.write(0xFF);
        out.write(marker);
    }
} // end of class
