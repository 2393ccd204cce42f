package com.garberex.tool;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copy helpers.
 */
public final class IOUtil {

    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * How the bytes are swapped while copying: not at all, or per 2, 4 or 8 byte unit.
     */
    public enum SWAP_MODE {
        NONE(1), WORD(2), LONGWORD(4), VERYLONGWORD(8);

        private final int unit;

        SWAP_MODE(int unit) {
            this.unit = unit;
        }

        public int getUnit() {
            return unit;
        }
    }

    private IOUtil() {
    }

    /**
     * Copies everything from in to out.
     *
     * @return the number of bytes copied
     */
    public static long transferTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Skips offset bytes of in, then copies length bytes to out, swapping the byte order of each
     * unit of the swap mode.
     *
     * @return the number of bytes copied
     * @throws EOFException when in ends before offset + length bytes
     */
    public static long transferTo(InputStream in, long offset, long length, OutputStream out, SWAP_MODE swapMode)
            throws IOException {
        long toSkip = offset;
        while (toSkip > 0) {
            long skipped = in.skip(toSkip);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    throw new EOFException("end of stream while skipping to offset " + offset);
                }
                skipped = 1;
            }
            toSkip -= skipped;
        }
        int unit = swapMode == null ? 1 : swapMode.getUnit();
        // buffer size is a multiple of every unit, so units never straddle two buffers
        byte[] buffer = new byte[BUFFER_SIZE];
        long remaining = length;
        long total = 0;
        while (remaining > 0) {
            int want = (int) Math.min(buffer.length, remaining);
            int filled = 0;
            while (filled < want) {
                int n = in.read(buffer, filled, want - filled);
                if (n == -1) {
                    throw new EOFException("end of stream after " + (total + filled) + " of " + length + " bytes");
                }
                filled += n;
            }
            if (unit > 1) {
                for (int i = 0; i + unit <= filled; i += unit) {
                    for (int a = i, b = i + unit - 1; a < b; a++, b--) {
                        byte t = buffer[a];
                        buffer[a] = buffer[b];
                        buffer[b] = t;
                    }
                }
            }
            out.write(buffer, 0, filled);
            total += filled;
            remaining -= filled;
        }
        return total;
    }
}
