package com.garberex.dicom;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the primitive values of a DICOM stream (unsigned and signed integers of 16, 32 and 64
 * bits, fixed length strings) in the byte order of the current transfer syntax. It counts the
 * bytes read (the offset), lets bytes be pushed back (unread) and supports mark/reset.
 */
public class PrimitiveInputStream extends InputStream {

    private final InputStream in;

    /** Pushed back bytes; the next byte to read is pushback[pushbackLen - 1]. */
    private byte[] pushback = new byte[64];

    private int pushbackLen;

    private long offset;

    /** Bytes read since mark(), null when no mark is set. */
    private byte[] marked;

    private int markedLen;

    private int markLimit;

    private int transferSyntax = TransferSyntax.ImplicitVRLittleEndian;

    /** true when the current transfer syntax is big endian. */
    protected boolean bigEndian;

    private final byte[] scratch = new byte[8];

    /** Single bytes are taken by bulk reads: some streams (the DICOMweb plugin's) serve no single-byte reads. */
    private final byte[] single = new byte[1];

    public PrimitiveInputStream(InputStream in) {
        this(in, 0);
    }

    public PrimitiveInputStream(InputStream in, long beginoff) {
        this.in = in;
        this.offset = beginoff;
    }

    /**
     * @return the transfer syntax constant the values are read in
     */
    public int getTransferSyntax() {
        return transferSyntax;
    }

    /**
     * Sets the transfer syntax, and with it the byte order, of the following reads.
     */
    public void setTransferSyntax(int transferSyntax) {
        this.bigEndian = TransferSyntax.isBigEndian(transferSyntax);
        this.transferSyntax = transferSyntax;
    }

    /**
     * @return the number of bytes read so far (less those pushed back), plus the begin offset
     */
    public long getOffset() {
        return offset;
    }

    // ---------------------------------------------------------------- InputStream

    @Override
    public int read() throws IOException {
        int b;
        if (pushbackLen > 0) {
            b = pushback[--pushbackLen] & 0xFF;
        } else {
            if (in.read(single, 0, 1) < 0) {
                return -1;
            }
            b = single[0] & 0xFF;
        }
        offset++;
        record(b);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = 0;
        while (pushbackLen > 0 && n < len) {
            b[off + n++] = pushback[--pushbackLen];
        }
        if (n < len) {
            int r = in.read(b, off + n, len - n);
            if (r > 0) {
                n += r;
            } else if (n == 0) {
                return -1;
            }
        }
        offset += n;
        record(b, off, n);
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (pushbackLen > 0 && skipped < n) {
            record(pushback[--pushbackLen]);
            skipped++;
        }
        if (skipped < n) {
            if (marked != null) {
                // skipped bytes must be recorded for reset, so they are read
                byte[] buf = new byte[(int) Math.min(8192, n - skipped)];
                while (skipped < n) {
                    int r = in.read(buf, 0, (int) Math.min(buf.length, n - skipped));
                    if (r <= 0) {
                        break;
                    }
                    record(buf, 0, r);
                    skipped += r;
                }
            } else {
                while (skipped < n) {
                    long s = in.skip(n - skipped);
                    if (s <= 0) {
                        if (in.read(single, 0, 1) < 0) {
                            break;
                        }
                        s = 1;
                    }
                    skipped += s;
                }
            }
        }
        offset += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return pushbackLen + in.available();
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /**
     * Marks the position; reset() returns to it as long as at most readlimit bytes were read
     * since. reset() keeps the mark, so it can be returned to again.
     */
    @Override
    public synchronized void mark(int readlimit) {
        marked = new byte[Math.max(16, readlimit)];
        markedLen = 0;
        markLimit = readlimit;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (marked == null) {
            throw new IOException("reset without a valid mark");
        }
        byte[] m = marked;
        int len = markedLen;
        marked = null;
        unread(m, 0, len);
        marked = m;
        markedLen = 0;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private void record(int b) {
        if (marked != null) {
            if (markedLen >= markLimit) {
                marked = null;
            } else {
                marked[markedLen++] = (byte) b;
            }
        }
    }

    private void record(byte[] b, int off, int len) {
        if (marked != null && len > 0) {
            if (markedLen + len > markLimit) {
                marked = null;
            } else {
                System.arraycopy(b, off, marked, markedLen, len);
                markedLen += len;
            }
        }
    }

    // ---------------------------------------------------------------- push back

    /**
     * Pushes bytes back, so they are read again next.
     */
    public void unread(byte[] b) {
        unread(b, 0, b.length);
    }

    public void unread(byte[] b, int off, int len) {
        if (pushbackLen + len > pushback.length) {
            byte[] bigger = new byte[Math.max(pushback.length * 2, pushbackLen + len)];
            System.arraycopy(pushback, 0, bigger, 0, pushbackLen);
            pushback = bigger;
        }
        for (int i = off + len - 1; i >= off; i--) {
            pushback[pushbackLen++] = b[i];
        }
        offset -= len;
        if (marked != null) {
            markedLen = Math.max(0, markedLen - len);
        }
    }

    public void unreadUInt16(int v) {
        unread(toBytes(v, 2), 0, 2);
    }

    public void unreadUInt32(int v) {
        unread(toBytes(v, 4), 0, 4);
    }

    private byte[] toBytes(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            int shift = bigEndian ? 8 * (n - 1 - i) : 8 * i;
            b[i] = (byte) (v >>> shift);
        }
        return b;
    }

    // ---------------------------------------------------------------- primitives

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = read(b, off + n, len - n);
            if (r < 0) {
                throw new EOFException("end of stream after " + n + " of " + len + " bytes at offset " + offset);
            }
            n += r;
        }
    }

    /**
     * Fills every backing array of the byte array.
     */
    public void readFully(ByteArray byteArray) throws IOException {
        for (int i = 0; i < byteArray.arrays(); i++) {
            readFully(byteArray.getArray(i));
        }
    }

    /**
     * Skips exactly n bytes.
     *
     * @throws EOFException if the stream ends first
     */
    public void skipBytes(long n) throws IOException {
        long done = 0;
        while (done < n) {
            long s = skip(n - done);
            if (s <= 0) {
                throw new EOFException("end of stream while skipping " + n + " bytes at offset " + offset);
            }
            done += s;
        }
    }

    private long readUnsigned(int n) throws IOException {
        readFully(scratch, 0, n);
        long v = 0;
        for (int i = 0; i < n; i++) {
            int idx = bigEndian ? i : n - 1 - i;
            v = (v << 8) | (scratch[idx] & 0xFF);
        }
        return v;
    }

    public int readUInt16() throws IOException {
        return (int) readUnsigned(2);
    }

    public int readSInt16() throws IOException {
        return (short) readUnsigned(2);
    }

    /**
     * @return the 32 bits as an int (values above 2^31-1 come back negative)
     */
    public int readUInt32() throws IOException {
        return (int) readUnsigned(4);
    }

    public long readUInt32AsLong() throws IOException {
        return readUnsigned(4);
    }

    public int readSInt32() throws IOException {
        return (int) readUnsigned(4);
    }

    /**
     * @return the 64 bits as a long
     */
    public long readUInt64() throws IOException {
        return readUnsigned(8);
    }

    public long readSInt64() throws IOException {
        return readUnsigned(8);
    }

    /**
     * Reads len bytes as a string of ISO 646 / Latin-1 characters.
     */
    public String readString(int len) throws IOException {
        byte[] b = new byte[len];
        readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * @return the unsigned value of the 32 bits of i
     */
    public static long unsignToLong(int i) {
        return i & 0xFFFFFFFFL;
    }
}
