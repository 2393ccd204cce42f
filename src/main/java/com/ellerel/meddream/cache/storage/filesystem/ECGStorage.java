/*
 * Persists an ECG structure for one DICOM instance as JSON in the file cache and reports whether
 * that file is present and current. storeToCache builds a CacheFile from the session and instance
 * ids. It then writes the structure into a temp file through doSave and hands that file to
 * renameTempFileAndStoreInCache. Every lookup, the cached check and the store path use the single
 * ECG_NOT_FILTERED suffix, so the name written and the name looked up always agree.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.ecg.EcgStructure;
import com.ellerel.meddream.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@DependsOn("systemPropertiesConfiguration")
public class ECGStorage extends BaseFileStorage<EcgStructure, InstanceId> {

    @Autowired
    public ECGStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage,
                      @Nullable DicomFileModificationTracker dicomFileModificationTracker,
                      @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
        super(cacheProperties, cacheStorage, dicomFileModificationTracker, System.getProperty("APPLICATION-STARTUP-TIME"),
                replicateFileExecutor);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.ECG_NOT_FILTERED);
    }

    @Override
    public boolean isCached(CacheFile cacheFile) {
        // The one-argument form passes true, so a file that exists but is obsolete against its
        // DICOM source counts as not cached.
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // Short-circuits: the obsolescence check runs only when the file exists and the caller
        // asked for the timestamp comparison.
        return super.isCached(cacheFile, CachedFileSuffix.ECG_NOT_FILTERED)
                && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    /**
     * Create the ECG storage file.
     * @param structure ECG data
     * @param instanceId instance of the ECG data
     * @param sessionId session ID
     * @throws Exception in case of an error during the storing operation in the cache
     */
    @Override
    public void storeToCache(EcgStructure structure, InstanceId instanceId, String sessionId) throws Exception {
        // The CacheFile carries no frame id, so each instance has a single ECG file.
        CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                instanceId.getInstanceUid(), instanceId.getStorageId());
        // The ECG suffix is passed as a string here because createTempFile takes the name part
        // rather than the enum.
        File file = createTempFile(cacheFile, CachedFileSuffix.ECG_NOT_FILTERED.getString());
        // The temp file is renamed only after the whole JSON has been written; on any exception
        // the temp file is deleted and the same exception is rethrown.
        try {
            doSave(structure, file);
            renameTempFileAndStoreInCache(file);
        } catch (Exception e) {
            PathUtils.deletePath(file.toPath());
            throw e;
        }
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.ECG_NOT_FILTERED;
    }

    void doSave(EcgStructure structure, File file) throws IOException {
        // Compression is chosen from two preparation properties; try-with-resources closes and
        // flushes the stream before storeToCache renames the file.
        try (OutputStream outputStream = createOutputStreamWithCompressionMethod(file, cachePreparationProperties.getCompressPixelsBeforeSave(),
                cachePreparationProperties.getCompressPixelsInStepsBeforeSave())) {
            // A new ObjectMapper is created on every save, with default settings.
            new ObjectMapper().writeValue(outputStream, structure);
        }
    }
}
