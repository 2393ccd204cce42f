package com.ellerel.pacs.gateway.plugin.aws.healthimaging.http.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Counts the bytes read from a response stream and turns a failed read into an IOException that
 * tells after how many bytes the transfer broke. With trackUnexpectedEofByteWise, reads go one byte
 * at a time so that the count is exact up to the failing byte.
 */
public class InputStreamExceptionFilter extends FilterInputStream {
    private static final Logger LOG = LoggerFactory.getLogger(InputStreamExceptionFilter.class);

    private final boolean trackUnexpectedEofByteWise;
    private long numBytesRead;

    public InputStreamExceptionFilter(InputStream source, boolean trackUnexpectedEofByteWise) {
        super(source);
        this.trackUnexpectedEofByteWise = trackUnexpectedEofByteWise;
    }

    @Override
    public int read() throws IOException {
        try {
            int value = super.read();
            if (value >= 0) {
                numBytesRead++;
            }
            return value;
        } catch (IOException e) {
            throw failure(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (trackUnexpectedEofByteWise && length > 0) {
            int value = read();
            if (value < 0) {
                return -1;
            }
            buffer[offset] = (byte) value;
            return 1;
        }
        try {
            int numRead = super.read(buffer, offset, length);
            if (numRead > 0) {
                numBytesRead += numRead;
            }
            return numRead;
        } catch (IOException e) {
            throw failure(e);
        }
    }

    private IOException failure(IOException e) {
        LOG.warn("Reading the response failed after {} byte(s)", numBytesRead, e);
        return new IOException("Response stream failed after " + numBytesRead + " byte(s): " + e.getMessage(), e);
    }
}
