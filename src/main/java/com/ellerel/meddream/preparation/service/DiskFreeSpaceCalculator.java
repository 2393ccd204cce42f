package com.ellerel.meddream.preparation.service;

import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DiskFreeSpaceCalculator {

    /**
     * Measures the free space of the volume holding cacheDir, or its nearest existing ancestor.
     * Integer division truncates, so 1,572,864 bytes gives 1 MB.
     */
    public long getFreeSpaceInMegaBytes(Path cacheDir) {

        long start = System.currentTimeMillis();
        Path root = cacheDir.toAbsolutePath();
        while (root.getParent() != null && !root.toFile().exists()) {
            root = root.getParent();
        }
        long mb = 1024 * 1024;
        long freeSpaceInMb = root.toFile().getFreeSpace() / mb;

        if (log.isDebugEnabled()) {
            log.debug("Free space {} MB at: {} calculated in: {} ms.", freeSpaceInMb, root,
                (System.currentTimeMillis() - start));
        }
        return freeSpaceInMb;
    }
}
