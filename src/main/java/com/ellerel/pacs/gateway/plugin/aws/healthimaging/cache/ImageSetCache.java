/*
 * Keeps per-study files on local disk under a configured directory: an image set summary, study
 * counters and one metadata file per image set, each at cacheDir/studyUid/name. A blank or
 * unusable directory setting leaves the cache disabled, after which lookups and store return null
 * and the other store methods do nothing, so callers must treat null as "not cached". Lookups
 * return a path only when the file exists, and writes create the study directory first and wrap
 * failures in CacheException. Every path goes through resolveInCache, which rejects any that
 * normalize to a location outside the cache root.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.cache;

import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.CacheException;

import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches Image Set metadata on disk.
 */
public class ImageSetCache {

    private static final Logger LOG = LoggerFactory.getLogger(ImageSetCache.class);
    static final String IMAGE_SET_SUMMARY_FILE = "image_sets_summary";
    static final String STUDY_COUNTERS_FILE = "study_counters";
    private static final String IMAGE_SET_FILE_PREFIX = "image_set_";

    /**
     * Null means the cache is disabled; it is set only in the constructor and every public method
     * checks it first.
     */
    private Path cacheDir;

    public ImageSetCache(PluginConfiguration config) {
        if (config.getCacheDirectory() == null || config.getCacheDirectory().isBlank()) {
            LOG.warn("Cache directory is not configured for plugin: {}. Image set cache disabled.", config.getId());
            cacheDir = null;
            return;
        }

        try {
            String cacheDirStr = config.getCacheDirectory();
            // A "file:" value is parsed as a URI; a malformed or non-absolute URI lands in the
            // catch below and disables the cache.
            if (cacheDirStr.startsWith("file:")) { // allows specifying it through URI, like "file://C:\aws-cache"
                cacheDir = Paths.get(new URI(cacheDirStr));
            } else {
                cacheDir = Paths.get(cacheDirStr);
            }
            // Succeeds if the directory already exists; fails if the path exists as a regular
            // file.
            Files.createDirectories(cacheDir);
        } catch (Exception e) {
            // If the failure happened while parsing, cacheDir is still null here and the log shows
            // null.
            LOG.error("Failed to create cache directory {} for plugin: {}. Image set cache disabled.", cacheDir, config.getId(), e);
            cacheDir = null;
        }
    }

    public Path getCachedSummaryFile(String studyUid) {
        if (cacheDir == null) {
            return null;
        }

        Path cachedFile = resolveInCache(studyUid, IMAGE_SET_SUMMARY_FILE);
        // Returns null rather than a path to a missing file, so a non-null result can be read
        // directly.
        return Files.exists(cachedFile) ? cachedFile : null;
    }

    public Path getCachedFile(String studyUid, String imageSetId) {
        if (cacheDir == null) {
            return null;
        }

        Path cachedFile = resolveInCache(studyUid, getImageSetCacheFileName(imageSetId));
        return Files.exists(cachedFile) ? cachedFile : null;
    }

    public Path getCachedStudyCountersFile(String studyUid) {
        if (cacheDir == null) {
            return null;
        }

        Path cachedFile = resolveInCache(studyUid, STUDY_COUNTERS_FILE);
        return Files.exists(cachedFile) ? cachedFile : null;
    }

    public void storeSummary(String studyUid, String imageSetsSummaries) {
        if (cacheDir == null) {
            return;
        }

        Path file = null;
        try {
            Path dir = resolveInCache(studyUid);
            file = resolveInCache(studyUid, IMAGE_SET_SUMMARY_FILE);

            Files.createDirectories(dir);
            // Writes UTF-8 text and overwrites any earlier summary for the study.
            Files.writeString(file, imageSetsSummaries);

        } catch (Exception e) {
            // The log line omits the exception; the cause travels in the CacheException.
            LOG.error("Failed to store image set summary to cache. Study UID: {}. Path: {}.", studyUid, file);
            throw new CacheException("Failed to store image set summary to cache.", e);
        }
    }

    public void storeStudyCounters(String studyUid, String studyCounters) {
        if (cacheDir == null) {
            return;
        }

        Path file = null;
        try {
            Path dir = resolveInCache(studyUid);
            file = resolveInCache(studyUid, STUDY_COUNTERS_FILE);

            Files.createDirectories(dir);
            Files.writeString(file, studyCounters);

        } catch (Exception e) {
            LOG.error("Failed to store study counters to cache. Study UID: {}. Path: {}.", studyUid, file);
            throw new CacheException("Failed to store study counters to cache.", e);
        }
    }

    public Path store(String studyUid, String imageSetId, InputStream is) {
        if (cacheDir == null) {
            return null;
        }

        Path file = null;
        try {
            Path dir = resolveInCache(studyUid);
            // The temporary file sits beside the final one in the study directory, e.g.
            // image_set_abc.tmp next to image_set_abc.
            Path tempFile = resolveInCache(studyUid, getImageSetCacheFileName(imageSetId) + ".tmp");
            file = resolveInCache(studyUid, getImageSetCacheFileName(imageSetId));

            // write to a temporary file first so that a partial download never replaces the cached file
            Files.createDirectories(dir);
            // REPLACE_EXISTING overwrites a temporary file left behind by an earlier failed copy;
            // the input stream is read to its end but not closed, so the caller still owns it.
            Files.copy(is, tempFile, StandardCopyOption.REPLACE_EXISTING);
            // Only a completed copy reaches this move, which then replaces any existing cached
            // file.
            Files.move(tempFile, file, StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (Exception e) {
            LOG.error("Failed to store image set metadata to cache. Study UID: {}. Image Set Id: {}. Path: {}.", studyUid, imageSetId, file);
            throw new CacheException("Failed to store image set metadata to cache.", e);
        }
    }

    private String getImageSetCacheFileName(String imageSetId) {
        // For example, image set id "abc" becomes "image_set_abc".
        return IMAGE_SET_FILE_PREFIX + imageSetId;
    }

    /**
     * Requires cacheDir to be non-null, which every caller checks. A study UID such as "../x"
     * normalizes outside the root and throws IllegalArgumentException; the store methods rethrow
     * it as CacheException, while the lookup methods let it propagate.
     */
    private Path resolveInCache(String first, String... more) {
        String[] parts = new String[more.length + 1];
        parts[0] = first;
        System.arraycopy(more, 0, parts, 1, more.length);
        Path path = Paths.get(cacheDir.toString(), parts);
        Path base = cacheDir.toAbsolutePath().normalize();
        if (!path.toAbsolutePath().normalize().startsWith(base)) {
            throw new IllegalArgumentException("Path is outside of the cache directory: " + path);
        }
        return path;
    }
}
