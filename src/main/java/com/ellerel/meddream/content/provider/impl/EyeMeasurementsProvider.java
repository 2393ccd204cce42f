/*
 * Provides eye measurement content for a single instance; it inherits its content handling from
 * InputStreamProviderFromInstanceId and only chooses EyeMeasurementsStorage as the storage that
 * handling uses.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.EyeMeasurementsStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.stereotype.Service;

/**
 * Spring creates this as a service bean and injects every constructor argument.
 */
@Service
public class EyeMeasurementsProvider extends InputStreamProviderFromInstanceId {

    private final EyeMeasurementsStorage eyeMeasurementsStorage;

    /**
     * Protected constructor that Spring can still call through reflection to create the service
     * bean.
     */
    protected EyeMeasurementsProvider(CachePreparationProperties cachePreparationProperties,
                                      EyeMeasurementsStorage eyeMeasurementsStorage,
                                      CacheStorage cacheStorage,
                                      DicomDataCacheWrapper dicomDataCache,
                                      CacheKeyGenerator cacheKeyGenerator) {
        // The four shared dependencies go to the base constructor, and only the eye measurement
        // storage is kept in this class.
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.eyeMeasurementsStorage = eyeMeasurementsStorage;
    }

    @Override
    public BaseFileStorage getStorage() {
        // Every call returns the same injected storage instance.
        return eyeMeasurementsStorage;
    }
}
