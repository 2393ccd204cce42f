/*
 * Stores a thumbnail per instance, or per frame, under the THUMB suffix, built by one of two
 * routes chosen from a ThumbnailsStorageParam. A decoded CustomDicomImage is saved at the given
 * width and height straight into a base-class temp file. A CustomDicomObject is rendered by
 * ThumbnailUtils, using the executable path from ThumbnailsCacheProperties, into a sibling .jpg
 * file that is then moved onto the temp file. Either way the temp file is handed to
 * renameTempFileAndStoreInCache, and files are deleted on failure. getCacheFile appends the frame
 * number to the name for every frame except 0.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.configuration.ThumbnailsCacheProperties;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.image.ThumbnailUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
@DependsOn("systemPropertiesConfiguration")
public class ThumbnailsStorage extends BaseFileStorage<ThumbnailsStorage.ThumbnailsStorageParam, InstanceId> {

    private final ThumbnailsCacheProperties thumbnailsCacheProperties;

    public ThumbnailsStorage(CachePreparationProperties cachePreparationProperties,
                             ThumbnailsCacheProperties thumbnailsCacheProperties,
                             CacheStorage cacheStorage,
                             @Nullable DicomFileModificationTracker dicomFileModificationTracker,
                             @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
        super(cachePreparationProperties,
                cacheStorage,
                dicomFileModificationTracker,
                System.getProperty("APPLICATION-STARTUP-TIME"),
                replicateFileExecutor);
        this.thumbnailsCacheProperties = thumbnailsCacheProperties;
    }

    /**
     * Returns the configured executable path as a string; only the CustomDicomObject route uses
     * it.
     */
    String getExec() {
        return thumbnailsCacheProperties.getFfMpegExecutable().toString();
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return super.getCacheFile(cacheFile, CachedFileSuffix.THUMB);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        return super.isCached(cacheFile, CachedFileSuffix.THUMB) && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(ThumbnailsStorageParam thumbnailsStorageParam, InstanceId instanceId, String sessionId) throws Exception {
        // Spring's Assert throws IllegalArgumentException when both sources are null; when both
        // are set, the decoded image route below wins.
        Assert.isTrue(thumbnailsStorageParam.customDicomImage != null || thumbnailsStorageParam.dicomObject != null,
                "Incorrect storage '" + getClass().getSimpleName() + "' parameter");

        if (thumbnailsStorageParam.customDicomImage != null) {
            storeToCache(thumbnailsStorageParam.customDicomImage, thumbnailsStorageParam.width,
                    thumbnailsStorageParam.height, instanceId, sessionId);
        } else {
            storeToCache(thumbnailsStorageParam.dicomObject, instanceId, thumbnailsStorageParam.dicomFile, sessionId);
        }
    }

    @Override
    protected File getCacheFile(CacheFile cacheFile, CachedFileSuffix suffix) {
        // The suffix argument is ignored and THUMB is always used. Example: frame id 0 gives the
        // base name unchanged, while frame id 3 gives the base name followed by 3 in the same
        // directory.
        File frameFile = super.getCacheFile(cacheFile, CachedFileSuffix.THUMB);

        if (cacheFile.getFrameId() == 0) {
            // frame 0 keeps the file name without a frame number
            return new File(frameFile.getParentFile(), frameFile.getName());
        }
        return new File(frameFile.getParentFile(), frameFile.getName() + cacheFile.getFrameId());
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.THUMB;
    }


    private void storeToCache(final CustomDicomImage customDicomImage, int width, int height,
                              InstanceId instanceId, String sessionId) throws IOException {
        File file;
        // A null or 0 frame, or any non-null fake frame id, selects the frameless key and temp
        // name; otherwise the frame number goes into both the CacheFile and the temp suffix.
        if ((instanceId.getFrame() == null || instanceId.getFrame() == 0) || instanceId.getFakeFrameId() != null) {
            CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                    getInstanceUid(instanceId), instanceId.getStorageId());
            file = createTempFile(cacheFile, CachedFileSuffix.THUMB.getString());
        } else {
            CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                    getInstanceUid(instanceId), instanceId.getFrame(), instanceId.getStorageId());
            file = createTempFile(cacheFile, CachedFileSuffix.THUMB.getString() + instanceId.getFrame().toString());
        }

        try {
            doSave(customDicomImage, width, height, file);
            renameTempFileAndStoreInCache(file);
        } catch (Exception e) {
            PathUtils.deletePath(file.toPath());
            throw e;
        }
    }

    void doSave(CustomDicomImage customDicomImage, int width, int height, File file) throws IOException {
        try (OutputStream outputStream = new FileOutputStream(file)) {
            ThumbnailUtils.save(customDicomImage, outputStream, width, height);
        }
    }

    private void storeToCache(final CustomDicomObject dicomObject,
                              InstanceId instanceId, File dicomFile, String sessionId) throws IOException {
        // This route never puts a frame number in the key, whatever instanceId.getFrame() holds.
        CacheFile cacheFile = new CacheFile(sessionId, instanceId.getStudyUid(), instanceId.getSeriesUid(),
                getInstanceUid(instanceId), instanceId.getStorageId());
        File file = createTempFile(cacheFile, CachedFileSuffix.THUMB.getString());
        // The renderer writes to this separate .jpg path beside the temp file; the move with
        // REPLACE_EXISTING then places its output under the temp file's name before the hand-off.
        File jpgFile = new File(file.getParentFile(), file.getName() + ".jpg");

        try {
            doSave(dicomObject, jpgFile, dicomFile);
            Files.move(jpgFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            renameTempFileAndStoreInCache(file);
        } catch (Exception e) {
            PathUtils.deletePath(file.toPath());
            PathUtils.deletePath(jpgFile.toPath());
            throw e;
        }
    }

    void doSave(CustomDicomObject dicomObject, File jpgFile, File dicomFile) throws IOException {
        // With an extracted temp file the object itself is rendered; otherwise the renderer reads
        // the original DICOM file at the object's pixel data offset and length.
        if (dicomObject.getTempFile() != null) {
            ThumbnailUtils.save(dicomObject, jpgFile, getExec());
        } else {
            ThumbnailUtils.save(dicomFile, jpgFile, getExec(), dicomObject.getPixelDataOffset(), dicomObject.getPixelDataLength());
        }
    }

    /**
     * Each constructor fills one route: the object route with its source DICOM file, or the image
     * route with its target size. The other route's fields are left null, and width and height are
     * -1 on the object route, which never reads them.
     */
    public static class ThumbnailsStorageParam {
        final CustomDicomObject dicomObject;
        final CustomDicomImage customDicomImage;
        final int width;
        final int height;
        final File dicomFile;

        public ThumbnailsStorageParam(CustomDicomObject dicomObject, File dicomFile) {
            this.dicomObject = dicomObject;
            this.customDicomImage = null;
            this.width = -1;
            this.height = -1;
            this.dicomFile = dicomFile;
        }

        public ThumbnailsStorageParam(CustomDicomImage customDicomImage, int width, int height) {
            this.dicomObject = null;
            this.customDicomImage = customDicomImage;
            this.width = width;
            this.height = height;
            this.dicomFile = null;
        }
    }

}
