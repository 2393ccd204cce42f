package com.garberex.dicom;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * The SingleVRInputStream is an PrimitiveInputStream able to read
 * fixed-length primitive values from a stream, using a VR (value representation).
 */
class SingleVRInputStream extends PrimitiveInputStream {
    /**
     * Holds internally a 64-bits integer, for reading unsigned integers of 64-bit
     * length (UV).
     */
    private byte[] temp64 = new byte[8];

    /**
     * Constructor.
     *
     * @param in an InputStream
     */
    SingleVRInputStream(InputStream in) {
        super(in);
    }

    /**
     * Constructor.
     *
     * @param in an InputStream
     */
    SingleVRInputStream(InputStream in, int beginoff) {
        super(in, beginoff);
    }

    /**
     * Read a Java primitive of a <code>AS</code> value representation
     *
     * @return a String object like "XXXD" where XXX is a number of a day,
     *         week,... and D stands for the day, week, month or year
     * @throws IOException no data could be read or the AS value is broken
     */
    private String readAS() throws IOException {
        // AS is always exactly 4 characters, for example "018Y".
        return readString(4);
    }

    /**
     * Read a Java primitive of a <code>AT</code> value representation
     *
     * @return a ATValue object containing a tag of (group,element)
     * @throws IOException no data could be read or the AT value is broken
     */
    private ATValue readAT() throws IOException {
        // The group is read before the element, matching the (group, element) order of the tag.
        return new ATValue(readUInt16(), readUInt16());
    }

    /**
     * Read a Java primitive of a <code>FL</code> value representation
     *
     * @return a Float object
     * @throws IOException no data could be read or the FL value is broken
     */
    private Float readFL() throws IOException {
        // The four bytes are reinterpreted as IEEE 754 bits, not converted numerically.
        return Float.intBitsToFloat(readUInt32());
    }

    /**
     * Read a Java primitive of a <code>FD</code> value representation
     *
     * @return a Double object
     * @throws IOException no data could be read or the FD value is broken
     */
    private Double readFD() throws IOException {
        // The eight bytes are reinterpreted as IEEE 754 double bits.
        return Double.longBitsToDouble(readSInt64());
    }

    /**
     * Read a Java primitive of a <code>SL</code> value representation
     *
     * @return a Long object
     * @throws IOException no data could be read
     */
    private Long readSL() throws IOException {
        return (long) readSInt32();
    }

    /**
     * Read a Java primitive of a <code>SS</code> value representation
     *
     * @return a Short object
     * @throws IOException no data could be read
     */
    private Short readSS() throws IOException {
        return (short) readSInt16();
    }

    /**
     * Read a Java primitive of a <code>UL</code> value representation
     *
     * @return a Long object
     * @throws IOException no data could be read
     */
    private Long readUL() throws IOException {
        // The 32-bit value is widened to a long so that UL values above 2147483647, up to
        // 4294967295, come back non-negative.
        return unsignToLong(readUInt32());
    }

    /**
     * Read a Java primitive of a <code>US</code> value representation
     *
     * @return an Integer object
     * @throws IOException no data could be read
     */
    private Integer readUS() throws IOException {
        return readUInt16();
    }

    /**
     * Read a Java primitive of a <code>US|SS</code> value representation
     *
     * @return an Integer object
     * @throws IOException no data could be read
     */
    private Integer readUS_SS() throws IOException {
        // This reads the value as unsigned, so a signed SS value of -1 comes back as 65535.
        return readUInt16();
    }

    /**
     * Read a Java primitive of a <code>SV</code> value representation
     *
     * @return a BigInteger object
     * @throws IOException no data could be read
     */
    private BigInteger readSV() throws IOException {
        return BigInteger.valueOf(readSInt64());
    }

    /**
     * Read a Java primitive of a <code>UV</code> value representation
     *
     * @return a BigInteger object
     * @throws IOException no data could be read
     */
    private BigInteger readUV() throws IOException {
        // The buffer is reused on every call; this is fine because the BigInteger built from it
        // does not change when the buffer is later overwritten.
        readFully(temp64);
        // The 8 bytes are put into most-significant-first order before building the number, which
        // is the order the BigInteger constructor expects.
        if (!bigEndian) {
            DicomUtils.swapVeryLongWords(temp64);
        }

        // Signum 1 reads the bytes as an unsigned magnitude, so eight 0xFF bytes give
        // 18446744073709551615 rather than -1.
        return new BigInteger(1, temp64);
    }

    //----------------------------------------------------------------

    // package scope
    // Reads a fixed-length value of the given VR type; other types give null.
    Object readFixed(int dcm_type) throws IOException {
        // Any code not listed returns null, so callers must handle null for types that are not
        // fixed-length.
        switch (dcm_type) {
            case 1:
                return readUL();
            case 3:
                return readUS();
            case 5:
                return readAT();
            case 17:
                return readAS();
            case 19:
                return readSL();
            case 20:
                return readFD();
            case 21:
                return readUS_SS();
            case 23:
                return readSS();
            case 26:
                return readFL();
            case 35:
                return readSV();
            case 36:
                return readUV();
            default:
                return null;
        }
    }
}
