/*
 * Downloads one cached object through a temporary file and publishes it under a path that a
 * subclass supplies. The flow is isCached, then createTemporaryFile in cacheDir,
 * downloadIntoTemporaryFile, and finally moveToTarget. The downloadedFile field links the last two
 * steps, so a move without a completed download throws IllegalStateException. Subclasses decide
 * the target path, whether the response is binary, and the format name used in error messages.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.ellerel.pacs.gateway.plugin.dicomweb.network.Request;
import com.ellerel.pacs.gateway.plugin.dicomweb.utils.LoggingInputStream;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** File downloading logic shared by cache writers. */
public abstract class CacheWriter {

    private static final Logger LOG = LoggerFactory.getLogger(CacheWriter.class);

    private final FileSystemWrapper filesystem;
    private final Cache cache;
    protected final Path cacheDir;
    private final Instant startTime;
    private final String storageId;
    protected final String studyUid;
    /**
     * Set only by a successful downloadIntoTemporaryFile and cleared after a successful move.
     */
    private Path downloadedFile;

    protected CacheWriter(FileSystemWrapper filesystem, Cache cache, Path cacheDir, Instant startTime,
                          String storageId, String studyUid) {
        this.filesystem = filesystem;
        this.cache = cache;
        this.cacheDir = cacheDir;
        this.startTime = startTime;
        this.storageId = storageId;
        this.studyUid = studyUid;
        this.downloadedFile = null;
    }

    /**
     * True when the target already exists; Cache.logAgeIfExists also logs the file's age relative
     * to startTime.
     */
    public boolean isCached() {
        Path targetPath = getTargetPath();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Expecting cached file {} for {}", targetPath, getTargetRefForLogs());
        }
        if (cache.logAgeIfExists(targetPath, startTime)) {
            return true;
        }
        LOG.debug("Not cached: {}", targetPath);
        return false;
    }

    public Path createTemporaryFile() {
        try {
            // The temporary file is created inside cacheDir, because an ATOMIC_MOVE generally
            // needs source and target on the same filesystem.
            return filesystem.createTempFile(cacheDir);
        } catch (IOException e) {
            if (LOG.isErrorEnabled()) {
                LOG.error("Failed to create a temporary file for {}", getTargetRefForLogs(), e);
            }
            throw new DicomWebPluginException("Failed to create a temporary file");
        }
    }

    public void downloadIntoTemporaryFile(Request request, Path tmpPath) {
        // Both the response stream and the file stream are closed by try-with-resources before
        // downloadedFile is recorded.
        try (LoggingInputStream lis = request.getSuccessResponseInputStream(isContentBinary())) {
            lis.setReferenceDetails(startTime, getTargetRefForLogs(), "into file " + tmpPath);
            try (OutputStream out = Files.newOutputStream(tmpPath)) {
                IOUtils.copy(lis, out);
            }
        } catch (UserFriendlyException e) {
            cache.removeFile(tmpPath);
            throw e;
        } catch (Exception e) {
            LOG.error("Failed to cache file {} for {} in {} ms",
                    tmpPath,
                    getTargetRefForLogs(),
                    Duration.between(startTime, Instant.now()).toMillis(),
                    e);
            cache.removeFile(tmpPath);
            throw new DicomWebPluginException("Failed to cache a " + getTargetFormat() + " file");
        }
        downloadedFile = tmpPath;
    }

    public void moveToTarget() {
        if (downloadedFile == null) {
            throw new IllegalStateException("downloadIntoTemporaryFile didn't complete");
        }
        Path targetPath = getTargetPath();
        // The parent directory is created first, since the move does not create missing
        // directories.
        cache.createDirectory(targetPath.getParent());
        try {
            // ATOMIC_MOVE means the target path never shows a partially written file; on failure
            // the temporary file is deleted before rethrowing.
            filesystem.move(downloadedFile, targetPath, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Renamed {} to {}", downloadedFile, targetPath);
            }
        } catch (IOException e) {
            LOG.error("Failed to rename file {} for {}", downloadedFile, getTargetRefForLogs(), e);
            cache.removeFile(downloadedFile);
            throw new DicomWebPluginException("Failed to rename a temporary file");
        }
        // Clearing the field makes a second moveToTarget without a new download throw.
        downloadedFile = null;
    }

    public String getTargetRefForLogs() {
        return "storageId=" + storageId + ", studyUid=" + studyUid;
    }

    public abstract Path getTargetPath();

    /**
     * Passed on to getSuccessResponseInputStream when the response is opened.
     */
    public abstract boolean isContentBinary();

    /**
     * Used only to name the format in the download failure message.
     */
    public abstract String getTargetFormat();
}
