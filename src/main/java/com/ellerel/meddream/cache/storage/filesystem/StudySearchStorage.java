/*
 * Caches study search results as JSON, one file per query, at a hashed path built from four filter
 * values of the query. No DICOM modification tracker is given, so isCached only checks that the
 * file exists. storeToCache creates a temporary file beside the target. When a CacheDbEventService
 * is present, it records header and detail events for the target path. It then writes the results
 * and moves the file into the cache, and on any failure it deletes the temporary file and
 * rethrows.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.preparation.db.model.DetailsData;
import com.ellerel.meddream.preparation.db.model.HeaderData;
import com.ellerel.meddream.preparation.db.service.CacheDbEventService;
import com.ellerel.meddream.util.HashedPath;
import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class StudySearchStorage extends BaseFileStorage<Collection<StudyResponse>, CacheFile.StudySearchFilter> {

    private final CacheDbEventService cacheDbEventService;
    /**
     * Default Jackson configuration; it serialises the whole result collection as one JSON value.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    public StudySearchStorage(CachePreparationProperties cacheProperties,
                              CacheStorage cacheStorage,
                              @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor,
                              @Nullable CacheDbEventService cacheDbEventService) {
        super(cacheProperties, cacheStorage, null, System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
        this.cacheDbEventService = cacheDbEventService;
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        // The partition is an optional subdirectory configured under the SEARCH suffix key;
        // without it, the hashed path sits directly under the storage id directory.
        String partition = cachePreparationProperties.getPartitions().get(CachedFileSuffix.SEARCH.getString());
        Path path = getPreparationCacheDir(cacheFile).resolve(cacheFile.getStorageId());
        if (partition != null) {
            path = path.resolve(partition);
        }
        // The hashed query path is used as a directory, and the file inside it is named with the
        // SEARCH suffix string, giving cache directory, storage id, optional partition, hashed
        // path, and then that file.
        File parentDir = path.resolve(makeFileName(cacheFile.getStudySearchFilter().getQuery())).toFile();
        return new File(parentDir, CachedFileSuffix.SEARCH.getString());
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, false);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // The timestamp flag is ignored, because search results are not tied to a DICOM file.
        File file = getCacheFile(cacheFile);
        return isFileCached(file);
    }

    @Override
    public void storeToCache(Collection<StudyResponse> result, CacheFile.StudySearchFilter searchFilter, String sessionId) throws Exception {
        File tempFile = null;

        try {
            CacheFile cacheFile = new CacheFile(sessionId,
                    searchFilter);
            // The temporary file sits in the same hashed directory, named with _tmp before the
            // SEARCH suffix. That directory may not exist yet, which is why it is created first.
            tempFile = new File(getCacheFile(cacheFile).getParent(), "_tmp" + CachedFileSuffix.SEARCH.getString());
            Files.createDirectories(tempFile.getParentFile().toPath());

            createTempFile(tempFile);
            if (cacheDbEventService != null) {
                // The key is the same hashed path that names the directory. The events are sent
                // before the results are written, so the detail record already points at the
                // destination path, and an exception thrown by the events still deletes the
                // temporary file.
                final String key = makeFileName(searchFilter.getQuery()).toString();
                File destFile = getDestFile(tempFile);
                cacheDbEventService.onInsertHeaderEvent(new HeaderData(key, "none"));
                cacheDbEventService.onInsertDetailEvent(new DetailsData(key, destFile.getAbsolutePath(), null, null, null, null, null, null, null, null, "none"));
            }
            doSave(result, tempFile);
            renameTempFileAndStoreInCache(tempFile);
        } catch (Exception ex) {
            if (tempFile != null) {
                PathUtils.deletePath(tempFile.toPath());
            }
            throw ex;
        }
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.SEARCH;
    }

    void doSave(Collection<StudyResponse> result, File file) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            // Writes every StudyResponse in the collection as one JSON array value into the file.
            objectMapper.writeValue(os, result);
        }
    }

    /**
     * Only the study UID, patient id, accession number and study date filters form the key, so
     * queries that differ in other filters share a cache file. A missing filter becomes the text
     * null: a query with only study UID U hashes U_null_null_null.
     */
    Path makeFileName(SearchAPI.Query query) {
        Map<Integer, Object> filters = query.getFilters();
        return HashedPath.fromString(
                filters.get(Tags.STUDY_INSTANCE_UID.getTag()) + "_" +
                        filters.get(Tags.PATIENT_ID.getTag()) + "_" +
                        filters.get(Tags.ACCESSION_NUMBER.getTag()) + "_" +
                        filters.get(Tags.STUDY_DATE.getTag()));
    }
}
