/*
 * Caches per-study statistics, the number of series and the number of instances, as a small text
 * file with the STRUCT_STAT suffix. storeToCache writes the two counts through doSave into a
 * temporary file and moves it into the cache; if either step fails, it deletes the temporary file
 * and rethrows. No DICOM modification tracker is passed, and isCached only checks that the file is
 * cached, never its age.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.StudyStructureStatisticsResource;
import com.ellerel.meddream.util.PathUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
@Slf4j
public class StudyStructureStatisticsStorage extends BaseFileStorage<StudyStructureStatisticsResource, StudyId> {

    public StudyStructureStatisticsStorage(CachePreparationProperties cacheProperties,
                                           CacheStorage cacheStorage,
                                           @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
        // Passes null for the modification tracker, because these statistics are not compared
        // against DICOM file timestamps.
        super(cacheProperties, cacheStorage, null, System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.STRUCT_STAT);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, false);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // The timestamp flag is ignored, so a cached statistics file never counts as obsolete
        // here.
        return super.isCached(cacheFile, CachedFileSuffix.STRUCT_STAT);
    }

    @Override
    public void storeToCache(StudyStructureStatisticsResource studyStructureStatistics, StudyId studyId, String sessionId) throws Exception {
        CacheFile cacheFile = new CacheFile(sessionId,
                studyId.getStudyUid(),
                studyId.getStorageId());
        // The temporary file carries the STRUCT_STAT suffix, which matches the name getCacheFile
        // looks up.
        File file = createTempFile(cacheFile, CachedFileSuffix.STRUCT_STAT.getString());

        try {
            doSave(studyStructureStatistics, file);
            renameTempFileAndStoreInCache(file);
        } catch (Exception ex) {
            PathUtils.deletePath(file.toPath());
            throw ex;
        }
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.STRUCT_STAT;
    }

    void doSave(StudyStructureStatisticsResource studyStructureStatistics, File file) throws IOException {
        // The file holds the two counts separated by a comma with no newline, so 3 series and 120
        // instances are written as 3,120.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            bw.write(studyStructureStatistics.numberOfStudyRelatedSeries().toString());
            bw.write(',');
            bw.write(studyStructureStatistics.numberOfStudyRelatedInstances().toString());
        }
    }
}
