/*
 * Finds and creates the directories used for export work, and decides whether a file has outlived
 * its lifetime. getNextTempDir asks getRootDirectory for the root and creates a fresh subdirectory
 * under it. The root is the export temp dir when it exists, or else the general temp dir, which is
 * created if missing. isObsoleted compares a path's last-modified time plus the configured
 * lifetime with the current time.
 */
package com.ellerel.meddream.export.service;

import com.ellerel.meddream.export.configuration.ExportProperties;
import com.ellerel.meddream.export.iso.ExportException;
import com.ellerel.meddream.model.property.MedDreamProperties;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.meddream.util.PathUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DirectoryService {

    private static final Logger log = LoggerFactory.getLogger(DirectoryService.class);

    private final MedDreamProperties medDreamProperties;
    private final ExportProperties exportProperties;

    public DirectoryService(MedDreamProperties medDreamProperties, ExportProperties exportProperties) {
        this.medDreamProperties = medDreamProperties;
        this.exportProperties = exportProperties;
    }

    /**
     * Create unique temporary directory.
     *
     * @return Path to unique temporary directory.
     */
    public Path getNextTempDir(String trackedDirPrefix) {
        Path tempDir = getRootDirectory();
        // The name is a 14-digit second-precision timestamp, then an unpadded random number from 0
        // to 99999, then the prefix, for example the timestamp digits followed by "4217" and the
        // prefix.
        tempDir = tempDir.resolve(LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + CommonUtil.RANDOM.nextInt(100000) + trackedDirPrefix);
        // Failure to create the directory is reported as an ExportException rather than returning
        // a path that does not exist.
        if (!PathUtils.createDirectory(tempDir)) {
            log.error("Failed to create temp directory [{}]", tempDir);
            throw new ExportException("Failed to create temp directory");
        }
        return tempDir;
    }
    /**
     * Resolve the export root directory: the export temp dir if it exists, otherwise the general temp dir,
     * which is created when missing.
     *
     * @return path to the export root directory.
     */
    public Path getRootDirectory() {
        Path tempDir = exportProperties.getTempDir();
        // The fallback is taken only when the export temp dir is missing.
        if (!PathUtils.existPath(tempDir)) {
            tempDir = medDreamProperties.getTempDir();
        }
        if (!PathUtils.existPath(tempDir)) {
            // Any failure while creating the fallback directory is rethrown as an
            // IllegalArgumentException with the cause kept.
            try {
                Files.createDirectories(tempDir);
            } catch (Exception ex) {
                log.error("Export directory not found:{}", tempDir);
                throw new IllegalArgumentException("Export directory not found and could not be created!", ex);
            }
        }
        return tempDir;
    }

    public boolean isObsoleted(Path path) {
        boolean ret = false;
        try {
            Instant lastModificationTime = Files.getLastModifiedTime(path).toInstant();
            // With a lifetime of 60000 ms and a file modified two minutes ago, modified time plus
            // 60 s is before now, so the result is true.
            if (lastModificationTime.plusMillis(exportProperties.getFileAliveTimeInMillis()).isBefore(Instant.now())) {
                ret = true;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            ret = true;
        }
        return ret;
    }
}
