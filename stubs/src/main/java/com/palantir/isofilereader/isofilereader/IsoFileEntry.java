package com.palantir.isofilereader.isofilereader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the file entries of com.palantir.isofilereader (library not served by any
 * registry): one file or directory of an ISO 9660 image, with its path inside the image.
 */
public class IsoFileEntry {

    private final String path;
    private final long extent;
    private final long size;
    private final boolean directory;
    private final List<IsoFileEntry> children = new ArrayList<>();

    IsoFileEntry(String path, long extent, long size, boolean directory) {
        this.path = path;
        this.extent = extent;
        this.size = size;
        this.directory = directory;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * The path inside the image, starting with the separator, e.g. "/DICOM/IM1".
     */
    public String getFullFileName(char separator) {
        return path.replace('/', separator);
    }

    String getPath() {
        return path;
    }

    long getExtent() {
        return extent;
    }

    long getSize() {
        return size;
    }

    List<IsoFileEntry> getChildren() {
        return children;
    }
}
