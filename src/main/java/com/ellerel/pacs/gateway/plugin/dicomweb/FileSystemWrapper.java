package com.ellerel.pacs.gateway.plugin.dicomweb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.apache.commons.io.FileUtils;

/**
 * The file system operations of the plugin cache, in one place.
 */
public class FileSystemWrapper {

    public boolean fileExists(File file) {
        return file.exists();
    }

    public boolean mkdirs(File dir) {
        return dir.mkdirs();
    }

    public void createDirectories(Path dir) throws IOException {
        Files.createDirectories(dir);
    }

    public Path createTempFile(Path dir) throws IOException {
        return Files.createTempFile(dir, null, ".tmp");
    }

    public void move(Path source, Path target, CopyOption... options) throws IOException {
        Files.move(source, target, options);
    }

    public void delete(Path file) throws IOException {
        Files.delete(file);
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public void forceDelete(File file) throws IOException {
        FileUtils.forceDelete(file);
    }

    public InputStream newInputStream(Path file) throws IOException {
        return Files.newInputStream(file);
    }

    public BasicFileAttributes getBasicAttributes(Path file) throws IOException {
        return Files.readAttributes(file, BasicFileAttributes.class);
    }
}
