/*
 * Overrides only the storage hook, so every cache file the inherited instance-id code resolves
 * comes from the injected tags storage.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.TagsStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.stereotype.Service;

/**
 * Serves instance tag content through the inherited instance-id logic, backed by the tags storage.
 */
@Service
public class TagProvider extends InputStreamProviderFromInstanceId {

    /**
     * Assigned once in the constructor and returned unchanged by getStorage.
     */
    private final TagsStorage tagsStorage;

    public TagProvider(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage,
                       DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator, TagsStorage tagsStorage) {
        // The shared cache dependencies go to the parent, and only the tags storage is kept here.
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.tagsStorage = tagsStorage;
    }

    /**
     * Returning a different storage here would make the parent resolve cache files elsewhere.
     */
    @Override
    public BaseFileStorage getStorage() {
        return tagsStorage;
    }

}
