/*
 * Serves the cached per-instance metadata file from InstanceMetadataStorage. getContent prepares
 * it and checks sync before returning the File. The two helpers only build the cache key and touch
 * storage, so they never start preparation.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.CacheableInstance;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.InstanceMetadataStorage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;

import org.springframework.stereotype.Service;

@Service
public class InstanceMetadataProvider extends BaseFileProviderFromInstanceId {

    private final InstanceMetadataStorage instanceMetadataStorage;

    public InstanceMetadataProvider(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage, 
                                    DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator, 
                                    InstanceMetadataStorage instanceMetadataStorage) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.instanceMetadataStorage = instanceMetadataStorage;
    }
    
    @Override
    public BaseFileStorage getStorage() {
        return instanceMetadataStorage;
    }

    /**
     * Returns the File rather than a stream; ImagePixelsProvider reads it with Jackson after this
     * call.
     */
    @Override
    public File getContent(CacheableInstance param) throws Exception {
        CacheFile cacheFile = prepareContent(param);
        nfsSynchronization.checkIsFileSynchronized(getStorage().getCacheFile(cacheFile));
        return getStorage().getCacheFile(cacheFile);
    }
    
    /**
     * Reports cache presence without preparing anything, for callers that must not trigger a
     * download.
     */
    public boolean isCached(CacheableInstance param) {
        CacheFile cacheFile = getCacheFile(param);
        return instanceMetadataStorage.isCached(cacheFile);
    }
    
    /**
     * Returns the expected path without preparing or sync checks, so the file may not exist yet.
     */
    public File getContentFile(CacheableInstance param) {
        CacheFile cacheFile = super.getCacheFile(param);
        return instanceMetadataStorage.getCacheFile(cacheFile);
    }
    
}
