package com.ellerel.meddream.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Consumer;

public class IOUtils {

    private IOUtils() {
        // Do not instantiate.
    }

    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
            // ignore
        }
    }

    /**
     * Use: consume some bytes from a stream. Read the stream in chunks of a certain size from an offset, up to a byte count, and for each chunk inline do
     * something.
     */
    public static void consumeStreamPartially(Consumer<byte[]> consumer, InputStream inputStream, long copyFrom, long bytesToCopy, int partSize) throws IOException {
        if (copyFrom > 0) {
            // skipFully fails with EOFException if the stream is shorter than copyFrom.
            org.apache.commons.io.IOUtils.skipFully(inputStream, copyFrom);
        }

        byte[] buffer = new byte[partSize];
        int read;
        int bytesToRead = buffer.length;

        // A bytesToCopy of zero or less reads to the end of the stream. For example, 10 bytes with
        // partSize 4 arrive as chunks of at most 4, 4 and 2.
        if ((bytesToCopy > 0) && (bytesToCopy < buffer.length)) {
            bytesToRead = (int) bytesToCopy;
        }

        long totalRead = 0;
        while (bytesToRead > 0 && -1 != (read = inputStream.read(buffer, 0, bytesToRead))) {
            // Each chunk is a copy, because the buffer is reused on the next read.
            consumer.accept(Arrays.copyOf(buffer, read));

            totalRead += read;
            if (bytesToCopy > 0) {
                bytesToRead = (int) Math.min(bytesToCopy - totalRead, buffer.length);
            }
        }
    }
}
