/*
 * Frees disk space for the preparation cache using two thresholds. When free space on the cache
 * volume falls below the low watermark, it deletes the oldest cached preparation files in batches
 * of 100 until free space reaches the high watermark. Free space comes from the disk calculator.
 * Listing files, removing them and checking whether a file is still cached all go through the
 * cache storage. checkFreeSpaceAndClean is the entry point, and the cleanup loop rereads the
 * enabled flag each batch, so switching it off stops cleaning part-way.
 */
package com.ellerel.meddream.preparation.service;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.model.CachedFileAttributes;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * Logic for finding files in cache and cleaning them up until high watermark is achieved
 */
@Slf4j
@Service
public class PreparationCacheCleaner {

    CachePreparationProperties properties;
    CacheStorage cacheStorage;
    DiskFreeSpaceCalculator freeSpaceCalculator;

    public PreparationCacheCleaner(CachePreparationProperties properties, CacheStorage cacheStorage,
        DiskFreeSpaceCalculator freeSpaceCalculator) {
        this.properties = properties;
        this.cacheStorage = cacheStorage;
        this.freeSpaceCalculator = freeSpaceCalculator;
    }

    /**
     * Check free space and if it is below the low watermark start deleting the oldest files in the cache till high watermark is reached.
     */
    public void checkFreeSpaceAndClean() {
        // Example: with a low watermark of 1000 MB and a high one of 5000 MB, 900 MB free starts
        // cleaning while 1200 MB does not. Once started, cleaning continues toward 5000 MB free.
        if (properties.isCacheFreeSpaceCleaningEnabled()) {
            Path cacheDir = properties.getCacheDir();
            log.debug("Checking for Free space to clean up at: {}", cacheDir.toAbsolutePath().getRoot());
            long freeSpaceInMegaBytes = freeSpaceCalculator.getFreeSpaceInMegaBytes(cacheDir);

            if (freeSpaceInMegaBytes < properties.getCacheFreeSpaceLowWatermarkMegabytes()) {
                log.info("Current free space {} MB is lower than specified low watermark. Attempt to clean cache.",
                    freeSpaceInMegaBytes);
                cleanOldestCacheRecordsTillHighWatermark();
            } else {
                log.info("Current free space {} MB is above low watermark. No need to clean up yet.",
                    freeSpaceInMegaBytes);
            }
        } else {
            log.debug("Free space clean up is disabled");
        }
    }

    private void cleanOldestCacheRecordsTillHighWatermark() {
        // Measured again here rather than passed in, so the loop starts from a fresh reading.
        long freeSpaceInMegaBytes = freeSpaceCalculator.getFreeSpaceInMegaBytes(properties.getCacheDir());

        log.info("Cleaning cache files to free up space till {} MB", properties.getCacheFreeSpaceHighWatermarkMegabytes());

        // The first batch is fetched before the loop, so an empty cache is reported and the loop
        // is never entered.
        Map<File, CachedFileAttributes> oldestCachedFiles = cacheStorage.getOldestPreparationFileAttributes(100);
        int filesRemoved = 0;
        int filesRemoveFailed = 0;

        if (oldestCachedFiles.isEmpty()) {
            log.debug("No cached files found. Nothing to clean.");
        }

        // Stops once the high watermark is reached, cleaning is disabled meanwhile, no cached
        // files remain, or a batch removes no file. Free space is checked only between batches, so up to 100 files may go past
        // the watermark.
        while (freeSpaceInMegaBytes < properties.getCacheFreeSpaceHighWatermarkMegabytes()
            && properties.isCacheFreeSpaceCleaningEnabled() && !oldestCachedFiles.isEmpty()) {
            int removedBefore = filesRemoved;
            // The whole batch is removed in one call. Success is then judged per file by asking
            // whether it is still cached, not by anything the call returns.
            cacheStorage.removeFromPreparationCache(oldestCachedFiles.keySet());
            for (Map.Entry<File, CachedFileAttributes> cachedEntry : oldestCachedFiles.entrySet()) {
                File cachedFile = cachedEntry.getKey();
                if (cacheStorage.isPreparationFileCached(cachedFile)) {
                    log.warn("File {} was not removed from cache.", cachedFile);
                    filesRemoveFailed++;
                } else {
                    filesRemoved++;
                    if (log.isDebugEnabled()) {
                        // Formatting is guarded so the date string is built only when debug output
                        // is on.
                        String lastModifiedDate = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                            Instant.ofEpochMilli(cachedEntry.getValue().getLastModifiedTime()));
                        log.debug("Removed from cache {}, lastModified at {}", cachedFile.getName(), lastModifiedDate);
                    }
                }
            }
            freeSpaceInMegaBytes = freeSpaceCalculator.getFreeSpaceInMegaBytes(properties.getCacheDir());
            // Ends the loop when this batch removed nothing, since refetching the oldest files
            // could return the same ones again.
            if (filesRemoved == removedBefore) {
                break;
            }
            // Refetched after removal, so the next batch holds the files that are now the oldest.
            oldestCachedFiles = cacheStorage.getOldestPreparationFileAttributes(100);
        }
        log.info("{} preparation files removed ({} failed to remove). Clean up free space to {} MB.", filesRemoved,
            filesRemoveFailed, freeSpaceInMegaBytes);
    }
}
