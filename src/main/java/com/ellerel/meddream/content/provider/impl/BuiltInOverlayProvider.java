/*
 * Provides built-in overlay content for an instance by plugging the overlay storage into the
 * inherited provider flow. The storage choice is the only behavior defined here.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.BuiltInOverlayStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.stereotype.Service;

@Service
public class BuiltInOverlayProvider extends InputStreamProviderFromInstanceId {

    private final BuiltInOverlayStorage builtInOverlayStorage;

    /**
     * The constructor is protected, but Spring can still call it through reflection when it
     * creates the service bean.
     */
    protected BuiltInOverlayProvider(CachePreparationProperties cachePreparationProperties,
                                     BuiltInOverlayStorage builtInOverlayStorage,
                                     CacheStorage cacheStorage,
                                     DicomDataCacheWrapper dicomDataCache,
                                     CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.builtInOverlayStorage = builtInOverlayStorage;
    }

    /**
     * The storage returned here decides where the inherited code looks up and keeps cache files
     * for this provider.
     */
    @Override
    public BaseFileStorage getStorage() {
        return builtInOverlayStorage;
    }
}
