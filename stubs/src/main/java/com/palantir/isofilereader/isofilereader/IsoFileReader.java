package com.palantir.isofilereader.isofilereader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for com.palantir.isofilereader's IsoFileReader (library not served by any registry):
 * reads the directory tree of the primary volume of an ISO 9660 image and the contents of its
 * files. The second constructor argument (the caller passes "0,1,0") does not change what is read.
 */
public class IsoFileReader implements AutoCloseable {

    private static final int SECTOR = 2048;

    private final RandomAccessFile image;
    private int blockSize = SECTOR;

    public IsoFileReader(File isoFile, String settings) throws IOException {
        this.image = new RandomAccessFile(isoFile, "r");
    }

    /**
     * The entries of the root directory, each directory with its children.
     */
    public IsoFileEntry[] getAllFiles() throws IOException {
        for (long sector = 16; (sector + 1) * SECTOR <= image.length(); sector++) {
            byte[] descriptor = read(sector * SECTOR, SECTOR);
            if (!"CD001".equals(new String(descriptor, 1, 5, StandardCharsets.US_ASCII))) {
                break;
            }
            int type = descriptor[0] & 0xFF;
            if (type == 1) {
                blockSize = u16(descriptor, 128);
                IsoFileEntry root = record(descriptor, 156, "");
                return readDirectory(root, new HashSet<>()).toArray(new IsoFileEntry[0]);
            }
            if (type == 255) {
                break;
            }
        }
        throw new IOException("No ISO 9660 primary volume descriptor found");
    }

    /**
     * The given entries and all entries below them, parents before their children.
     */
    public List<IsoFileEntry> convertTreeFilesToFlatList(IsoFileEntry[] files) {
        List<IsoFileEntry> flat = new ArrayList<>();
        for (IsoFileEntry file : files) {
            flat.add(file);
            flat.addAll(convertTreeFilesToFlatList(file.getChildren().toArray(new IsoFileEntry[0])));
        }
        return flat;
    }

    public InputStream getFileStream(IsoFileEntry file) throws IOException {
        return new ByteArrayInputStream(read(file.getExtent() * blockSize, (int) file.getSize()));
    }

    @Override
    public void close() throws IOException {
        image.close();
    }

    private List<IsoFileEntry> readDirectory(IsoFileEntry dir, Set<Long> visited) throws IOException {
        List<IsoFileEntry> entries = new ArrayList<>();
        if (!visited.add(dir.getExtent())) {
            return entries;
        }
        byte[] data = read(dir.getExtent() * blockSize, (int) dir.getSize());
        int pos = 0;
        while (pos < data.length) {
            int len = data[pos] & 0xFF;
            if (len == 0) {
                // records do not cross a sector: go on at the next one
                pos = (pos / SECTOR + 1) * SECTOR;
                continue;
            }
            int nameLength = data[pos + 32] & 0xFF;
            boolean selfOrParent = nameLength == 1 && (data[pos + 33] == 0 || data[pos + 33] == 1);
            if (!selfOrParent) {
                IsoFileEntry entry = record(data, pos, dir.getPath());
                if (entry.isDirectory()) {
                    entry.getChildren().addAll(readDirectory(entry, visited));
                }
                entries.add(entry);
            }
            pos += len;
        }
        return entries;
    }

    private static IsoFileEntry record(byte[] b, int pos, String parentPath) {
        long extent = u32(b, pos + 2);
        long size = u32(b, pos + 10);
        boolean directory = (b[pos + 25] & 0x02) != 0;
        String name = new String(b, pos + 33, b[pos + 32] & 0xFF, StandardCharsets.US_ASCII);
        int version = name.indexOf(';');
        if (version >= 0) {
            name = name.substring(0, version);
        }
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        String path = parentPath.isEmpty() && (name.equals("\0") || name.isEmpty()) ? "" : parentPath + "/" + name;
        return new IsoFileEntry(path, extent, size, directory);
    }

    private byte[] read(long offset, int length) throws IOException {
        byte[] b = new byte[length];
        image.seek(offset);
        image.readFully(b);
        return b;
    }

    private static int u16(byte[] b, int pos) {
        return (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
    }

    private static long u32(byte[] b, int pos) {
        return (b[pos] & 0xFFL) | (b[pos + 1] & 0xFFL) << 8 | (b[pos + 2] & 0xFFL) << 16 | (b[pos + 3] & 0xFFL) << 24;
    }
}
