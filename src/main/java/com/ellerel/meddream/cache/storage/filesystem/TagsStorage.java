/*
 * Caches an instance's DICOM tag map as a JSON file under the TAG suffix, keyed by session, study,
 * series, instance and storage id. storeToCache serializes the map into a base-class temp file and
 * then passes it to renameTempFileAndStoreInCache. By default, isCached also asks the base class
 * whether the entry is obsolete, with the modification tracker given to the constructor. Reading
 * goes through InstanceMetadataTags.getFromFile, not through the local mapper.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.tag.InstanceMetadataTags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Persists DICOM tags. Tags is all dicom attributes
 *
 * @see DicomTag
 */

@Slf4j
@Service
@DependsOn("systemPropertiesConfiguration")
public class TagsStorage extends BaseFileStorage<Map<String, DicomTag>, InstanceId> {

    /**
     * Static and shared by every instance; only doSave uses it.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public TagsStorage(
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
                replicateFileExecutor
        );
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.TAG);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        // Defaults to true, so the plain check also rejects entries the base class reports as
        // obsolete.
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // Short-circuits: when the TAG file is absent isObsolete is never called, and when the
        // flag is false presence alone decides.
        return super.isCached(cacheFile, CachedFileSuffix.TAG) && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(Map<String, DicomTag> map, InstanceId instanceId, String sessionId) throws Exception {
        // The instance UID comes from the base-class getInstanceUid(instanceId), not straight from
        // the id's getter.
        final CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                getInstanceUid(instanceId), instanceId.getStorageId());
        File file = createTempFile(cacheFile, CachedFileSuffix.TAG.getString());
        try {
            doSave(map, file);
            log.debug("Store to cache cacheFile [{}], instance [{}]", cacheFile, instanceId);
            renameTempFileAndStoreInCache(file);
        } catch (Exception e) {
            PathUtils.deletePath(file.toPath());
            throw e;
        }
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.TAG;
    }

    void doSave(Map<String, DicomTag> map, File file) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            OBJECT_MAPPER.writeValue(outputStream, map);
        }
    }

    public Map<String, DicomTag> getFromCache(final CacheFile cacheFile) throws IOException {
        return InstanceMetadataTags.getFromFile(getCacheFile(cacheFile, CachedFileSuffix.TAG));
    }
}
