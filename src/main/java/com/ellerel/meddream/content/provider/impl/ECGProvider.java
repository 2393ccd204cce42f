/*
 * Provides ECG files for an instance through the inherited flow of preparing, checking and
 * returning the file, using the ECG storage.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.ECGStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.stereotype.Service;

@Service
public class ECGProvider extends BaseFileProviderFromInstanceId {

    private final ECGStorage storage;

    public ECGProvider(CachePreparationProperties cachePreparationProperties,
                       ECGStorage storage,
                       CacheStorage cacheStorage,
                       DicomDataCacheWrapper dicomDataCache,
                       CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.storage = storage;
    }

    /**
     * The return type is narrowed to the concrete ECG storage, and the inherited getContent
     * resolves the file from it.
     */
    @Override
    public ECGStorage getStorage() {
        return storage;
    }
}
