package com.ellerel.pacs.gateway.plugin.dcm4chee5.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PathUtils {
    private static final Logger LOG = LoggerFactory.getLogger(PathUtils.class);

    private PathUtils() {
    }

    public static boolean pathExist(final Path filePath) {
        // A null or empty path counts as missing; the short-circuit keeps toFile from being called
        // on null.
        return !(null == filePath || filePath.toString().isEmpty()) && filePath.toFile().exists();
    }

    public static boolean isEmptyDirectory(final Path path) {
        if (pathExist(path)) {
            try (final DirectoryStream<Path> directory = Files.newDirectoryStream(path)) {
                // A path that is a regular file makes newDirectoryStream throw, which is caught
                // below, so the result is false.
                return !directory.iterator().hasNext();
            } catch (final Exception e) {
                LOG.trace("Failed to check if directory not empty", e);
            }
        }
        // False also covers a missing path or an error, so false does not prove the directory has
        // entries.
        return false;
    }

    public static void createDirectories(final Path directoryPath) {
        if (!pathExist(directoryPath)) {
            try {
                // Missing parent directories are created too; a failure is only logged, so callers
                // must not assume the directory exists.
                Files.createDirectories(directoryPath);
            } catch (IOException e) {
                LOG.error("Filed to create directories:{}", directoryPath, e);
            }
        }
    }

    public static void copyDirectories(final Path source, final Path destination) {
        if (!pathExist(source)) {
            return;
        }
        createDirectories(destination);

        try (final Stream<Path> stream = Files.walk(source)) {
            // Only regular files are copied, so empty subdirectories of the source are not
            // recreated.
            stream.filter(Files::isRegularFile)
                .forEach(filePathSource -> {
                    // The relative tail comes from cutting the source string off the front, e.g.
                    // source /a/src and file /a/src/x/y.txt give /x/y.txt, then
                    // destination/x/y.txt.
                    final Path filePathDestination =
                        Paths.get(destination.toString(), filePathSource.toString().substring(source.toString().length()));
                    // Parents are created per file because directory entries were filtered out of
                    // the walk.
                    createDirectories(filePathDestination.getParent());
                    try {
                        // Existing files are overwritten, and one failed copy does not stop the
                        // rest.
                        Files.copy(filePathSource, filePathDestination, StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        LOG.error("Filed to copy file:{} -> {}", filePathSource, filePathDestination, e);
                    }
                });

        } catch (final Exception e) {
            LOG.error("Failed delete directory with files:{}", destination, e);
        }
    }

    public static int deleteDirectories(final Path directoryPath) {
        if (pathExist(directoryPath)) {
            try (final Stream<Path> stream = Files.walk(directoryPath)) {
                // Reverse ordering puts each child path before its parent, so files are removed
                // before their directories; results of File::delete are ignored.
                stream.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);

            } catch (final Exception e) {
                LOG.error("Failed delete directory with files:{}", directoryPath, e);
            }

            // Returns 1 whenever the path existed, even if some deletions failed.
            return 1;
        }
        return 0;
    }

    /**
     * Resolve an absolute path from a plain path or a file:/// URI.
     *
     * @param cacheDirectory directory as path or file:/// URI
     * @return absolute path, or null when cacheDirectory is empty
     */
    public static Path getDirectory(final String cacheDirectory) {
        Path directory = null;

        if (CommonUtil.isEmpty(cacheDirectory)) {
            return directory;
        }

        if (cacheDirectory.startsWith("file:///")) {
            try {
                // If the URI cannot be parsed, directory stays null and the string is retried
                // below as a plain path.
                directory = Paths.get(new URI(cacheDirectory)).toAbsolutePath();
            } catch (final Exception e) {
                LOG.error("Failed to form path for {}", cacheDirectory, e);
            }
        }

        if (directory == null) {
            // A relative path is resolved against the process working directory.
            directory = Paths.get(cacheDirectory).toAbsolutePath();
        }

        return directory;
    }

    /**
     * Read Path content from disk file.
     *
     * @param filePath path to disk file
     * @return trimmed file content, or an empty string when missing or unreadable
     */
    public static String getPathContent(final Path filePath) {
        String result;
        if (pathExist(filePath)) {
            try {
                // The whole file is read into memory and surrounding whitespace is trimmed.
                result = new String(Files.readAllBytes(filePath), StandardCharsets.UTF_8).trim();
            } catch (final Exception e) {
                LOG.error("Failed to read data:{}", filePath, e);
                return "";
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace("Read content:'{}' from file:{}", result, filePath);
            }
            return result;
        }

        LOG.trace("Missing file:{}", filePath);
        return "";
    }

    /**
     * Set disk file content.
     *
     * @param filePath path to disk file
     * @param data     content to write as UTF-8
     * @return true if the content was written
     */
    public static boolean setPathContent(final Path filePath, final String data) {
        if (null != data) {
            try {
                // SYNC makes the write reach storage before returning, and TRUNCATE_EXISTING drops
                // any longer old content.
                final OpenOption[] myOptions =
                    new OpenOption[] { StandardOpenOption.WRITE, StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.SYNC };
                Files.write(filePath, data.getBytes(StandardCharsets.UTF_8), myOptions);
                return true;
            } catch (final Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
        // Null data returns false without touching the file.
        return false;
    }
}
