package com.ellerel.pacs.gateway.plugin.dcm4chee2.util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File helpers. Failures are logged and never thrown to the caller.
 */
public final class PathUtils {

    private static final Logger LOG = LoggerFactory.getLogger(PathUtils.class);

    private PathUtils() {
    }

    public static boolean pathExist(final Path filePath) {
        return filePath != null && !filePath.toString().isEmpty() && filePath.toFile().exists();
    }

    /**
     * A failure is only logged, so the directory may still be missing afterwards.
     */
    public static void createDirectories(final Path directoryPath) {
        if (!pathExist(directoryPath)) {
            try {
                Files.createDirectories(directoryPath);
            } catch (final IOException e) {
                LOG.error("Failed to create directories:{}", directoryPath, e);
            }
        }
    }

    /**
     * Copies the regular files under source to the same relative places under destination.
     */
    public static void copyDirectories(final Path source, final Path destination) {
        if (!pathExist(source)) {
            return;
        }
        createDirectories(destination);
        try (Stream<Path> stream = Files.walk(source)) {
            stream.filter(Files::isRegularFile).forEach(file -> {
                Path target = destination.resolve(source.relativize(file));
                createDirectories(target.getParent());
                try {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                } catch (final IOException e) {
                    LOG.error("Failed to copy file:{} -> {}", file, target, e);
                }
            });
        } catch (final Exception e) {
            LOG.error("Failed to copy directory:{} -> {}", source, destination, e);
        }
    }

    /**
     * Deletes the directory with everything in it; true when it existed.
     */
    public static boolean deleteDirectories(final Path directoryPath) {
        if (!pathExist(directoryPath)) {
            return false;
        }
        try (Stream<Path> stream = Files.walk(directoryPath)) {
            stream.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (final Exception e) {
            LOG.error("Failed to delete directory with files:{}", directoryPath, e);
        }
        return true;
    }

    /**
     * The whole file as text, or null when it is missing or unreadable.
     */
    public static String getPathContent(final Path filePath) {
        if (!pathExist(filePath)) {
            return null;
        }
        try {
            return Files.readString(filePath, StandardCharsets.UTF_8);
        } catch (final Exception e) {
            LOG.error("Failed to read file:{}", filePath, e);
            return null;
        }
    }

    public static boolean setPathContent(final Path filePath, final String content) {
        try {
            Files.writeString(filePath, content, StandardCharsets.UTF_8);
            return true;
        } catch (final Exception e) {
            LOG.error("Failed to write file:{}", filePath, e);
            return false;
        }
    }

    /**
     * An empty value gives null. A "file:///" URI is turned into its path; anything else is taken
     * as a plain path. The result is absolute.
     */
    public static Path getDirectory(final String directory) {
        if (DataUtil.isEmpty(directory)) {
            return null;
        }
        Path path = null;
        if (directory.startsWith("file:///")) {
            try {
                path = Paths.get(new URI(directory));
            } catch (final Exception e) {
                LOG.error("Failed to form path for {}", directory, e);
            }
        }
        if (path == null) {
            path = Paths.get(directory);
        }
        return path.toAbsolutePath();
    }
}
