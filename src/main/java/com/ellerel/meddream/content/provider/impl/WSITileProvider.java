/*
 * Serves whole-slide imaging tiles, one cached file per frame, and creates them on demand from the
 * image gateway. getContent checks tile storage first; on a miss, createTile takes a per-instance
 * lock from cache storage, checks again, stops on a stored error message, then decodes the
 * instance and stores the one frame it needs. prepareTiles prefetches many frames in one pass: it
 * drops cached frames, takes the same lock, decodes the instance once and submits a
 * TileCacheWorker per frame to a shared executor. It then waits for the workers and records an OK
 * or ERROR preparation message under the same key. While an ERROR message stays cached, later
 * calls through either path for that instance throw it instead of reading the gateway again.
 */
package com.ellerel.meddream.content.provider.impl;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.CacheableInstance;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.ImageId;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.service.ImageGatewayWrapper;
import com.ellerel.meddream.cache.storage.filesystem.WSITileStorage;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.PreparationMessage.Status;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.UidUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class WSITileProvider extends BaseFileProviderFromInstanceId {

    private static final Logger LOG = LoggerFactory.getLogger(WSITileProvider.class);

    /**
     * Template with three placeholders (study, series and instance UIDs); it is package-visible,
     * unlike the other constants.
     */
    static final String TILE_PREP_TASK_REJECTED_MESSAGE = "Tile preparation task rejected, Instance: {}/{}/{}.";

    /**
     * Put in front of the generated instance key, so the lock and the preparation message used for
     * tiles are keyed apart from the bare instance key.
     */
    private static final String WSI_TILE_CACHE_KEY_PREFIX = "wsi_tiles_";

    private final WSITileStorage wsiTileStorage;
    private final ImageGatewayWrapper pacsGatewayWrapper;
    /**
     * The executor bean injected under the qualifier in the constructor; tile workers share its
     * pool and queue with whatever else uses that bean.
     */
    private final ThreadPoolTaskExecutor tileWorkerExecutorService;


    public WSITileProvider(CachePreparationProperties cachePreparationProperties,
                           CacheStorage cacheStorage,
                           DicomDataCacheWrapper dicomDataCache,
                           CacheKeyGenerator cacheKeyGenerator,
                           WSITileStorage wsiTileStorage,
                           ImageGatewayWrapper pacsGatewayWrapper,
                           @Qualifier("prepare-raw-files-executor") ThreadPoolTaskExecutor prepareRawFilesExecutor) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.wsiTileStorage = wsiTileStorage;
        this.pacsGatewayWrapper = pacsGatewayWrapper;
        tileWorkerExecutorService = prepareRawFilesExecutor;
        // Changes the injected bean itself, so threads it creates from now on get maximum priority
        // for every user of that executor, not only for tile workers.
        tileWorkerExecutorService.setThreadPriority(Thread.MAX_PRIORITY);
    }

    @Override
    public WSITileStorage getStorage() {
        return wsiTileStorage;
    }

    @Override
    public File getContent(CacheableInstance param) throws Exception {
        // getCacheFile is called first and throws when the parameter carries no non-negative
        // frame, so a request without a frame never reaches createTile.
        Instant startTime = Instant.now();
        CacheFile cacheFile = getCacheFile(param);
        // Unlocked fast check; createTile checks again under the lock, so two concurrent misses
        // decode and store the tile only once.
        if (!wsiTileStorage.isCached(cacheFile)) {
            createTile(param);
        }

        File tileFile = wsiTileStorage.getCacheFile(cacheFile);
        LOG.debug("Get WSI tile content. Param: {}. Duration: {}", param, Duration.between(startTime, Instant.now()).toMillis());
        return tileFile;
    }

    void createTile(CacheableInstance param) throws Exception {
        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();
        // Gives -1 when no frame is given, but getCacheFile inside the lock throws for that case
        // first, so -1 never reaches the image builder here.
        int frameId = (param instanceof ImageId image && image.getFrameId() >= 0) ? image.getFrameId() : -1;
        // Built from the UIDs as passed, not normalized, in the same way as prepareTiles, so both
        // methods lock the same key for the same input.
        String cacheKey = WSI_TILE_CACHE_KEY_PREFIX + cacheKeyGenerator.getCacheKey(studyUid, seriesUid, instanceUid, storageId);
        // One lock covers the whole instance, not one frame: requests for different frames of one
        // slide run one at a time, and they wait while prepareTiles holds the lock.
        Lock lock = cacheStorage.lock(cacheKey); // Acquires lock
        try {
            LOG.debug("WSI tile read lock acquired. Cache key: {}. Lock: {}", cacheKey, lock);
            CacheFile cacheFile = getCacheFile(param);
            // Another thread may have stored this tile while this one waited for the lock.
            if (wsiTileStorage.isCached(cacheFile)) {
                return;
            }

            PreparationMessage preparationMessage = cacheStorage.getFromPreparationMessageCache(cacheKey);
            // A failure recorded by an earlier preparation is thrown again with its message,
            // without another gateway read.
            if (preparationMessage != null && preparationMessage.getStatus() == Status.ERROR) {
                throw new UncheckedException(preparationMessage.getMessage());
            }

            CustomDicomImage customDicomImage = null;
            try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(storageId,
                    studyUid,
                    UidUtils.getSeriesInstanceUid(seriesUid),
                    UidUtils.getSopInstanceUid(instanceUid),
                    AuthenticationTokenUtils.getExtraParameters(storageId))) {
                CustomDicomReader customDicomReader = new CustomDicomReader();

                CustomDicomObject customDicomObject = customDicomReader.customRead(inputStream, true);
                CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(
                        customDicomObject.getDicomObject());

                // Only the requested frame is built, although the full instance stream was read.
                customDicomImage = customDicomImageBuilder.getCustomDicomImage(frameId);

                // Store in cache.
                wsiTileStorage.storeToCache(new WSITileStorage.StorageParams(customDicomImage),
                        new InstanceId(
                                studyUid,
                                UidUtils.getSeriesInstanceUid(seriesUid),
                                UidUtils.getSopInstanceUid(instanceUid),
                                storageId,
                                null,
                                Integer.valueOf(frameId)),
                        AuthenticationTokenUtils.getSessionId());
            }
            finally {
                // Runs even when storeToCache throws, so the frame's pixel data is freed on both
                // outcomes.
                if (customDicomImage != null) {
                    customDicomImage.releaseImageData();
                }
            }
        }
        finally {
            // Unlocking in finally releases the key even when the error message, the read or the
            // store throws.
            lock.unlock(); // Releases lock
            LOG.debug("WSI tile read lock released. Cache key: {}. Lock: {}", cacheKey, lock);
        }
    }

    /**
     * Unlike createTile, failures other than rejection and the stored-error check are recorded and
     * logged, not thrown, so the caller returns normally.
     */
    public void prepareTiles(String studyUid, String seriesUid, String instanceUid, String storageId, List<Integer> frames){
        Instant startTime = Instant.now();
        String normalizedSeriesUid = UidUtils.getSeriesInstanceUid(seriesUid);
        String normalizedInstanceUid = UidUtils.getSopInstanceUid(instanceUid);
        InstanceId instanceId = new InstanceId(studyUid, normalizedSeriesUid, normalizedInstanceUid, storageId);
        String cacheKey = WSI_TILE_CACHE_KEY_PREFIX + cacheKeyGenerator.getCacheKey(studyUid, seriesUid, instanceUid, storageId);

        // Filter out already cached frames
        List<Integer> uncachedFrames = getUncachedFrames(frames, studyUid, normalizedSeriesUid, normalizedInstanceUid, storageId);

        // Returns without taking the lock when every requested frame is already cached.
        if (uncachedFrames.isEmpty()) {
            LOG.debug("All {} WSI tiles already cached for instance {}/{}/{}", frames.size(), studyUid, seriesUid, instanceUid);
            return;
        }

        Lock lock = cacheStorage.lock(cacheKey); // Acquires lock
        LOG.debug("WSI tiles preparation lock acquired. Cache key: {}. Lock: {}", cacheKey, lock);
        try {
            // This throw lies outside the inner try, so it goes straight to the caller and is not
            // written to the message cache again.
            PreparationMessage preparationMessage = cacheStorage.getFromPreparationMessageCache(cacheKey);
            if (preparationMessage != null && preparationMessage.getStatus() == Status.ERROR) {
                throw new UncheckedException(preparationMessage.getMessage());
            }

            // Only frames left over from the first check are checked again, to skip frames that a
            // lock holder stored in the meantime.
            uncachedFrames = getUncachedFrames(uncachedFrames, studyUid, normalizedSeriesUid, normalizedInstanceUid, storageId);
            if (uncachedFrames.isEmpty()) {
                LOG.debug("All WSI tiles cached after lock acquisition for instance {}/{}/{}", studyUid, seriesUid, instanceUid);
                return;
            }

            // Read the WSI once, create a separate CustomDicomImage instance for each tile
            try (InputStream inputStream = pacsGatewayWrapper.getImageInputStream(storageId,
                    studyUid,
                    normalizedSeriesUid,
                    normalizedInstanceUid,
                    AuthenticationTokenUtils.getExtraParameters(storageId))) {

                List<Future<Boolean>> futuresToWatch = new ArrayList<>();

                CustomDicomReader customDicomReader = new CustomDicomReader();

                // The instance is decoded once, and the same builder object is handed to every
                // worker below.
                CustomDicomObject dcm = customDicomReader.customRead(inputStream, true);

                CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(
                        dcm.getDicomObject());

                // Read on the caller's thread and passed to each worker, so every stored tile
                // carries the requesting session's id.
                String sessionId = AuthenticationTokenUtils.getSessionId();
                // If submit rejects a frame, the exception leaves this loop while frames already
                // submitted keep running; it is logged and rethrown below with no message
                // recorded.
                for (Integer frame : uncachedFrames) {
                    futuresToWatch.add(tileWorkerExecutorService.submit(
                            new TileCacheWorker(customDicomImageBuilder, frame, instanceId, true, sessionId)));
                }

                // Block until all tasks terminate. After a failure, tasks still queued are removed
                // and cancelled, and the ones already running are awaited.
                ExecutionException failure = null;
                // Submitted futures are FutureTasks, which are Runnable, so a task still queued
                // can be taken out of the pool's queue. Example: 5 frames on 2 threads, frame 1
                // fails; frames 3 to 5, if still queued, are removed and cancelled, while frame 2,
                // already running, is awaited.
                for (Future<Boolean> future: futuresToWatch) {
                    if (failure != null && future instanceof Runnable task
                            && tileWorkerExecutorService.getThreadPoolExecutor().remove(task)) {
                        future.cancel(false);
                        continue;
                    }
                    try {
                        // Blocks until the task ends; an interrupt here is handled by the
                        // InterruptedException catch.
                        future.get();
                    } catch (ExecutionException e) {
                        // Only the first failure is kept and thrown; later ones are dropped.
                        if (failure == null) {
                            failure = e;
                        }
                    }
                }
                if (failure != null) {
                    throw failure;
                }

                // The count is of submitted tasks, which includes frames a worker skipped as
                // invalid.
                LOG.debug("WSI tiles prepared. Tiles prepared: {}. Duration: {} ms",
                        futuresToWatch.size(),
                        Duration.between(startTime, Instant.now()).toMillis());

                // Overwrites any earlier message for this key with OK.
                cacheStorage.addToPreparationMessageCache(cacheKey, new PreparationMessage(Status.OK));
            } catch (RejectedExecutionException e) {
                LOG.error(TILE_PREP_TASK_REJECTED_MESSAGE, studyUid, seriesUid, instanceUid);
                throw e;
            } catch (InterruptedException e) {
                LOG.error(e.getMessage(), e);
                // Restores the interrupt flag for the caller; no message is recorded, so a later
                // call may try again.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                String message = String.format("%s, image: %s/%s/%s", e.getMessage(), instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid());
                setPreparationMessageError(cacheStorage, cacheKey, e, message);
                LOG.error(message, e);
            }
        }
        finally {
            lock.unlock(); // Releases lock
            LOG.debug("WSI tiles preparation lock released. Cache key: {}. Lock: {}", cacheKey, lock);
        }
    }

    /**
     * Does one storage check per frame and keeps list order; duplicate frame numbers pass through,
     * so each duplicate gets its own worker.
     */
    private List<Integer> getUncachedFrames(List<Integer> frames, String studyUid, String seriesUid, String instanceUid, String storageId) {
        return frames.stream()
                .filter(frameId -> !wsiTileStorage.isCached(getCacheFile(new ImageId(studyUid, seriesUid, instanceUid, frameId, storageId))))
                .toList();
    }

    private void setPreparationMessageError(CacheStorage cacheStorage, String cacheKey, Exception e, String message) {
        // For a user-friendly exception, the raw message, code and parameters are kept instead of
        // the composed text.
        if (e instanceof UserFriendlyException userFriendlyException) {
            cacheStorage.addToPreparationMessageCache(cacheKey,
                    new PreparationMessage(Status.ERROR,
                            userFriendlyException.getRawMessage(),
                            UserFriendlyException.class.getSimpleName(),
                            userFriendlyException.getCode(),
                            userFriendlyException.getMessageParameters()));
        }
        else {
            cacheStorage.addToPreparationMessageCache(cacheKey,
                    new PreparationMessage(Status.ERROR,
                            message));
        }
    }

    @Override
    protected CacheFile getCacheFile(CacheableInstance param) {
        // Any parameter that is not an ImageId, or has a negative frame, ends in the exception
        // below.
        int frameId = (param instanceof ImageId imageId) ? imageId.getFrameId() : -1;
        if (frameId < 0) {
            LOG.error("Unable to get WSI tile content. Frame is not specified. Cache params: {}", param);
            throw new UncheckedException("Failed to get tile. Frame is not specified.");
        }
        // The session id is part of the cache file identity, so each session finds and stores its
        // own copy of a tile.
        return new CacheFile(AuthenticationTokenUtils.getSessionId(), param.getStudyUid(),
                UidUtils.getSeriesInstanceUid(param.getSeriesUid()), UidUtils.getSopInstanceUid(param.getInstanceUid()),
                Integer.valueOf(frameId), param.getStorageId());
    }

    /**
     * Inner class, so workers store through the enclosing provider's wsiTileStorage.
     */
    class TileCacheWorker implements Callable<Boolean> {
        final int frameId;
        final InstanceId instanceId;
        /**
         * When true, a DicomImageException for one frame is logged and the task still returns
         * true; prepareTiles always passes true.
         */
        final boolean skipInvalidFrames;
        final String sessionId;

        /**
         * Not final so call can clear it in finally, and a finished task no longer holds the
         * shared builder.
         */
        CustomDicomImageBuilder dicomImageBuilder;

        TileCacheWorker(CustomDicomImageBuilder dicomImageBuilder,
                            int frameId, InstanceId instanceId, boolean skipInvalidFrames, String sessionId) {
            this.dicomImageBuilder = dicomImageBuilder;
            this.frameId = frameId;
            this.instanceId = instanceId;
            this.skipInvalidFrames = skipInvalidFrames;
            this.sessionId = sessionId;
        }

        @Override
        public Boolean call() {
            CustomDicomImage customDicomImage = null;
            try {
                // Each worker builds its own image for its frame from the shared builder.
                customDicomImage = dicomImageBuilder.getCustomDicomImage(frameId);

                wsiTileStorage.storeToCache(new WSITileStorage.StorageParams(customDicomImage),
                        new InstanceId(instanceId.getStudyUid(),
                                instanceId.getSeriesUid(),
                                instanceId.getInstanceUid(),
                                instanceId.getStorageId(),
                                null,
                                Integer.valueOf(frameId)),
                        sessionId);
            } catch (DicomImageException e) {
                logError(e);

                if (!skipInvalidFrames) {
                    // The wrapped exception makes future.get in prepareTiles throw an
                    // ExecutionException.
                    throw new UncheckedException(e);
                }

            } catch (Exception e) {
                logError(e);

                // Any other failure, including a failed store, fails the task and so the whole
                // preparation.
                throw new UncheckedException(e);
            } finally {
                if (customDicomImage != null) {
                    customDicomImage.releaseImageData();
                }
                // The reference is dropped on every outcome.
                dicomImageBuilder = null;
            }

            // true is returned for both stored and skipped frames, so the value does not tell them
            // apart.
            return true;
        }

        protected void logError(Exception e) {
            // Five placeholders and six arguments: SLF4J takes the trailing exception as the
            // throwable and logs its stack trace.
            LOG.error("Instance [{}/{}/{}], storage [{}], frame [{}]",
                    instanceId.getStudyUid(),
                    instanceId.getSeriesUid(),
                    instanceId.getInstanceUid(),
                    instanceId.getStorageId(),
                    frameId,
                    e);
        }
    }
}
