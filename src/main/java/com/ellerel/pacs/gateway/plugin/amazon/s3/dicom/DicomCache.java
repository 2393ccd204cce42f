package com.ellerel.pacs.gateway.plugin.amazon.s3.dicom;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local copies of DICOM files, one file "&lt;imageUid&gt;.dcm" per instance in the folder
 * "&lt;studyUid&gt;/&lt;seriesUid&gt;" under the cache directory (the layout that EventApiImpl
 * clears).
 */
public class DicomCache {
    private static final Logger LOG = LoggerFactory.getLogger(DicomCache.class);

    private final String directory;

    public DicomCache(String directory) {
        this.directory = directory;
    }

    public Path getPath(String studyUid, String seriesUid, String imageUid) {
        return Paths.get(directory, studyUid, seriesUid, imageUid + ".dcm");
    }

    public boolean exists(String studyUid, String seriesUid, String imageUid) {
        return Files.isRegularFile(getPath(studyUid, seriesUid, imageUid));
    }

    /**
     * Moves a downloaded file into its place, replacing an older copy of the same instance.
     */
    public void add(Path file, String studyUid, String seriesUid, String imageUid) throws IOException {
        Path target = getPath(studyUid, seriesUid, imageUid);
        Files.createDirectories(target.getParent());
        Files.move(file, target, StandardCopyOption.REPLACE_EXISTING);
        LOG.debug("Cached DICOM file: {}", target);
    }
}
