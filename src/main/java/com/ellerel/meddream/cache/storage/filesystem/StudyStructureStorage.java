/*
 * Caches a study's structure resource as a JSON file under the STRUCT suffix and reads it back.
 * storeToCache builds a study-level CacheFile and serializes the resource into a temp file from
 * the base class. It then hands that file to renameTempFileAndStoreInCache. When a
 * CacheDbEventService is present, it first records a header event and a detail event naming the
 * destination path. getFromCache deserializes the same file with the same ObjectMapper, and no
 * DICOM modification tracker is given to the base class.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.exception.storage.CacheFileRemovedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.preparation.db.model.DetailsData;
import com.ellerel.meddream.preparation.db.model.HeaderData;
import com.ellerel.meddream.preparation.db.service.CacheDbEventService;
import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@DependsOn("systemPropertiesConfiguration")
public class StudyStructureStorage extends BaseFileStorage<StudyStructureResource, StudyId> {

    private final ObjectMapper objectMapper = new ObjectMapper();
    private final CacheDbEventService cacheDbEventService;

    public StudyStructureStorage(CachePreparationProperties cacheProperties,
                                 CacheStorage cacheStorage,
                                 @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor,
                                 @Nullable CacheDbEventService cacheDbEventService) {
        // The modification tracker argument is null here. @DependsOn makes the
        // systemPropertiesConfiguration bean initialise before this one, ahead of reading the
        // APPLICATION-STARTUP-TIME system property.
        super(
                cacheProperties,
                cacheStorage,
                null,
                System.getProperty("APPLICATION-STARTUP-TIME"),
                replicateFileExecutor
        );
        this.cacheDbEventService = cacheDbEventService;
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.STRUCT);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, false);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // Presence of the STRUCT file alone decides, since the compareWithTimestampOfDicom flag is
        // not consulted; the one-argument form passing false gives the same answer as true.
        return super.isCached(cacheFile, CachedFileSuffix.STRUCT);
    }

    @Override
    public void storeToCache(StudyStructureResource studyStructureResource, StudyId studyId, String sessionId) throws Exception {
        // A study-level key holding only the study UID from the resource and the storage id from
        // studyId, with no series or instance.
        CacheFile cacheFile = new CacheFile(sessionId, studyStructureResource.getStudyInstanceUID(), studyId.getStorageId());
        File file = createTempFile(cacheFile, CachedFileSuffix.STRUCT.getString());
        try {
            // Both events go out before the file is written; the detail row carries the
            // destination path for the temp file, with its other fields left null.
            if (cacheDbEventService != null) {
                cacheDbEventService.onInsertHeaderEvent(new HeaderData(studyId.getStudyUid(),
                        studyId.getStorageId()));
                cacheDbEventService.onInsertDetailEvent(new DetailsData(
                        studyId.getStudyUid(),
                        getDestFile(file).getAbsolutePath(),
                        null, null, null, null, null, null, null, null,
                        studyId.getStorageId()));
            }
            doSave(studyStructureResource, file);
            renameTempFileAndStoreInCache(file);
        } catch (Exception e) {
            PathUtils.deletePath(file.toPath());
            throw e;
        }

    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.STRUCT;
    }

    void doSave(StudyStructureResource studyStructureResource, File file) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            objectMapper.writeValue(outputStream, studyStructureResource);
        }
    }

    /**
     * Throws CacheFileRemovedException when the STRUCT file is absent instead of returning null.
     */
    public StudyStructureResource getFromCache(final CacheFile cacheFile) throws IOException {
        File file = getCacheFile(cacheFile, CachedFileSuffix.STRUCT);
        if (file.exists()) {
            try (InputStream inputStream = new FileInputStream(file)) {
                return objectMapper.readValue(inputStream, StudyStructureResource.class);
            }
        }
        throw new CacheFileRemovedException(file);
    }
}
