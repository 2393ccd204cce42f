/*
 * Base for providers that return cached content as an open stream: getContent prepares the file,
 * waits until NFS sync reports it present, and then opens it. Subclasses supply storage and, if
 * needed, preparation.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;

import java.io.FileInputStream;
import java.io.InputStream;

public abstract class InputStreamProviderFromInstanceId extends PreparableContentProvider<InputStream, InstanceId> {

    protected InputStreamProviderFromInstanceId(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
    }

    @Override
    public InputStream getContent(InstanceId param) throws Exception {
        CacheFile cacheFile = prepareContent(param);
        // The sync check runs after preparation, so a file written by another node is not opened
        // before it is visible here.
        nfsSynchronization.checkIsFileSynchronized(getStorage().getCacheFile(cacheFile));
        // The caller owns the returned stream and must close it.
        return new FileInputStream(getStorage().getCacheFile(cacheFile));
    }

}
