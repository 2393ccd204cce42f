/*
 * Exposes at most length bytes of a base stream, starting offset bytes in. The skip happens on the
 * first call to read(byte[], int, int), which read(byte[]) also uses. Single-byte read() throws an
 * IOException, and bytes past the range stay unread in the base stream.
 */
package com.ellerel.toolkit.jdt.detector;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a range of the given base stream; data located after the range is
 * left in the base stream.
 */
public class RangeInputStream extends InputStream {
    
    InputStream stream;
    private long offset;
    private int totalLength;

    public RangeInputStream(final InputStream base, long offset, int length) {
        stream = base;
        this.offset = offset;
        totalLength = length;
    }

    @Override
    public int read() throws IOException {
        throw new IOException("Method not supported");
    }

    @Override
    public int read(final byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }
    
    @Override
    public int read(final byte[] buf, int ofs, int len) throws IOException {
        // skip may return 0 before end of stream, so one byte is read to tell end of stream from a
        // stalled skip; this loop finishes before any range bytes are returned.
        while (offset > 0) {
            long skipped = stream.skip(offset);
            if (skipped == 0) {
                if (stream.read() == -1) {  // eof before the range
                    return -1;
                }
                skipped = 1;
            }
            offset -= skipped;
        }
        if (totalLength < 1) {  // eof
            return -1;
        }
        // Never asks for more than the rest of the range: with 10 bytes left and a 64-byte
        // request, at most 10 bytes are read.
        final int amount = stream.read(buf, ofs, Math.min(totalLength, len));
        totalLength -= amount;
        return amount;
    }
    
}
