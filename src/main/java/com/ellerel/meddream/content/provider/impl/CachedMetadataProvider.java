/*
 * Reads a study's cached metadata as a list of resources from a JSON file in the cached metadata
 * storage. The cache entry is keyed by the current session id, the study UID and the storage id.
 * getContent reads the file without preparing it, and isCached lets callers check for it first.
 */
package com.ellerel.meddream.content.provider.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.CachedMetadataStorage;
import com.ellerel.meddream.cache.storage.filesystem.CachedMetadataStorage.CachedMetadataResource;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CachedMetadataProvider extends BaseContentProvider<List<CachedMetadataResource>, StudyId> {

    /**
     * A single instance with default settings is shared across calls. An ObjectMapper that is not
     * reconfigured can be used from several threads for reading.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final CachedMetadataStorage cachedMetadataStorage;

    public CachedMetadataProvider(CachePreparationProperties cachePreparationProperties,
                                  CachedMetadataStorage cachedMetadataStorage,
                                  CacheStorage cacheStorage,
                                  DicomDataCacheWrapper dicomDataCache,
                                  CacheKeyGenerator cacheKeyGenerator
    ) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.cachedMetadataStorage = cachedMetadataStorage;
    }

    @Override
    public List<CachedMetadataResource> getContent(final StudyId studyId) throws IOException {
        // The key includes the calling session's id, so the same study cached under another
        // session is not found here.
        CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(), studyId.getStudyUid(),
                studyId.getStorageId());

        File file = cachedMetadataStorage.getCacheFile(cacheFile);

        // Throws IOException if the file is missing or is not valid JSON. The TypeReference takes
        // List<CachedMetadataResource> from the return type, so elements are read as that class
        // rather than as maps.
        return objectMapper.readValue(file, new TypeReference<>() {
        });
    }

    /**
     * Checks whether the metadata of the study is already in the cache for the current session.
     */
    public boolean isCached(StudyId studyId) {
        // Builds the same key as getContent, so a true result means getContent will look at an
        // existing entry.
        return cachedMetadataStorage.isCached(new CacheFile(
                AuthenticationTokenUtils.getSessionId(),
                studyId.getStudyUid(),
                studyId.getStorageId()
        ));
    }
}
