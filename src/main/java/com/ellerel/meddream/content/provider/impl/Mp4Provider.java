/*
 * Resolves the cached MP4 video file for an instance and returns it without preparing or checking
 * that it exists. The lookup key is the session, study, series, instance and storage id plus the
 * requested video codec, so each codec maps to its own file.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.Mp4Storage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.io.File;

import org.springframework.stereotype.Service;

@Service
public class Mp4Provider extends BaseContentProvider<File, InstanceId> {

    private final Mp4Storage mp4Storage;

    public Mp4Provider(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache,
                       CacheKeyGenerator cacheKeyGenerator, Mp4Storage mp4Storage) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.mp4Storage = mp4Storage;
    }

    @Override
    public File getContent(InstanceId param) {
        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();
        String videoCodec = param.getVideoCodec();

        // Frame is null because a video covers the whole instance. The other null slots leave the
        // remaining key fields unset.
        CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(), studyUid, seriesUid, instanceUid, null, storageId,
                null, videoCodec, null, null);

        // The returned File may not exist; callers must check or ensure ImagePixelsProvider's
        // conversion ran first.
        return mp4Storage.getCacheFile(cacheFile);
    }
}
