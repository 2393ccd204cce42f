package com.ellerel.pacs.gateway.plugin.dicomweb;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A binary cache writer for cached WADO files saved in format "%study-uid%/%series-uid%/%image-uid%.dcm"
 */
public class DicomCacheWriter extends CacheWriter {

    /**
     * Both stay null until withSeriesAndImageUids is called, and getTargetPath needs them, so set
     * them first.
     */
    private String seriesUid;
    private String imageUid;

    public DicomCacheWriter(FileSystemWrapper filesystem, Cache cache, Path cacheDir, Instant startTime, String storageId, String studyUid) {
        super(filesystem, cache, cacheDir, startTime, storageId, studyUid);
    }

    public DicomCacheWriter withSeriesAndImageUids(String seriesUid, String imageUid) {
        this.seriesUid = seriesUid;
        this.imageUid = imageUid;

        return this;
    }

    @Override
    public Path getTargetPath() {
        return this.cacheDir.resolve(this.studyUid).resolve(this.seriesUid).resolve(this.imageUid + ".dcm");
    }

    @Override
    public String getTargetRefForLogs()
    {
        return super.getTargetRefForLogs() + /* target-specific */ ", seriesUid=" + this.seriesUid + ", imageUid=" + this.imageUid;
    }

    @Override
    public boolean isContentBinary() {
        return true;
    }

    @Override
    public String getTargetFormat() {
        return "DICOM";
    }
}
