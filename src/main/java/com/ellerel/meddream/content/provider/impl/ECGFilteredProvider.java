/*
 * Provides filtered ECG files for an instance through the inherited flow of preparing, checking
 * and returning the file, using the filtered ECG storage.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.ECGFilteredStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.stereotype.Service;

@Service
public class ECGFilteredProvider extends BaseFileProviderFromInstanceId {

    private final ECGFilteredStorage storage;

    public ECGFilteredProvider(CachePreparationProperties cachePreparationProperties,
                               ECGFilteredStorage storage,
                               CacheStorage cacheStorage,
                               DicomDataCacheWrapper dicomDataCache,
                               CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.storage = storage;
    }

    /**
     * The return type is narrowed to the concrete storage class, so callers holding this provider
     * can reach that storage's own methods.
     */
    @Override
    public ECGFilteredStorage getStorage() {
        return storage;
    }
}
