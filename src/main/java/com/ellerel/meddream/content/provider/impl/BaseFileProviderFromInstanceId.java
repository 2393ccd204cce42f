/*
 * A base for providers that return a cached file for a DICOM instance. getContent prepares the
 * cache entry, runs the synchronization check on the file in the subclass's storage, and then
 * returns that file. Subclasses choose the storage through getStorage.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.CacheableInstance;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.File;

public abstract class BaseFileProviderFromInstanceId extends PreparableContentProvider<File, CacheableInstance> {

    protected BaseFileProviderFromInstanceId(CachePreparationProperties cachePreparationProperties,
                                             CacheStorage cacheStorage,
                                             DicomDataCacheWrapper dicomDataCache,
                                             CacheKeyGenerator cacheKeyGenerator
    ) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
    }

    @Override
    public File getContent(CacheableInstance param) throws Exception {
        CacheFile cacheFile = prepareContent(param);
        // The check runs before the file is returned, so a caller only receives the file after the
        // check passes. The file is resolved from the same storage and entry for both the check
        // and the return.
        nfsSynchronization.checkIsFileSynchronized(getStorage().getCacheFile(cacheFile));
        return getStorage().getCacheFile(cacheFile);
    }

}
