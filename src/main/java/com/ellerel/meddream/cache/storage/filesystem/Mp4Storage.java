/*
 * Places prepared MP4 video files for DICOM instances into the cache and reports whether they are
 * present and current. The cache path is the preparation cache directory, then the storage id,
 * then an optional partition configured for the MP4 suffix, then the CacheFile's relative path.
 * The file name is the MP4 suffix plus an optional codec part. Both storeToCache variants build a
 * CacheFile and call createTempDir. They then resolve the destination through getCacheFile and
 * hand the existing source file to renameTempFileAndStoreInCache, so no bytes are written here.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Service implements standard cache methods to store, validate and receive
 * MP4 files from cache.
 */
@Slf4j
@Service
@DependsOn("systemPropertiesConfiguration")
public class Mp4Storage extends BaseFileStorage<Mp4Storage.Mp4StorageParam, InstanceId> {

    @Autowired
    public Mp4Storage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage,
                      @Nullable DicomFileModificationTracker dicomFileModificationTracker,
                      @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
        super(cacheProperties, cacheStorage, dicomFileModificationTracker, System.getProperty("APPLICATION-STARTUP-TIME"),
                replicateFileExecutor);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        Path path = getPreparationCacheDir(cacheFile).resolve(cacheFile.getStorageId());
        // The partition is looked up by the MP4 suffix string; with no entry the path has no
        // partition level.
        String partition = cachePreparationProperties.getPartitions().get(CachedFileSuffix.MP4.getString());
        if (partition != null) {
            path = path.resolve(partition);
        }
        File parentDir = path.resolve(getPath(cacheFile)).toFile();
        // With codec "h264" the name is the MP4 suffix followed by "-h264"; a null or empty codec
        // leaves the bare suffix.
        File ret = new File(parentDir, CachedFileSuffix.MP4.getString() + getVideoProfileSuffix(cacheFile));

        validateFile(ret);

        log.debug("CacheFile [{}], file [{}] ", cacheFile, ret);

        return ret;
    }

    @Override
    public boolean isCached(CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // Existence is checked on the resolved file because the name depends on the codec, which
        // the suffix-based base check does not include.
        File file = getCacheFile(cacheFile);
        if (!super.isFileCached(file)) {
            return false;
        }
        return !compareWithTimestampOfDicom || !super.isObsolete(cacheFile);
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.MP4;
    }

    /**
     * Builds the part of the MP4 cache file name that names the video codec.
     * @param cacheFile object that represents the MP4 file in the cache
     * @return "-" followed by the video codec, or an empty string when no codec is set
     */
    public static String getVideoProfileSuffix(CacheFile cacheFile) {
        String codec = cacheFile.getVideoCodec();
        if (!StringUtils.isEmpty(codec)) {
            return "-" + codec;
        }
        return "";
    }

    @Override
    public void storeToCache(Mp4StorageParam storageParam, InstanceId instanceId, String sessionId) throws Exception {

        // The longer constructor is used so the instance's video codec reaches getCacheFile and
        // the file name; the other optional fields stay null.
        CacheFile cacheFile = new CacheFile(sessionId,
                instanceId.getStudyUid(),
                instanceId.getSeriesUid(),
                instanceId.getInstanceUid(),
                null,
                instanceId.getStorageId(),
                null,
                instanceId.getVideoCodec(),
                null,
                null);

        // createTempDir runs with the same CacheFile before the destination is resolved and the
        // source file is moved.
        createTempDir(cacheFile);
        File destFile = getCacheFile(cacheFile);
        renameTempFileAndStoreInCache(storageParam.srcFile, destFile);
    }

    /**
     * Unlike the parameter-object variant, this one passes no codec into the CacheFile and takes
     * the source as a Path.
     */
    public void storeToCache(Path tempPath, InstanceId instanceId, String sessionId) throws IOException {

        CacheFile cacheFile = new CacheFile(sessionId,
                instanceId.getStudyUid(),
                instanceId.getSeriesUid(),
                instanceId.getInstanceUid(),
                instanceId.getStorageId());

        createTempDir(cacheFile);
        File destFile = getCacheFile(cacheFile);
        renameTempFileAndStoreInCache(tempPath.toFile(), destFile);
    }

    /**
     * Carries only the already-written source file; the outer class reads the private field
     * directly.
     */
    public static class Mp4StorageParam{

        private final File srcFile;

        public Mp4StorageParam(File srcFile) {
            this.srcFile = srcFile;
        }
    }
}
