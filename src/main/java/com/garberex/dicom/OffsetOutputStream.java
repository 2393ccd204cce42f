package com.garberex.dicom;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that counts the bytes written through it.
 */
public class OffsetOutputStream extends FilterOutputStream {

    private long offset;

    public OffsetOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * @return the number of bytes written so far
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
}
