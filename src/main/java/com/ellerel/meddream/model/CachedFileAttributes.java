/*
 * Snapshot of a file's name, absolute path and last-modified time, taken when the object is
 * constructed; only the time can be changed afterwards.
 */
package com.ellerel.meddream.model;

import java.io.File;
import java.nio.file.Path;

public class CachedFileAttributes {

    String fileName;
    long lastModifiedTime;
    Path absolutePath;

    public CachedFileAttributes() {
    }

    /**
     * File.lastModified returns 0 for a missing or unreadable file, so such a file gives time 0
     * rather than an error.
     */
    public CachedFileAttributes(File file) {
        this.lastModifiedTime = file.lastModified();
        this.fileName = file.getName();
        this.absolutePath = file.getAbsoluteFile().toPath();
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public Path getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Leaves out the absolute path.
     */
    @Override
    public String toString() {
        return "CachedFileAttributes{" +
                "fileName='" + fileName + '\'' +
                ", lastModifiedTime=" + lastModifiedTime +
                '}';
    }
}
