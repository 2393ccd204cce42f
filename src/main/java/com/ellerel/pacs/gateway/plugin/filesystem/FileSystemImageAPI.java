/*
 * Serves a DICOM image's content, path or file attributes by its study, series and image UIDs.
 * Each call validates the UIDs, then polls the shared FilePathByUidCache until the path is cached
 * and the file exists and is readable, or the configured timeout passes. A path still missing
 * after the wait, a read failure and an interruption all become a PluginException.
 */
package com.ellerel.pacs.gateway.plugin.filesystem;

import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.dicom.ImageAPI;
import com.ellerel.pacs.gateway.plugin.filesystem.util.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSystemImageAPI implements ImageAPI {

    private static final Logger LOG = LoggerFactory.getLogger(FileSystemImageAPI.class);

    protected final PluginConfiguration configuration;

    public FileSystemImageAPI(PluginConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public InputStream getImageInputStream(String studyId, String seriesId, String imageId, ExtraParameters ignored) {
        // Rejects any bad UID before the wait, so a malformed request fails at once instead of
        // polling until the timeout.
        validateUids(studyId, seriesId, imageId);
        var composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);
        Path image = requireNotNull(waitForCacheAndGetPath(composedImageUid), composedImageUid);
        try {
            return Files.newInputStream(image);
        } catch (IOException e) {
            LOG.error("Failed to read DICOM file content for {}", composedImageUid);
            throw new PluginException("Failed to read DICOM file content", e);
        }
    }

    @Override
    public Path getImagePath(String studyId, String seriesId, String imageId, ExtraParameters ignored) {
        validateUids(studyId, seriesId, imageId);
        var composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);
        return requireNotNull(waitForCacheAndGetPath(composedImageUid), composedImageUid);
    }

    @Override
    public BasicFileAttributes getImageAttributes(String studyId, String seriesId, String imageId, ExtraParameters ignored) {
        validateUids(studyId, seriesId, imageId);
        var composedImageUid = new ComposedImageUid(studyId, seriesId, imageId);
        Path imagePath = requireNotNull(waitForCacheAndGetPath(composedImageUid), composedImageUid);
        try {
            return Files.readAttributes(imagePath, BasicFileAttributes.class);
        } catch (IOException e) {
            LOG.error("Failed to read DICOM file attributes for {}", composedImageUid);
            throw new PluginException("Failed to read DICOM file attributes", e);
        }
    }

    private static void validateUids(String studyUid, String seriesUid, String imageUid) {
        if (CommonUtil.isBadUid(studyUid) || CommonUtil.isBadUid(seriesUid) || CommonUtil.isBadUid(imageUid)) {
            LOG.error("Invalid UID in studyUID:{}, seriesUID:{}, instanceUID:{}", studyUid, seriesUid, imageUid);
            throw new PluginException("Invalid UID");
        }
    }

    /**
     * Turns the null from a timed-out wait into a PluginException, so none of the three public
     * methods returns null.
     */
    private Path requireNotNull(Path imagePath, ComposedImageUid uidsForLog) {
        if (imagePath == null) {
            LOG.error("The DICOM file has not been parsed yet for {}", uidsForLog);
            throw new PluginException("The DICOM file has not been parsed yet");
        }
        return imagePath;
    }

    /**
     * Returns the path only when all three checks pass; otherwise it records why in lastReason,
     * which the final log reports. The lookup runs before each sleep and the deadline is checked
     * after it, so at least one lookup and one sleep happen even if the deadline has already
     * passed. Example: a retry delay of 100 ms and a deadline 250 ms away give lookups at about 0,
     * 100 and 200 ms, then the check at 300 ms ends the loop.
     */
    private Path waitForCacheAndGetPath(ComposedImageUid composedImageUid) {
        String lastReason;
        try {
            long finish = CommonUtil.getEndTime(configuration.getTimeout());
            while (true) {
                // The cache is read again on each pass, so a path that another thread puts in
                // during the wait is picked up by the next lookup.
                Path expectedFile = FilePathByUidCache.getInstance().getIfPresent(composedImageUid);
                if (expectedFile == null) {
                    lastReason = "(path not in cache)";
                } else if (!expectedFile.toFile().exists()) {
                    lastReason = "(missing file " + expectedFile + ")";
                } else if (!Files.isReadable(expectedFile)) {
                    lastReason = "(unreadable file " + expectedFile + ")";
                } else {
                    return expectedFile;
                }
                Thread.sleep(configuration.getRetryDelay());
                if (finish <= System.currentTimeMillis()) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            LOG.error("Interrupted to get file: {}, config: {}", composedImageUid, configuration);
            // Restores the interrupt flag before throwing, so callers further up the stack can
            // still see the interruption.
            Thread.currentThread().interrupt();
            throw new PluginException("Interrupted to get file", e);
        }
        LOG.error("Gave up waiting for DICOM file {} for {} with configuration: {}",
                lastReason, composedImageUid, configuration);
        return null;
    }

}
