package com.ellerel.pacs.gateway.plugin.storagepeak.utils;

import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

/**
 * Attributes of an instance whose file is not (yet) at hand: only the time is known, and it stands
 * for the creation, modification and access time alike.
 */
public class PluginBasicFileAttributes implements BasicFileAttributes {

    private final FileTime time;

    public PluginBasicFileAttributes(FileTime time) {
        this.time = time;
    }

    @Override
    public FileTime lastModifiedTime() {
        return time;
    }

    @Override
    public FileTime lastAccessTime() {
        return time;
    }

    @Override
    public FileTime creationTime() {
        return time;
    }

    @Override
    public boolean isRegularFile() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isSymbolicLink() {
        return false;
    }

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public Object fileKey() {
        return null;
    }
}
