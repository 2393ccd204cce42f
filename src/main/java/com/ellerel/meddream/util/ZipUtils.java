/*
 * Packs a directory tree into a zip and unpacks a zip into a directory. zip walks the source
 * recursively and stores each regular file uncompressed under its path relative to the source,
 * calling the optional TerminationCheck before each file. On any failure, zip deletes the partial
 * archive and throws MedDreamException. unzip extracts entries below the target directory,
 * skipping any that would land outside it; on failure it deletes the whole target directory and
 * only logs.
 */
package com.ellerel.meddream.util;

import com.ellerel.meddream.exception.MedDreamException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief Utility class. Helper functions wrappers.
 */
public class ZipUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ZipUtils.class);

    public static void zip(Path sourceDirPath, Path destinationPath) {
        zip(sourceDirPath, destinationPath, null);
    }

    public static void zip(Path sourceDirPath, Path zipFilePath, TerminationCheck terminate) {

        Path outputPath;
        try {
            // createFile fails if zipFilePath already exists, so the destination must be a new
            // path.
            outputPath = Files.createFile(zipFilePath);
        } catch (Exception e) {
            LOG.error("Failed to create zip temp file :{}", zipFilePath, e);
            throw new MedDreamException("Failed to make zip");
        }

        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(outputPath))) {
            try (Stream<Path> paths = Files.walk(sourceDirPath)) {
                // An exception from addZipEntry, including one thrown by checkTerminate, leaves
                // forEach. The streams are closed before the catch runs, and the catch then
                // deletes the partial archive.
                paths.filter(filePath -> Files.isRegularFile(filePath))
                        .forEach(path -> addZipEntry(sourceDirPath, path, zos, terminate));
            }
        } catch (Exception e) {
            LOG.error("Failed to compress to zip from:{} to:{}", sourceDirPath, zipFilePath, e);
            PathUtils.deletePath(outputPath);
            throw new MedDreamException("Failed to make zip");
        }
    }

    private static void addZipEntry(Path sourceDirPath, Path path, ZipOutputStream zos, TerminationCheck terminate) {

        if (!PathUtils.existPath(path)) {
            LOG.error("Skip invalid file: {}, exists: false", path);
            return;
        }

        // This check runs only for files that exist, so skipped paths never trigger it.
        if (terminate != null) {
            terminate.checkTerminate();
        }
        // For example, source /data and file /data/a/b.dcm give the entry name "a/b.dcm";
        // backslash separators are turned into '/'.
        String name = sourceDirPath.relativize(path).normalize().toString().replace("\\", "/");

        long size = PathUtils.getFileSize(path);

        // Files whose size is zero or less are logged and left out of the archive rather than
        // stored as empty entries.
        if (size > 0) {
            try {
                final ZipEntry entry = new ZipEntry(name);
                // A STORED entry needs its size, compressed size and CRC-32 set before
                // putNextEntry. With no compression, the compressed size equals the file size.
                entry.setCompressedSize(size);
                entry.setSize(size);
                entry.setCrc(org.apache.commons.io.FileUtils.checksumCRC32(path.toFile()));
                entry.setMethod(ZipEntry.STORED);

                zos.putNextEntry(entry);

                Files.copy(path, zos);

                zos.closeEntry();
            } catch (Exception e) {
                LOG.error("Failed to compress file: {}, size: {}", path, size, e);
                throw new MedDreamException("Failed to compress file.");
            }
        } else {
            LOG.error("Try to compress invalid file: {}, size: {}, isReadable: {}, exists: {}, isDirectory: {}",
                    path, size, Files.isReadable(path), Files.exists(path), Files.isDirectory(path));
        }
    }

    public static void unzip(Path fileZip, Path tempDirectory) {

        try {
            Files.createDirectories(tempDirectory);
        } catch (Exception e) {
            LOG.error("Failed to create unzip temp directory:{}", tempDirectory, e);
            throw new MedDreamException("Failed to unzip");
        }

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(fileZip.toFile()))) {
            ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                // An entry such as "../x" normalizes to a path outside tempDirectory and fails the
                // startsWith check, so it is skipped.
                Path newFile = tempDirectory.resolve(zipEntry.getName()).toAbsolutePath().normalize();
                // entries resolving outside the target directory are skipped
                if (newFile.startsWith(tempDirectory.toAbsolutePath().normalize())) {
                    if (zipEntry.isDirectory()) {
                        PathUtils.createDirectory(newFile);
                        // A directory entry only creates the directory and moves on to the next
                        // entry.
                        zipEntry = zis.getNextEntry();
                        continue;
                    }
                    Path parent = newFile.getParent();
                    if (parent != null && !PathUtils.existPath(parent)) {
                        Files.createDirectories(parent);
                    }
                    unzipItem(zis, newFile);
                }
                zipEntry = zis.getNextEntry();
            }
            zis.closeEntry();
        } catch (Exception | OutOfMemoryError e) {
            LOG.error("Failed to unzip {}->{}", fileZip, tempDirectory, e);
            PathUtils.deleteDirectory(tempDirectory, true);
        }
    }

    private static void unzipItem(ZipInputStream zis, Path newFile) throws IOException {

        byte[] buffer = new byte[1024];
        try (FileOutputStream fos = new FileOutputStream(newFile.toFile())) {
            int len;
            // read returns -1 at the end of the current entry, which ends the loop.
            while ((len = zis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        }
    }

    /**
     * checkTerminate returns nothing, so an implementation stops zipping by throwing an exception;
     * zip then deletes the partial archive.
     */
    public interface TerminationCheck {

        /**
         * Called before each file is added to the archive, to check whether processing should stop.
         */
        void checkTerminate();
    }
}
