/*
 * Serves cached SR content for an instance. Preparation and lookup come entirely from the
 * inherited provider; this class only points them at SrStorage.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.SrStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.stereotype.Service;

@Service
public class SrProvider extends BaseFileProviderFromInstanceId {

    /**
     * Injected storage returned by getStorage, so every cache check and file lookup for SR content
     * goes through it.
     */
    private final SrStorage srStorage;

    public SrProvider(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache,
                      CacheKeyGenerator cacheKeyGenerator, SrStorage srStorage) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.srStorage = srStorage;
    }

    @Override
    public BaseFileStorage getStorage() {
        return srStorage;
    }

}
