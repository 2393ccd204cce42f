package com.ellerel.meddream.export.iso.model;

import java.nio.file.Path;

/**
 * A study's staged report directory and its size in bytes (0 when the volume size is unlimited).
 */
public class ReportData {
    private final Path filePath;
    private final long size;

    public ReportData(Path filePath, long size) {
        this.filePath = filePath;
        this.size = size;
    }

    public Path getFilePath() {
        return filePath;
    }

    public long getSize() {
        return size;
    }
}
