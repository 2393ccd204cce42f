package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the primitive values of a DICOM stream (integers of 16, 32 and 64 bits, strings) in the
 * byte order of the current transfer syntax and counts the bytes written (the offset).
 */
public class PrimitiveOutputStream extends OutputStream {

    private final OutputStream out;

    private long offset;

    private int transferSyntax = TransferSyntax.ImplicitVRLittleEndian;

    /** true when the current transfer syntax is big endian. */
    protected boolean bigEndian;

    private final byte[] scratch = new byte[8];

    public PrimitiveOutputStream(OutputStream out) {
        this(out, 0);
    }

    public PrimitiveOutputStream(OutputStream out, long beginoff) {
        this.out = out;
        this.offset = beginoff;
    }

    public int getTransferSyntax() {
        return transferSyntax;
    }

    /**
     * Sets the transfer syntax, and with it the byte order, of the following writes.
     */
    public void setTransferSyntax(int transferSyntax) {
        this.bigEndian = TransferSyntax.isBigEndian(transferSyntax);
        this.transferSyntax = transferSyntax;
    }

    /**
     * @return the number of bytes written so far, plus the begin offset
     */
    public long getOffset() {
        return offset;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        offset++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        offset += len;
    }

    /**
     * Writes every backing array of the byte array.
     */
    public void write(ByteArray byteArray) throws IOException {
        for (int i = 0; i < byteArray.arrays(); i++) {
            write(byteArray.getArray(i));
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    private void writeUnsigned(long v, int n) throws IOException {
        for (int i = 0; i < n; i++) {
            int shift = bigEndian ? 8 * (n - 1 - i) : 8 * i;
            scratch[i] = (byte) (v >>> shift);
        }
        write(scratch, 0, n);
    }

    /**
     * Writes the low 16 bits of v.
     */
    public void writeInt16(int v) throws IOException {
        writeUnsigned(v, 2);
    }

    /**
     * Writes the 32 bits of v.
     */
    public void writeInt32(int v) throws IOException {
        writeUnsigned(v, 4);
    }

    public void writeInt64(long v) throws IOException {
        writeUnsigned(v, 8);
    }

    /**
     * Writes the characters of s as single bytes (ISO 646 / Latin-1).
     */
    public void writeString(String s) throws IOException {
        write(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
