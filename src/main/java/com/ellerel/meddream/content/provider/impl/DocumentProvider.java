/*
 * Provides document files for an instance through the inherited flow of preparing, checking and
 * returning the file, with the documents storage as the place where those files are kept.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.DocumentsStorage;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import org.springframework.stereotype.Service;

@Service
public class DocumentProvider extends BaseFileProviderFromInstanceId {

    private final DocumentsStorage documentsStorage;

    public DocumentProvider(CachePreparationProperties cachePreparationProperties,
                            CacheStorage cacheStorage,
                            DicomDataCacheWrapper dicomDataCache,
                            CacheKeyGenerator cacheKeyGenerator,
                            DocumentsStorage documentsStorage
    ) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.documentsStorage = documentsStorage;
    }

    /**
     * Every cache lookup and synchronization check for documents goes through the storage returned
     * here.
     */
    @Override
    public BaseFileStorage getStorage() {
        return documentsStorage;
    }
}
