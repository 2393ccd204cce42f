/*
 * Caches the pixel data of one frame of a DICOM instance as a file whose name is the FRAME suffix
 * followed by the frame id. storeToCache builds a temporary file with that name, fills it with
 * doSave and moves it into the cache. If saving or moving fails, the temporary file is deleted and
 * the exception is rethrown. doSave writes HTJ2K-encoded bytes as they are when the image has
 * them; otherwise it writes raw pixels through a stream whose compression follows the preparation
 * properties.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class PixelsStorage extends BaseFileStorage<PixelsStorage.PixelStorageParam, InstanceId> {

    @Autowired
    public PixelsStorage(CachePreparationProperties cacheProperties,
                         CacheStorage cacheStorage,
                         @Nullable DicomFileModificationTracker dicomFileModificationTracker,
                         @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
        super(cacheProperties, cacheStorage, dicomFileModificationTracker, System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return getCacheFile(cacheFile, CachedFileSuffix.FRAME);
    }

    @Override
    protected File getCacheFile(CacheFile cacheFile, CachedFileSuffix suffix) {
        File frameFile = super.getCacheFile(cacheFile, CachedFileSuffix.FRAME);
        // The suffix argument is ignored. For frame 2 the result is the FRAME file name with 2
        // appended, which is the same name getSuffix(2) produces when the file is written.
        return new File(frameFile.getParentFile(), frameFile.getName() + cacheFile.getFrameId());
    }

    private String getSuffix(Integer frameId) {
        return CachedFileSuffix.FRAME.getString() + frameId;
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // When compareWithTimestampOfDicom is false, an existing frame file counts as cached even
        // if it is obsolete.
        return super.isCached(cacheFile, CachedFileSuffix.FRAME) &&
                (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(PixelStorageParam storageParam, InstanceId instanceId, String sessionId) throws Exception {
        CustomDicomImage customDicomImage = storageParam.customDicomImage;

        int frameId = storageParam.frameId;

        // The frame id is not part of this CacheFile; it reaches the file name only through the
        // temporary-file suffix. The instance UID comes from the inherited getInstanceUid rather
        // than straight from instanceId.
        CacheFile cacheFile = new CacheFile(sessionId,
                instanceId.getStudyUid(),
                instanceId.getSeriesUid(),
                getInstanceUid(instanceId),
                instanceId.getStorageId());
        File file = createTempFile(cacheFile, getSuffix(frameId));

        try {
            doSave(customDicomImage, file);
            // The move is inside the try block, so a failed move also removes the temporary file.
            renameTempFileAndStoreInCache(file);
        } catch (Exception ex) {
            PathUtils.deletePath(file.toPath());
            throw ex;
        }
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.FRAME;
    }

    void doSave(CustomDicomImage customDicomImage, File file) throws IOException {
        // Encoded HTJ2K bytes are written unchanged and bypass both compression settings.
        if (customDicomImage.getHtj2kPixels() != null) {
            // Store encoded pixel data to cache if it is available
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(customDicomImage.getHtj2kPixels());
            }
        } else {
            // The stream applies the general pixel compression setting together with the setting
            // for compression in steps.
            try (OutputStream os = createOutputStreamWithCompressionMethod(file,
                    cachePreparationProperties.getCompressPixelsBeforeSave(),
                    cachePreparationProperties.getCompressPixelsInStepsBeforeSave())) {
                RawPixelsUtils.save(customDicomImage, os);
            }
        }
    }

    /**
     * Holds the decoded image and the frame number used to name its cache file.
     */
    public static class PixelStorageParam {
        final CustomDicomImage customDicomImage;
        final int frameId;

        public PixelStorageParam(CustomDicomImage customDicomImage, int frameId) {
            this.customDicomImage = customDicomImage;
            this.frameId = frameId;
        }
    }
}
