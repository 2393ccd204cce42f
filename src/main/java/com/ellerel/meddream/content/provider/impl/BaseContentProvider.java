/*
 * An abstract base for content providers that holds the shared cache services and a file
 * synchronization helper built from the cache preparation properties. Subclasses call checkFuture
 * to wait for a background task and turn its failure into an exception. User-friendly exceptions
 * pass through unchanged, and anything else is wrapped as a cache error with HTTP 422.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.CacheableInstance;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.content.provider.ContentProvider;
import com.ellerel.meddream.content.utils.NfsSynchronization;
import com.ellerel.meddream.exception.storage.FileCacheException;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.util.Assert;

public abstract class BaseContentProvider<T, V> implements ContentProvider<T, V> {

    /**
     * The logger is keyed to the base class, so log lines from subclasses appear under this class
     * name.
     */
    protected static final Logger LOGGER = LoggerFactory.getLogger(BaseContentProvider.class);

    protected final CachePreparationProperties cachePreparationProperties;
    protected final CacheStorage cacheStorage;
    protected final DicomDataCacheWrapper dicomDataCache;

    protected final CacheKeyGenerator cacheKeyGenerator;

    protected final NfsSynchronization nfsSynchronization;

    protected BaseContentProvider(CachePreparationProperties cachePreparationProperties,
                                  CacheStorage cacheStorage,
                                  DicomDataCacheWrapper dicomDataCache,
                                  CacheKeyGenerator cacheKeyGenerator
    ) {
        this.cachePreparationProperties = cachePreparationProperties;
        this.cacheStorage = cacheStorage;
        this.dicomDataCache = dicomDataCache;
        this.cacheKeyGenerator = cacheKeyGenerator;
        // The helper is created here, not injected, so each provider instance gets its own copy
        // configured from the same properties.
        this.nfsSynchronization = new NfsSynchronization(cachePreparationProperties);
    }

    /**
     * Blocks until the future completes. Its Boolean result is ignored; only normal completion or
     * failure matters.
     */
    protected void checkFuture(Future<Boolean> future, CacheableInstance param) {
        try {
            // A null future fails this assertion with IllegalArgumentException. That exception is
            // not caught below, so it reaches the caller as is.
            Assert.notNull(future, "sync error/handler not present");
            future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that code further up this thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new FileCacheException(param.toString(), HttpStatus.UNPROCESSABLE_ENTITY, e);
        } catch (ExecutionException e) {
            // Rethrows the underlying cause, so callers receive the user-friendly exception itself
            // rather than the ExecutionException wrapper.
            if (e.getCause() instanceof UserFriendlyException userFriendlyException) {
                throw userFriendlyException;
            }

            throw new FileCacheException(param.toString(), HttpStatus.UNPROCESSABLE_ENTITY, e);
        }
    }
}
