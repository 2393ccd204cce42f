/*
 * Makes sure the cached pixel data for a DICOM instance, or one of its frames, exists before it is
 * served, and returns the CacheFile that addresses it. prepareContent reads the requested frame
 * number and takes one of three paths. Frame -1 parses the instance metadata from
 * InstanceMetadataProvider, then starts either a video conversion or a plain frame store. A
 * positive frame stores the instance's frames if that frame is missing. Frame 0 falls back to the
 * inherited instance preparation. Cache checks go through PixelsStorage; Mp4Storage is only asked
 * whether a video already exists.
 */
package com.ellerel.meddream.content.provider.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.CacheableInstance;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.ImageId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.Mp4Storage;
import com.ellerel.meddream.cache.storage.filesystem.PixelsStorage;
import com.ellerel.meddream.content.utils.MultiframeConversionUtils;
import com.ellerel.meddream.exception.storage.FileCacheException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.instance.InstanceMetaDataResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;

import java.util.concurrent.RejectedExecutionException;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class ImagePixelsProvider extends BaseFileProviderFromInstanceId {

    /**
     * Parses the cached metadata file into InstanceMetaDataResource on the frame -1 path.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();
    private final PixelsStorage pixelsStorage;
    private final Mp4Storage mp4Storage;
    private final InstanceMetadataProvider instanceMetadataProvider;

    public ImagePixelsProvider(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage, DicomDataCacheWrapper dicomDataCache,
                               CacheKeyGenerator cacheKeyGenerator, PixelsStorage pixelsStorage, Mp4Storage mp4Storage, InstanceMetadataProvider instanceMetadataProvider) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.pixelsStorage = pixelsStorage;
        this.mp4Storage = mp4Storage;
        this.instanceMetadataProvider = instanceMetadataProvider;
    }

    @Override
    public BaseFileStorage getStorage() {
        return pixelsStorage;
    }

    @Override
    public CacheFile prepareContent(CacheableInstance param) {
        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();
        // Parameters that are not an ImageId count as frame 0, so they always take the inherited
        // preparation path.
        int frameId = param instanceof ImageId imageId ? imageId.getFrameId() : 0;

        // For frame -1 the cache file points at frame 1, so "is frame 1 cached" stands in for the
        // whole multiframe instance. Example: frameId -1 gives a CacheFile for frame 1; frameId 3
        // gives one for frame 3.
        CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(), studyUid, seriesUid, instanceUid, frameId == -1 ? 1 : frameId, storageId);
        if (frameId == -1) {
            try {
                // getContent prepares the metadata file first if needed, so this call may itself
                // trigger caching before the file is parsed.
                InstanceMetaDataResource instanceMetaDataResource = objectMapper.readValue(
                        instanceMetadataProvider.getContent(param), InstanceMetaDataResource.class);
                // Conversion is started only when the check on properties and metadata passes and
                // no video is cached for the instance. If a video already exists, control falls to
                // the else-if, which stores frames only when frame 1 is missing.
                if (MultiframeConversionUtils.isConvertable(cachePreparationProperties, instanceMetaDataResource)
                        && !mp4Storage.isCached(new CacheFile(AuthenticationTokenUtils.getSessionId(), studyUid, seriesUid, instanceUid, storageId))) {
                    dicomDataCache.storeMultiFramesToCacheAndConvertToVideo(studyUid, seriesUid, instanceUid, storageId, null);
                } else if (!getStorage().isCached(cacheFile)) {
                    dicomDataCache.storeFramesToCache(studyUid, seriesUid, instanceUid, storageId, null);
                }
            } catch (RejectedExecutionException e) {
                throw e;
            } catch (Exception e) {
                // Any other failure, including unreadable metadata JSON, becomes a
                // FileCacheException with UNPROCESSABLE_ENTITY carrying the parameter's text.
                throw new FileCacheException(param.toString(), HttpStatus.UNPROCESSABLE_ENTITY, e);
            }
        } else if (frameId > 0) {
            prepareContentIfHasFrame(param, cacheFile, studyUid, seriesUid, instanceUid, storageId);
        } else if (!getStorage().isCached(cacheFile)) {
            super.prepareContent(param);
        }
        return cacheFile;
    }

    /**
     * Stores the whole instance's frames when the given frame's file is absent, using the same
     * exception mapping as the frame -1 path. It is public, so callers must pass a cacheFile that
     * matches the UIDs given.
     */
    public void prepareContentIfHasFrame(CacheableInstance param, CacheFile cacheFile, String studyUid, String seriesUid, String instanceUid, String storageId) {
        try {
            if (!getStorage().isCached(cacheFile)) {
                dicomDataCache.storeFramesToCache(studyUid, seriesUid, instanceUid, storageId, null);
            }
        } catch (RejectedExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new FileCacheException(param.toString(), HttpStatus.UNPROCESSABLE_ENTITY, e);
        }
    }

}
