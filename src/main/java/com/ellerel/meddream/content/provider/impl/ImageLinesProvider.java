/*
 * Returns pixel bytes for an image line request in one of two ways, chosen by the pixel
 * compression setting. With GZIP step compression, the prepared file in the pixel lines storage is
 * returned as raw bytes. Otherwise, the instance's cached tags and pixel file are passed to the
 * pixel lines service, which extracts the requested lines. getStorage and getCacheFile follow the
 * same switch, so the storage and key shape match the branch taken.
 */
package com.ellerel.meddream.content.provider.impl;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.CacheableInstance;
import com.ellerel.meddream.api.DicomDataCacheWrapper;
import com.ellerel.meddream.cache.model.ImageLineId;
import com.ellerel.meddream.cache.service.CacheKeyGenerator;
import com.ellerel.meddream.cache.service.PixelLinesService;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.PixelLinesStorage;
import com.ellerel.meddream.cache.storage.filesystem.PixelsStorage;
import com.ellerel.meddream.cache.storage.filesystem.TagsStorage;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.FeatureResource;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.UidUtils;
import com.ellerel.toolkit.jdt.model.DicomTag;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ImageLinesProvider extends PreparableContentProvider<byte[], ImageLineId> {

    private final PixelsStorage pixelsStorage;
    private final PixelLinesStorage pixelLinesStorage;
    private final TagsStorage tagsStorage;
    private final PixelLinesService pixelLinesService;

    public ImageLinesProvider(CachePreparationProperties cachePreparationProperties,
                              CacheStorage cacheStorage,
                              DicomDataCacheWrapper dicomDataCache,
                              CacheKeyGenerator cacheKeyGenerator,
                              PixelsStorage pixelsStorage,
                              TagsStorage tagsStorage,
                              PixelLinesService pixelLinesService,
                              PixelLinesStorage pixelLinesStorage
    ) {
        super(cachePreparationProperties, cacheStorage, dicomDataCache, cacheKeyGenerator);
        this.pixelsStorage = pixelsStorage;
        this.tagsStorage = tagsStorage;
        this.pixelLinesService = pixelLinesService;
        this.pixelLinesStorage = pixelLinesStorage;
    }

    @Override
    public byte[] getContent(ImageLineId param) throws Exception {
        // The synchronization check goes through getStorage, which picks the lines storage or the
        // pixels storage by the same setting as the branch below.
        CacheFile cacheFile = prepareContent(param);
        nfsSynchronization.checkIsFileSynchronized(getStorage().getCacheFile(cacheFile));
        if (isStepCompressionConfigured()) {
            // In step mode the cached file already holds the finished lines, so its whole content
            // is returned with no further processing.
            return Files.readAllBytes(pixelLinesStorage.getCacheFile(cacheFile).toPath());
        }
        return getLines(param, cacheFile);
    }

    private byte[] getLines(ImageLineId imageLineId, CacheFile cacheFile) throws IOException {
        // Builds a separate key for the tag cache from the pixel key's session, study and storage
        // ids. The series and instance UIDs are passed through the UidUtils helpers, and the
        // six-argument key's numeric field is left out.
        CacheFile tagCacheFile = new CacheFile(cacheFile.getSessionId(), cacheFile.getStudyUid(), UidUtils.getSeriesInstanceUid(cacheFile.getSeriesUid()), UidUtils.getSopInstanceUid(cacheFile.getInstanceUid()), cacheFile.getStorageId());
        Map<String, DicomTag> tags = tagsStorage.getFromCache(tagCacheFile);
        // The service receives the full tag map, the line request and the cached pixel file, and
        // returns the extracted bytes.
        return pixelLinesService.getLines(tags, imageLineId, pixelsStorage.getCacheFile(cacheFile));
    }

    @Override
    public BaseFileStorage getStorage() {
        if (isStepCompressionConfigured()) {
            return pixelLinesStorage;
        }

        return pixelsStorage;
    }

    /**
     * In step mode the key carries the step requested by the ImageLineId. Otherwise the
     * six-argument form is used with a fixed 0 in its fifth position.
     */
    @Override
    protected CacheFile getCacheFile(CacheableInstance param) {
        String studyUid = param.getStudyUid();
        String seriesUid = param.getSeriesUid();
        String instanceUid = param.getInstanceUid();
        String storageId = param.getStorageId();

        if (isStepCompressionConfigured()) {
            // The cast assumes the parameter is an ImageLineId. Any other CacheableInstance would
            // throw ClassCastException, but only in step mode.
            return new CacheFile(AuthenticationTokenUtils.getSessionId(), studyUid, seriesUid, instanceUid, null, storageId, null, null, ((ImageLineId) param).getStep(), null);
        } else {
            return new CacheFile(AuthenticationTokenUtils.getSessionId(), studyUid, seriesUid, instanceUid, 0, storageId);
        }
    }

    /**
     * True only when the configured value is exactly GZIP. Any other value, including null,
     * selects the path that reads the tags and pixel file.
     */
    private boolean isStepCompressionConfigured() {
        return FeatureResource.PixelsCompression.GZIP == cachePreparationProperties.getCompressPixelsInStepsBeforeSave();
    }
}
