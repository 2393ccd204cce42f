/*
 * Registers an instance's video data in the cache under the MPEG suffix. If the CustomDicomObject
 * already carries a temp file, that file itself is handed to the two-argument
 * renameTempFileAndStoreInCache with the MPEG destination. Otherwise, a small JSON file with the
 * pixel data offset and length is written to the system temp directory and stored in its place. By
 * default, isCached also checks whether the entry is obsolete.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class VideoStorage extends BaseFileStorage<CustomDicomObject, InstanceId> {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Keys of the JSON map written when there is no temp file; they are public, so other code can
     * use the same names.
     */
    public static final String OFFSET_PARAMETER = "offset";
    public static final String LENGTH_PARAMETER = "length";

    public VideoStorage(
            CachePreparationProperties cacheProperties,
            CacheStorage cacheStorage,
            @Nullable DicomFileModificationTracker dicomFileModificationTracker,
            @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor
    ) {
        super(
                cacheProperties,
                cacheStorage,
                dicomFileModificationTracker,
                System.getProperty("APPLICATION-STARTUP-TIME"),
                replicateFileExecutor);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.MPEG);
    }

    @Override
    public boolean isCached(CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        return super.isCached(cacheFile, CachedFileSuffix.MPEG) && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(CustomDicomObject customDicomObject, InstanceId instanceId, String sessionId)
            throws Exception {
        Path tempFile = customDicomObject.getTempFile();

        final CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                instanceId.getInstanceUid(), instanceId.getStorageId());
        createTempDir(cacheFile);

        if (tempFile == null) {
            // no extracted video file: store pixel data offset and length instead
            tempFile = Files.createTempFile("dicom-data-cache", ".customDicomObject");
            // Example: offset 1024 and length 500000 produce a JSON object with offset 1024 and
            // length 500000; HashMap gives no fixed key order.
            Map<String, Long> params = new HashMap<>();
            params.put(OFFSET_PARAMETER, customDicomObject.getPixelDataOffset());
            params.put(LENGTH_PARAMETER, customDicomObject.getPixelDataLength());
            OBJECT_MAPPER.writeValue(tempFile.toFile(), params);
        }
        // The destination is given explicitly as the MPEG cache file, because the source may be
        // the object's own temp file or the JSON file from Files.createTempFile rather than one
        // from createTempFile.
        renameTempFileAndStoreInCache(tempFile.toFile(), getCacheFile(cacheFile, CachedFileSuffix.MPEG));
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.MPEG;
    }

}
