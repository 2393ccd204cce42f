/*
 * Caches the tags of a DICOM structured report as a single RAWSR file per instance. storeToCache
 * writes the tag map through SrUtils into a temporary file and moves it into the cache; if either
 * step fails, the temporary file is deleted and the exception is rethrown. isCached also rejects
 * files that are obsolete compared with the DICOM file, unless that check is turned off.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.document.SrUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class SrStorage extends BaseFileStorage<Map<String, DicomTag>, InstanceId> {

    public SrStorage(CachePreparationProperties cacheProperties,
                     CacheStorage cacheStorage,
                     @Nullable DicomFileModificationTracker dicomFileModificationTracker,
                     @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
        // The startup time is read from a system property, after the systemPropertiesConfiguration
        // bean named in @DependsOn has initialised.
        super(cacheProperties, cacheStorage, dicomFileModificationTracker, System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.RAWSR);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // Passing false skips the obsolescence check and only asks whether the RAWSR file is
        // cached.
        return super.isCached(cacheFile, CachedFileSuffix.RAWSR) &&
                (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(Map<String, DicomTag> tagsMap, InstanceId instanceId, String sessionId) throws Exception {
        CacheFile cacheFile = new CacheFile(
                sessionId,
                instanceId.getStudyUid(),
                instanceId.getSeriesUid(),
                instanceId.getInstanceUid(),
                instanceId.getStorageId());
        // The temporary file uses the same RAWSR suffix that getCacheFile uses, so the file that
        // is moved ends up where lookups search for it.
        File file = createTempFile(cacheFile, CachedFileSuffix.RAWSR.getString());

        try {
            doSave(tagsMap, file);
            renameTempFileAndStoreInCache(file);
        } catch (Exception ex) {
            PathUtils.deletePath(file.toPath());
            throw ex;
        }
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.RAWSR;
    }

    void doSave(Map<String, DicomTag> map, File file) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            // The properties flag decides whether SrUtils strips HTML tags from the report text
            // while saving.
            SrUtils.save(map, os, cachePreparationProperties.isRemoveHtmlTagsFromSr());
        }
    }
}
