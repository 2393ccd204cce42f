/*
 * Returns the cached thumbnail file for an instance, generating the thumbnail when storage lacks
 * it. Generation fetches the DICOM instance from the gateway, builds a thumbnail-only image for
 * the selected frame and stores it at 150 by 150. It runs under a per-instance lock and stops
 * early when an error is already recorded for that instance. The cache file identity includes the
 * session id and the frame, and getCacheFile requires an InstanceId parameter.
 */
package com.ellerel.meddream.content.provider.impl;

import com.garberex.dicom.CustomDicomReader;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.CacheableInstance;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.service.ImageGatewayWrapper;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.ThumbnailsStorage;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.UidUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;

import org.springframework.stereotype.Service;

@Service
public class ThumbnailProvider extends BaseFileProviderFromInstanceId {

    private final ThumbnailsStorage thumbnailsStorage;
    private final ImageGatewayWrapper pacsGatewayWrapper;

    public ThumbnailProvider(CachePreparationProperties cachePreparationProperties, CacheStorage cacheStorage,
                             DicomDataCacheWrapper dicomDataCache, CacheKeyGenerator cacheKeyGenerator,
                             ThumbnailsStorage thumbnailsStorage, ImageGatewayWrapper pacsGatewayWrapper) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.thumbnailsStorage = thumbnailsStorage;
        this.pacsGatewayWrapper = pacsGatewayWrapper;

    }

    @Override
    public BaseFileStorage getStorage() {
        // The base file provider works against this storage.
        return this.thumbnailsStorage;
    }

    @Override
    public File getContent(CacheableInstance param) throws Exception {
        // The File from the base class is returned unchanged; generation below only fills storage
        // when the thumbnail is not yet cached.
        File file = super.getContent(param);
        if (!this.thumbnailsStorage.isCached(getCacheFile(param))) {
            this.generateThumbnail(param);
        }
        return file;
    }

    void generateThumbnail(CacheableInstance param) throws Exception {
        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();
        // check the preparation error cache
        String cacheKey = this.cacheKeyGenerator.getCacheKey(studyUid, seriesUid, instanceUid, storageId);
        // The lock uses the same key as the preparation message cache, so generation for one
        // instance runs one thread at a time.
        Lock lock = this.dicomDataCache.lockInstance(cacheKey);
        try {
            PreparationMessage preparationMessage = this.cacheStorage.getFromPreparationMessageCache(cacheKey);
            // A recorded ERROR for this instance is rethrown with its message instead of
            // requesting the image from the gateway again.
            if (preparationMessage != null && preparationMessage.getStatus() == PreparationMessage.Status.ERROR) {
                throw new UncheckedException(preparationMessage.getMessage());
            }
            CustomDicomImage customDicomImage = null;
            // Series and instance UIDs are normalised through UidUtils before the gateway request.
            // The stream is closed by try-with-resources.
            try (InputStream inputStream = this.pacsGatewayWrapper.getImageInputStream(storageId, studyUid, UidUtils.getSeriesInstanceUid(seriesUid), UidUtils.getSopInstanceUid(instanceUid), AuthenticationTokenUtils.getExtraParameters(storageId))) {
                CustomDicomReader customDicomReader = new CustomDicomReader();

                CustomDicomObject customDicomObject = customDicomReader.customRead(inputStream, true);
                String fakeFrameId = UidUtils.getFakeFrameId(instanceUid);
                // A fake frame id counts from 1, so "3" becomes index 2, and no fake id gives 0. A
                // non-numeric fake id throws NumberFormatException.
                Integer frameId = fakeFrameId == null ? 0 : Integer.valueOf(fakeFrameId) - 1;
                // When no fake frame was given, a positive frame on an InstanceId is used as it
                // is, so frame 4 stays 4.
                if (frameId == 0 && param instanceof InstanceId inst && inst.getFrame() > 0) {
                    frameId = inst.getFrame();
                }
                CustomDicomImageBuilder customDicomImageBuilder = new CustomDicomImageBuilder(customDicomObject.getDicomObject());
                customDicomImage = customDicomImageBuilder.getCustomDicomImage(frameId, CustomDicomImage.CreationOptions.ONLY_THUMBNAIL);
                // store thumbnail to cache
                this.thumbnailsStorage.storeToCache(new ThumbnailsStorage.ThumbnailsStorageParam(customDicomImage, 150, 150), new InstanceId(studyUid, seriesUid, UidUtils.getSopInstanceUid(instanceUid), storageId, fakeFrameId == null ? null : Integer.valueOf(fakeFrameId), frameId), AuthenticationTokenUtils.getSessionId());
            } finally {
                // Frees the decoded image even when storing fails. The image is null if reading
                // failed before the image was built.
                if (customDicomImage != null)
                    customDicomImage.releaseImageData();
            }
        } finally {
            // The outer finally unlocks even when a stored error is rethrown or the gateway call
            // fails.
            this.dicomDataCache.unlock(lock);
        }
    }

    @Override
    protected CacheFile getCacheFile(CacheableInstance param) {
        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();
        // A parameter that is not an InstanceId throws ClassCastException here. The frame may be
        // null and is passed on as is.
        Integer frameId = ((InstanceId) param).getFrame();
        return new CacheFile(AuthenticationTokenUtils.getSessionId(), studyUid, seriesUid, instanceUid, frameId, storageId);
    }

}
