package com.ellerel.meddream.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PathUtils {
    private static final Logger LOG = LoggerFactory.getLogger(PathUtils.class);

    private PathUtils() {
    }

    /**
     * Returns filename without path if result path filename is empty returns empty string
     *
     * @param filePath file path
     * @return filename from path
     */
    public static String getFileName(Path filePath) {
        // A root path such as "/" has no file name, so it also gives "".
        Path name = null;

        if (!isEmpty(filePath)) {
            name = filePath.getFileName();
        }
        if (name == null) {
            return "";
        }
        return name.toString();
    }

    /**
     * Check path existence on file system
     *
     * @param filePath path
     * @return true if path exist otherwise return false
     */
    public static boolean existPath(Path filePath) {
        if (!isEmpty(filePath)) {
            // toFile() works only for default-filesystem paths.
            return filePath.toFile().exists();
        }
        return false;
    }

    /**
     * Check directory existence on file system
     *
     * @param filePath path
     * @return true if directory exist otherwise return false
     */
    public static boolean directoryPathExist(Path filePath) {
        if (existPath(filePath)) {
            return filePath.toFile().isDirectory();
        }
        return false;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Path filePath) {
        // An empty path string counts as empty, like null.
        return filePath == null || filePath.toString().isEmpty();
    }

    public static long getFreeSpace(Path directoryPath) {
        if (directoryPathExist(directoryPath)) {
            try {
                // Reports unallocated space; 0 is also returned for a missing directory or a
                // failed query.
                return Files.getFileStore(directoryPath).getUnallocatedSpace();
            } catch (IOException e) {
                LOG.error("Failed to get free space {}", directoryPath, e);
            }
        }
        return 0;
    }

    /**
     * Delete path form file system
     *
     * @param filePath path
     * @return true if path is removed, if path is directory it must be empty<br />
     * otherwise false
     */
    public static boolean deletePath(Path filePath) {
        boolean ret = false;
        if (filePath != null) {
            try {
                // A non-empty directory makes deleteIfExists throw, which gives false. A path that
                // never existed gives true.
                Files.deleteIfExists(filePath);
                ret = !existPath(filePath);
            } catch (Exception e) {
                LOG.error("Failed to delete {}", filePath, e);
            }
        }
        return ret;
    }

    /**
     * Create directory, if directory exists nothing change
     *
     * @param directoryPath directory path
     * @return true if directory exists or successfully created, otherwise false
     */
    public static boolean createDirectory(Path directoryPath) {
        if (isEmpty(directoryPath)) {
            return false;
        }

        boolean result = true;
        if (!existPath(directoryPath)) {
            try {
                // Creates only the last level, so the parent must exist. Any existing entry at the
                // path, even a regular file, is reported as true by the check above.
                result = existPath(Files.createDirectory(directoryPath));
            } catch (Exception e) {
                LOG.error("Failed to create directory {}", directoryPath, e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Recursively create the directory named by this path, including
     * any necessary but nonexistent parent directories
     *
     * @param directoryPath directory path
     * @return true if directory exists or successfully created, otherwise false
     */
    public static boolean createDirectories(Path directoryPath) {
        if (isEmpty(directoryPath)) {
            return false;
        }

        boolean result = true;
        if (!existPath(directoryPath)) {
            try {
                // An existing regular file at the path is also reported as true, because only
                // existence is checked above.
                result = existPath(Files.createDirectories(directoryPath));
            } catch (Exception e) {
                LOG.error("Failed to create directories {}", directoryPath, e);
                result = false;
            }
        }
        return result;
    }

    /**
     * Get file size from {@link FileChannel}
     *
     * @param filePath path
     * @return if file channel can be open and successfully read size returns file size <br />
     * otherwise 0
     */
    public static long getFileSizeFromFileChannel(Path filePath) {
        if (existPath(filePath)) {
            try (FileChannel ch = FileChannel.open(filePath)) {
                long size = ch.size();
                LOG.debug("Read file size from FileChannel: {}, size: {}", filePath, size);
                return size;
            } catch (Exception e) {
                LOG.error("Failed to read FileChannel file size: {}", filePath, e);
            }
        }
        return 0;
    }

    /**
     * Get file size from {@link InputStream}
     *
     * @param filePath file path
     * @return if input stream can be open and successfully read size returns file size <br />
     * otherwise 0
     */
    public static long getFileSizeFromInputStream(Path filePath) {
        if (existPath(filePath)) {
            try (InputStream in = Files.newInputStream(filePath)) {
                long size = in.transferTo(OutputStream.nullOutputStream());
                LOG.debug("Read file size from InputStream: {}, size: {}", filePath, size);
                return size;
            } catch (Exception e) {
                LOG.error("Failed to read InputStream file size: {}", filePath, e);
            }
        }
        return 0;
    }

    /**
     * Get file size of file or files in directory
     *
     * @param filePath file or directory path
     * @return if works with file returns passed file size <br />
     * if works with directory returns sum size of all files and directories in this tree <br />
     * otherwise 0
     */
    public static long getFileSize(Path filePath) {
        if (existPath(filePath)) {
            try {
                if (Files.isDirectory(filePath)) {
                    // The commons-io directory total is a BigInteger; longValue() keeps its low 64
                    // bits.
                    return org.apache.commons.io.FileUtils.sizeOfDirectoryAsBigInteger(filePath.toFile()).longValue();
                } else {
                    long size = Files.size(filePath);
                    // A zero size is checked again by opening a channel and then by reading the
                    // whole stream. A file that really is empty goes through all three reads and
                    // returns 0.
                    if (size == 0) {
                        size = getFileSizeFromFileChannel(filePath);
                    }
                    if (size == 0) {
                        size = getFileSizeFromInputStream(filePath);
                    }
                    return size;
                }
            } catch (Exception e) {
                LOG.error("Failed to get file size {}", filePath, e);
            }
        }
        return 0;
    }

    /**
     * Check if directory is empty
     *
     * @param directoryPath path
     * @return true if directory is empty or does not exist<br />
     * otherwise false
     */
    public static boolean isDirEmpty(Path directoryPath) {
        boolean ret = true;
        if (existPath(directoryPath)) {
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryPath)) {
                // Only the first entry is fetched. A missing directory, or a listing error, leaves
                // the result true.
                ret = !dirStream.iterator().hasNext();
            } catch (IOException e) {
                LOG.error("Failed to test directory {}", directoryPath, e);
            }
        }
        return ret;
    }

    /**
     * The pattern is a glob for direct children only, and an entry is removed only when strictly
     * older than the limit, e.g. 3600 sec is 3,600,000 ms. withFiles is unboxed, so it must not be
     * null. The result is true even when single deletions fail; it is false only for a missing
     * root or a failed listing.
     */
    public static boolean deleteDirectories(Path directoryRootPath, String pattern, long modifiedTimeOlderThanSec, Boolean withFiles) {
        boolean ret = false;
        if (!directoryPathExist(directoryRootPath)) {
            return ret;
        }

        final long duration = TimeUnit.SECONDS.toMillis(modifiedTimeOlderThanSec);
        final long currentTime = System.currentTimeMillis();

        try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(directoryRootPath, pattern)) {

            for (Path item : dirStream) {
                try {
                    if (currentTime - Files.getLastModifiedTime(item).toMillis() > duration) {
                        deleteDirectory(item, withFiles);
                    }
                } catch (IOException e) {
                    LOG.error("Failed to read modified time {}", item, e);
                }
            }

            ret = true;
        } catch (IOException e) {
            LOG.error("Failed to clean {}", directoryRootPath, e);
        }

        return ret;
    }

    public static boolean matchName(String name, String[] patterns) {
        if (!name.isEmpty()) {
            for (int i = 0; i < patterns.length; i++) {
                // Trims the caller's array in place. Blank patterns are skipped, an empty name
                // never matches, and matching ignores case.
                patterns[i] = patterns[i].trim();
                if (!patterns[i].isEmpty()) {
                    if (FilenameUtils.wildcardMatch(name, patterns[i], IOCase.INSENSITIVE)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void deleteDirectoryFiles(Path directoryRootPath,
                                            String pattern, long olderThanSec, boolean matchAnyDepth) {
        long startTimestampMs = System.currentTimeMillis();
        // Cutoff in epoch ms, e.g. olderThanSec 60 gives now minus 60,000. The formatted timestamp
        // is used only for the log, in the system default zone.
        long minUnixTimeMs = startTimestampMs - TimeUnit.SECONDS.toMillis(olderThanSec);
        String minFileTimestampStr = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(
                LocalDateTime.ofInstant(
                        Instant.ofEpochMilli(minUnixTimeMs),
                        ZoneId.systemDefault()));

        String atAnyDepth = matchAnyDepth ? " at any depth" : "";
        LOG.debug("Start cleaning directory {}: for names '{}'{}, older than {}",
                directoryRootPath, pattern, atAnyDepth, minFileTimestampStr);

        DirTreeRemover remover = new DirTreeRemover();

        remover.deleteTree(directoryRootPath, pattern, minUnixTimeMs, matchAnyDepth);

        // Whole seconds, truncated, e.g. 1,999 ms logs as 1.
        long duration = (System.currentTimeMillis() - startTimestampMs) / 1000;

        LOG.debug("End cleaning directory {} in {} sec: {} name matched, {} removed, {} errors",
                directoryRootPath, duration,
                remover.getNumFoundObjects(),
                remover.getNumDeletedObjects(),
                remover.getNumFailures());
    }

    /**
     * Delete directory from file system
     *
     * @param directoryPath directory path to files
     * @param withFiles     is true then recursively delete files
     * @return true if directory successfully removed
     */
    public static boolean deleteDirectory(Path directoryPath, boolean withFiles) {
        boolean ret = false;

        if (existPath(directoryPath)) {
            try {
                // forceDelete removes the whole tree. Without withFiles only an empty directory is
                // removed, and a non-empty one returns false without logging.
                if (withFiles) {
                    org.apache.commons.io.FileUtils.forceDelete(directoryPath.toFile());
                    ret = true;
                } else if (isDirEmpty(directoryPath)) {
                    Files.delete(directoryPath);
                    ret = true;
                }
            } catch (IOException e) {
                LOG.error("Failed to delete directory {}", directoryPath, e);
            }
        }
        return ret;
    }

    /**
     * The cache root of a cached file: its absolute path with the trailing key path removed. For key
     * "a/b.dcm" and file "/cache/a/b.dcm", the root is "/cache/".
     */
    public static String cacheRoot(String absolutePath, String key) {
        String keyPath = Paths.get(key).toString();
        return absolutePath.endsWith(keyPath)
                ? absolutePath.substring(0, absolutePath.length() - keyPath.length())
                : absolutePath.replace(keyPath, "");
    }

    /**
     * @param notDeletableRootDir path to root directory which never must remove by this methods and all his parent directories not will be deleted
     * @param pathToFile          path to file what will be deleted
     */
    public static void deleteFileFromCacheWithParentDir(Path notDeletableRootDir, Path pathToFile) {
        try {
            Files.deleteIfExists(pathToFile);
            Path parent = pathToFile.getParent();
            // Deletes upward until notDeletableRootDir. equals compares path text, so both paths
            // must be in the same form. The first non-empty parent throws
            // DirectoryNotEmptyException, which ends the walk and is expected, hence only trace.
            while (parent != null && !parent.equals(notDeletableRootDir)) {
                Files.deleteIfExists(parent);
                parent = parent.getParent();
            }
        } catch (DirectoryNotEmptyException e) {
            LOG.trace("Not empty directory", e);
        } catch (IOException e) {
            LOG.error("Failed to delete file: {}", pathToFile, e);
        }
    }

    public static boolean copyDirectory1ContentToDirectory2(Path directory1, Path directory2) {
        boolean ret = false;

        // Only the last level of directory2 is created, so its parent must exist. Content is
        // merged into an existing directory2.
        if (directoryPathExist(directory1) && createDirectory(directory2)) {
            try {
                org.apache.commons.io.FileUtils.copyDirectory(directory1.toFile(), directory2.toFile());
                ret = true;
            } catch (IOException e) {
                LOG.error("Failed copy content {} to {}", directory1, directory2, e);
            }
        }
        return ret;
    }

    /**
     * Copy file to destination path
     *
     * @param sourcePath      source file path
     * @param destinationPath destination file path
     * @return true if successfully copied to the destination path
     */
    public static boolean copyPath(Path sourcePath, Path destinationPath) {
        boolean ret = false;
        if (existPath(sourcePath) && !isEmpty(destinationPath)) {
            try {
                // An existing destination file is overwritten.
                org.apache.commons.io.FileUtils.copyFile(sourcePath.toFile(), destinationPath.toFile());
                ret = true;
            } catch (IOException e) {
                LOG.error("Failed to copy: {} to: {}", sourcePath, destinationPath, e);
            }
        }
        return ret;
    }

    public static Path getPath(String path) throws URISyntaxException {

        if (path.startsWith("file://")) {

            URI uri = new URI(path);

            String uriPath = "";
            if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
                uriPath = File.pathSeparator + uri.getScheme() + ":";
            }

            uriPath += uri.getPath();

            return Paths.get(new URI("file", null, null, -1, uriPath, null, null));
        } else {

            return Paths.get(path);
        }
    }

    /**
     * Set file content
     *
     * @param filePath target file
     * @param data     file content
     * @return true if successfully created
     */
    public static boolean putContent(Path filePath, String data) {
        return putContent(filePath, data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Set file content
     *
     * @param filePath target file
     * @param data     file content
     * @return true if successfully created
     */
    public static boolean putContent(Path filePath, byte[] data) {
        // Any existing file is removed first. The parent directory must exist. The result checks
        // only existence, not content.
        deletePath(filePath);
        try {
            Files.write(filePath, data);
            return existPath(filePath);
        } catch (IOException e) {
            LOG.error("Failed to save file content to {}", filePath);
        }
        return false;
    }

    public static String getPathExt(Path filePath) {
        if (!isEmpty(filePath)) {
            String path = getFileName(filePath);
            int dotIndex = path.lastIndexOf('.');
            // getFileName() already strips separators on the default filesystem, so separatorIndex
            // is normally -1. For example "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and a
            // name without a dot gives "".
            int separatorIndex = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
            if (dotIndex > separatorIndex)
                return path.substring(dotIndex + 1);
        }
        return "";
    }

    public static boolean pathContains(String filePath, String rootDir) {
        // This is a plain substring test, not a prefix test: "/x/data/y" contains "/data".
        return StringUtils.isNotEmpty(rootDir) && StringUtils.isNotEmpty(filePath) && filePath.contains(rootDir);
    }

    public static boolean pathContains(Path filePath, Path rootDir) {
        if (rootDir != null && filePath != null) {
            return pathContains(filePath.toAbsolutePath().toString(), rootDir.toAbsolutePath().toString());
        }
        return false;
    }

    public static List<Path> findFileInDir(Path directoryPath, Predicate<Path> acceptFile) {
        List<Path> items = new ArrayList<Path>();
        if (existPath(directoryPath) && Files.isDirectory(directoryPath)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(directoryPath)) {
                // Only direct children are tested. A listing error is logged, and the paths
                // collected so far are returned.
                stream.forEach(path -> {
                    if (acceptFile.test(path)) {
                        items.add(path);
                    }
                });
            } catch (Exception e) {
                LOG.error("Failed to find file in {}", directoryPath, e);
            }
        }
        return items;
    }

}
