/*
 * Base for providers whose content is a file in a BaseFileStorage that is filled on demand.
 * prepareContent builds the cache key, and on a miss locks the instance, consults the preparation
 * message cache, and either rethrows a recorded error or starts storing the instance. Subclasses
 * choose the storage, and getCacheFile maps a parameter to its session-scoped key.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.CacheableInstance;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.ImageId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.content.provider.FileContentProvider;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

public abstract class PreparableContentProvider<T, V extends CacheableInstance> extends BaseContentProvider<T, V> implements FileContentProvider<T, V> {

    protected PreparableContentProvider(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
    }

    /**
     * Each subclass names the storage used for cache checks and file lookup.
     */
    public abstract BaseFileStorage getStorage();

    @Override
    public CacheFile prepareContent(V param) {
        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();

        CacheFile cacheFile = getCacheFile(param);

        // Cached content returns at once without taking the lock.
        if (!getStorage().isCached(cacheFile)) {
            String cacheKey = cacheKeyGenerator.getCacheKey(studyUid, seriesUid, instanceUid, storageId);
            // The lock is keyed per instance, so concurrent requests for one instance see the same
            // preparation message instead of each starting a store.
            Lock lock = dicomDataCache.lockInstance(cacheKey);
            try {
                PreparationMessage preparationMessage = cacheStorage.getFromPreparationMessageCache(cacheKey);
                if (preparationMessage != null) {
                    // A recorded ERROR is turned back into an exception on every later request
                    // until the message is gone. A non-error message returns the cache file
                    // without starting another store.
                    if ((preparationMessage.getStatus() == PreparationMessage.Status.ERROR)) {
                        checkUserFriendlyException(preparationMessage);
                        throw new UncheckedException(preparationMessage.getMessage());
                    }
                } else {
                    Future<Boolean> future = dicomDataCache.storeToCache(param.getStudyUid(), param.getSeriesUid(), param.getInstanceUid(), param.getStorageId());
                    checkFuture(future, param);
                }
            } finally {
                // Released in finally so a thrown error or failed future cannot leave the instance
                // locked.
                dicomDataCache.unlock(lock);
            }
        }
        return cacheFile;
    }

    private static void checkUserFriendlyException(PreparationMessage preparationMessage) {
        // Matches on the simple class name string and rebuilds the exception from the stored code
        // and parameters, so the user sees the original friendly message; otherwise the caller
        // throws a plain UncheckedException with the text.
        if (UserFriendlyException.class.getSimpleName().equals(preparationMessage.getExceptionClass())) {
            throw new UserFriendlyException(preparationMessage.getMessageCode(), preparationMessage.getMessageParameters());
        }
    }

    protected CacheFile getCacheFile(CacheableInstance param) {
        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();
        // Non-image parameters use frame 0, matching ImagePixelsProvider's default.
        Integer frameId = param instanceof ImageId imageId ? imageId.getFrameId() : 0;

        return new CacheFile(AuthenticationTokenUtils.getSessionId(), studyUid, seriesUid, instanceUid, frameId, storageId);
    }
    
}
