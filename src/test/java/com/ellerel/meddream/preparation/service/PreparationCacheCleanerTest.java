package com.ellerel.meddream.preparation.service;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.model.CachedFileAttributes;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The scheduled cache cleaning: it starts only below the low watermark and removes batches of the oldest prepared
 * files until the high watermark is reached.
 */
class PreparationCacheCleanerTest {

    /** Cleaning on, from below 1000 MB free until 5000 MB. */
    static CachePreparationProperties watermarks() {
        CachePreparationProperties properties = new CachePreparationProperties();
        properties.setCacheDir(Path.of("cache"));
        properties.setCacheFreeSpaceCleaningEnabled(true);
        properties.setCacheFreeSpaceLowWatermarkMegabytes(1000);
        properties.setCacheFreeSpaceHighWatermarkMegabytes(5000);
        return properties;
    }

    @Test
    void theOldestFilesAreRemovedFromBelowTheLowUntilTheHighWatermark() {
        CachePreparationProperties properties = watermarks();
        CacheStorage storage = mock(CacheStorage.class);
        DiskFreeSpaceCalculator disk = mock(DiskFreeSpaceCalculator.class);
        Map<File, CachedFileAttributes> first = Map.of(new File("a"), new CachedFileAttributes());
        Map<File, CachedFileAttributes> second = Map.of(new File("b"), new CachedFileAttributes());
        Map<File, CachedFileAttributes> third = Map.of(new File("c"), new CachedFileAttributes());
        when(storage.getOldestPreparationFileAttributes(100)).thenReturn(first, second, third);
        when(disk.getFreeSpaceInMegaBytes(any())).thenReturn(1000L, 999L, 999L, 3000L, 5000L);
        PreparationCacheCleaner cleaner = new PreparationCacheCleaner(properties, storage, disk);

        cleaner.checkFreeSpaceAndClean();
        verify(storage, never()).getOldestPreparationFileAttributes(100);

        cleaner.checkFreeSpaceAndClean();
        verify(storage).removeFromPreparationCache(first.keySet());
        verify(storage).removeFromPreparationCache(second.keySet());
        verify(storage, never()).removeFromPreparationCache(third.keySet());
    }

    @Test
    void filesThatCannotBeRemovedEndTheCleaning() {
        CachePreparationProperties properties = watermarks();
        CacheStorage storage = mock(CacheStorage.class);
        DiskFreeSpaceCalculator disk = mock(DiskFreeSpaceCalculator.class);
        Map<File, CachedFileAttributes> locked = Map.of(new File("a"), new CachedFileAttributes());
        when(storage.getOldestPreparationFileAttributes(100)).thenReturn(locked);
        when(storage.isPreparationFileCached(any())).thenReturn(true);
        when(disk.getFreeSpaceInMegaBytes(any())).thenReturn(999L);

        assertTimeoutPreemptively(Duration.ofSeconds(10), new PreparationCacheCleaner(properties, storage, disk)::checkFreeSpaceAndClean);
        verify(storage).removeFromPreparationCache(locked.keySet());
    }
}
