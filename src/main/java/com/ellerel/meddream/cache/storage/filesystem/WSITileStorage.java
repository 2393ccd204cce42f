/*
 * Caches one whole-slide-image tile per frame under the WSI_TILE suffix. storeToCache writes the
 * tile bytes into a base-class temp file whose suffix carries the frame number, then hands it to
 * renameTempFileAndStoreInCache and logs the elapsed time. On failure it deletes the temp file and
 * rethrows. doSave writes HTJ2K bytes as they are when the image has them, and otherwise writes
 * raw pixels through RawPixelsUtils.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class WSITileStorage extends BaseFileStorage<WSITileStorage.StorageParams, InstanceId> {

    private static final Logger LOG = LoggerFactory.getLogger(WSITileStorage.class);

    public WSITileStorage(
            CachePreparationProperties cachePreparationProperties,
            CacheStorage cacheStorage,
            @Nullable DicomFileModificationTracker dicomFileModificationTracker,
            @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor
    ) {
        super(
                cachePreparationProperties,
                cacheStorage,
                dicomFileModificationTracker,
                System.getProperty("APPLICATION-STARTUP-TIME"),
                replicateFileExecutor);
    }

    @Override
    public File getCacheFile(CacheFile cacheFile) {
        return getCacheFile(cacheFile, CachedFileSuffix.WSI_TILE);
    }

    @Override
    protected File getCacheFile(CacheFile cacheFile, CachedFileSuffix suffix) {
        // The suffix argument is ignored. Unlike thumbnails, frame 0 is not special: frame id 0
        // appends 0 and frame id 12 appends 12 to the base name.
        File frameFile = super.getCacheFile(cacheFile, CachedFileSuffix.WSI_TILE);
        return new File(frameFile.getParentFile(), frameFile.getName() + cacheFile.getFrameId());
    }

    @Override
    public boolean isCached(CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // Short-circuits: isObsolete runs only when the tile file exists and the flag is true.
        return super.isCached(cacheFile, CachedFileSuffix.WSI_TILE) && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(StorageParams storageParams, InstanceId instanceId, String sessionId) throws Exception {
        // Timing covers both the save and the hand-off and feeds only the debug line.
        Instant start = Instant.now();
        // The key itself carries no frame; the frame appears only in the temp suffix below, so
        // instanceId.getFrame() should be set before this is called.
        CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                getInstanceUid(instanceId), instanceId.getStorageId());
        File file = createTempFile(cacheFile, CachedFileSuffix.WSI_TILE.getString() + instanceId.getFrame());
        try {
            doSave(storageParams, file);
            renameTempFileAndStoreInCache(file);

            LOG.debug("WSI tile stored to cache for instanceUid={}, frameId={} in {} ms",
                    instanceId, instanceId.getFrame(), Duration.between(start, Instant.now()).toMillis());
        } catch (Exception e) {
            PathUtils.deletePath(file.toPath());
            throw e;
        }
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.WSI_TILE;
    }

    void doSave(StorageParams storageParams, File file) throws IOException {
        // HTJ2K bytes are already encoded and go out in one write, so that branch needs no
        // buffering, while RawPixelsUtils streams raw pixels through a BufferedOutputStream.
        if (storageParams.dicomImage.getHtj2kPixels() != null) {
            // HTJ2K
            try (OutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(storageParams.dicomImage.getHtj2kPixels());
            }
        } else {
            // raw pixels
            try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                RawPixelsUtils.save(storageParams.dicomImage, outputStream);
            }
        }
    }

    /**
     * Wraps only the decoded image; doSave reads the private dicomImage field directly, which the
     * enclosing class is allowed to do.
     */
    public static class StorageParams {
        private final CustomDicomImage dicomImage;

        public StorageParams(CustomDicomImage dicomImage) {
            this.dicomImage = dicomImage;
        }
    }

}
