package com.garberex.codec.jpeg;

import java.io.IOException;

/**
 * One Huffman table of a DHT segment (ITU T.81 B.2.4.2), with the decoding tables of F.2.2.3.
 */
class HuffmanTable {

    private int tableClass;
    private int tableId;
    private final int[] bits = new int[17];
    private int[] huffval;
    private final int[] mincode = new int[17];
    private final int[] maxcode = new int[18];
    private final int[] valptr = new int[17];

    /**
     * Reads the table starting at pos (Tc/Th, the 16 code counts, the values) and returns the number
     * of bytes it took.
     */
    public int read(byte[] in, int pos) throws IOException {
        int start = pos;
        if (pos + 17 > in.length) {
            throw new IOException("truncated Huffman table");
        }
        int classAndId = in[pos++] & 0xff;
        tableClass = classAndId >> 4;
        tableId = classAndId & 0x0f;
        int count = 0;
        for (int length = 1; length <= 16; length++) {
            bits[length] = in[pos++] & 0xff;
            count += bits[length];
        }
        if (count > 256 || pos + count > in.length) {
            throw new IOException("truncated or invalid Huffman table");
        }
        huffval = new int[count];
        for (int i = 0; i < count; i++) {
            huffval[i] = in[pos++] & 0xff;
        }
        buildDecodingTables();
        return pos - start;
    }

    private void buildDecodingTables() {
        int code = 0;
        int k = 0;
        for (int length = 1; length <= 16; length++) {
            if (bits[length] == 0) {
                maxcode[length] = -1;
            } else {
                valptr[length] = k;
                mincode[length] = code;
                code += bits[length];
                k += bits[length];
                maxcode[length] = code - 1;
            }
            code <<= 1;
        }
        maxcode[17] = Integer.MAX_VALUE;
    }

    int getTableClass() {
        return tableClass;
    }

    int getTableId() {
        return tableId;
    }

    /**
     * Decodes the next symbol from the bit source.
     */
    int decode(Jpeg14Decoder.BitReader in) throws IOException {
        int code = in.readBit();
        int length = 1;
        while (length <= 16 && code > maxcode[length]) {
            code = (code << 1) | in.readBit();
            length++;
        }
        if (length > 16) {
            throw new IOException("invalid Huffman code");
        }
        return huffval[valptr[length] + code - mincode[length]];
    }
}
