/*
 * Names the file where one page of cached study metadata goes, and marks its content as JSON text
 * rather than binary. The page index defaults to 0 until withPageIndex sets it, and that call
 * returns the same writer so it can be chained.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import java.nio.file.Path;
import java.time.Instant;

/**
 * Cache writer for study meta-data
 */
public class StudyMetaCacheWriter extends CacheWriter {
    private int page;

    public StudyMetaCacheWriter(FileSystemWrapper filesystem, Cache cache, Path cacheDir, Instant startTime, String storageId, String studyUid) {
        super(filesystem, cache, cacheDir, startTime, storageId, studyUid);
    }

    public StudyMetaCacheWriter withPageIndex(int resultsPageIndex) {
        this.page = resultsPageIndex;
        return this;
    }

    @Override
    public Path getTargetPath() {
        // For example, page 2 resolves to cacheDir/studyUid/page2.study, which matches the page0
        // to page(n-1) names that StudyMetaCacheManager checks and deletes.
        return cacheDir.resolve(studyUid).resolve("page"+page+".study");
    }

    @Override
    public boolean isContentBinary() {
        return false;
    }

    @Override
    public String getTargetFormat() {
        return "JSON";
    }
}
