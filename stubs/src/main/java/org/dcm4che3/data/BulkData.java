package org.dcm4che3.data;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Paths;

/**
 * Stand-in for dcm4che3's org.dcm4che3.data.BulkData (library not served by any registry): a
 * value left in its file, named by the file's URI, the offset and the length of the value.
 */
public class BulkData {

    private final String uri;
    private final long offset;
    private final int length;
    private final boolean bigEndian;

    public BulkData(String uri, long offset, int length, boolean bigEndian) {
        this.uri = uri;
        this.offset = offset;
        this.length = length;
        this.bigEndian = bigEndian;
    }

    public boolean bigEndian() {
        return bigEndian;
    }

    /**
     * Reads the value from the file, as it is stored there.
     */
    public byte[] toBytes() {
        byte[] b = new byte[length];
        try (RandomAccessFile raf = new RandomAccessFile(Paths.get(URI.create(uri)).toFile(), "r")) {
            raf.seek(offset);
            raf.readFully(b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b;
    }
}
