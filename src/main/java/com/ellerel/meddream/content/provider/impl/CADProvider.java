/*
 * Provides CAD content for an instance by plugging the CAD storage into the inherited provider
 * flow. The storage choice is the only behavior defined here.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.CADStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.stereotype.Service;

@Service
public class CADProvider extends InputStreamProviderFromInstanceId {

    private final CADStorage cadStorage;

    protected CADProvider(CachePreparationProperties cachePreparationProperties, CADStorage cadStorage,
                          CacheStorage cacheStorage,
                          DicomDataCacheWrapper dicomDataCache,
                          CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.cadStorage = cadStorage;
    }

    /**
     * The storage returned here decides where the inherited code finds and keeps this provider's
     * cache files.
     */
    @Override
    public BaseFileStorage getStorage() {
        return cadStorage;
    }
}
