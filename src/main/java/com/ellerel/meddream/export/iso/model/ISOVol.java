package com.ellerel.meddream.export.iso.model;

import java.nio.file.Path;

/**
 * One built volume: its label (1, 2, ...) and the archive file. Kept as JSON in the task message.
 */
public class ISOVol {
    private String id;
    private Path filePath;

    public ISOVol() {
    }

    public ISOVol(String id, Path filePath) {
        this.id = id;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Path getFilePath() {
        return filePath;
    }

    public void setFilePath(Path filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "ISOVol{id='" + id + "', filePath=" + filePath + '}';
    }
}
