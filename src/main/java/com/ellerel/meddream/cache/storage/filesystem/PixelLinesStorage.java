/*
 * Caches the pixel lines of a DICOM image as one file per step. storeToCache first writes the
 * whole image's raw pixels to a temporary file. For each step it asks PixelLinesService for that
 * step's bytes, read from the temporary file, writes them to a step file and moves that file into
 * the cache. The whole-image file is then deleted. Lookups name a step file by appending the step
 * number to the LINE file name, and isCached also rejects obsolete files unless that check is
 * turned off.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.ImageLineId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.cache.service.PixelLinesService;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.FeatureResource;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.DicomTag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class PixelLinesStorage extends BaseFileStorage<PixelLinesStorage.PixelLinesStorageParam, ImageLineId> {

    /**
     * Used only in storeToCache, to produce the bytes of each step from the temporary whole-image
     * file.
     */
    private final PixelLinesService pixelLinesService;

    public PixelLinesStorage(CachePreparationProperties cacheProperties,
                             CacheStorage cacheStorage,
                             @Nullable DicomFileModificationTracker dicomFileModificationTracker,
                             PixelLinesService pixelLinesService,
                             @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
        // The startup time is read from a system property while the constructor runs, and
        // @DependsOn makes the systemPropertiesConfiguration bean initialise before this one.
        super(cacheProperties, cacheStorage, dicomFileModificationTracker, System.getProperty("APPLICATION-STARTUP-TIME"), replicateFileExecutor);
        this.pixelLinesService = pixelLinesService;
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        return getCacheFile(cacheFile, CachedFileSuffix.LINE);
    }

    @Override
    protected File getCacheFile(CacheFile cacheFile, CachedFileSuffix suffix) {
        // The suffix argument is ignored and LINE is always used. The step number is appended to
        // the base name in the same directory, so step 3 gives the LINE file name followed by 3.
        File file = super.getCacheFile(cacheFile, CachedFileSuffix.LINE);
        return new File(file.getParentFile(), file.getName() + cacheFile.getStep());
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        return isCached(cacheFile, true);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        // With compareWithTimestampOfDicom false the obsolescence check is skipped, so an existing
        // file counts as cached even if it is stale.
        return super.isCached(cacheFile, CachedFileSuffix.LINE) &&
                (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(PixelLinesStorageParam storageParam, ImageLineId imageLineId, String sessionId) throws Exception {
        CustomDicomImage customDicomImage = storageParam.customDicomImage;

        // The unused fields are left null; the step from imageLineId is carried along, but each
        // step file below gets its own index suffix.
        CacheFile cacheFile = new CacheFile(sessionId,
                imageLineId.getStudyUid(),
                imageLineId.getSeriesUid(),
                imageLineId.makeInstanceUid(),
                null,
                imageLineId.getStorageId(),
                null,
                null,
                imageLineId.getStep(),
                null);
        // This temporary file holds the full raw pixels and is the input that getLines reads for
        // every step; the finally block deletes it whether or not the loop succeeds.
        File file = createTempFile(cacheFile, CachedFileSuffix.LINE.getString());

        try {
            try (OutputStream os = new FileOutputStream(file)) {
                RawPixelsUtils.save(customDicomImage, os);
            }

            // Each step i gets its own ImageLineId with step index i and getStepCount() - 1 in the
            // fourth position, so with four steps the loop asks for steps 0 to 3, passing 3 each
            // time.
            for (int i = 0; i < imageLineId.getStepCount(); i++) {
                // The name is the LINE suffix plus the step index, which matches the step number
                // that getCacheFile appends when the file is looked up.
                File stepFile = createTempFile(cacheFile, CachedFileSuffix.LINE.getString() + i);
                byte[] data = pixelLinesService.getLines(storageParam.tags,
                        new ImageLineId(
                                imageLineId.getStudyUid(),
                                imageLineId.getSeriesUid(),
                                imageLineId.makeInstanceUid(),
                                imageLineId.getStepCount() - 1,
                                i,
                                imageLineId.getStorageId()
                        ),
                        file);
                // Step data is written with the compression flag FALSE and the property that
                // controls compression in steps. If the write fails, only this step file is
                // deleted and the exception propagates, while steps already moved into the cache
                // stay there.
                try (OutputStream os = createOutputStreamWithCompressionMethod(
                        stepFile, FeatureResource.PixelsCompression.FALSE, cachePreparationProperties.getCompressPixelsInStepsBeforeSave())) {
                    os.write(data);
                } catch (Exception ex) {
                    PathUtils.deletePath(stepFile.toPath());
                    throw ex;
                }

                // Runs after the stream has been closed, so the file that is moved into the cache
                // is complete.
                renameTempFileAndStoreInCache(stepFile);
            }
        } finally {
            PathUtils.deletePath(file.toPath());
        }
    }

    @Override
    public boolean remove(final CacheFile cacheFile) {
        boolean ret = false;
        try {
            // Deletes every file in the directory whose name starts with the LINE suffix. This
            // removes all steps at once, not only the step in cacheFile. The method returns false
            // when the directory cannot be listed or an IOException is caught.
            Path parentDir = getCacheFile(cacheFile).toPath().getParent();
            // listFiles returns null when the path is not a directory or cannot be read.
            File[] children = parentDir.toFile().listFiles();
            if (children == null) {
                return false;
            }
            List<File> files = Arrays.stream(children)
                    .filter(f -> f.getName().startsWith(CachedFileSuffix.LINE.getString()))
                    .toList();
            for (File file : files) {
                // The first delete that fails ends the loop, so files later in the list stay on
                // disk.
                Files.delete(file.toPath());
            }
            ret = true;
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return ret;
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.LINE;
    }

    /**
     * The image is saved to the temporary whole-image file, and the tags are passed to getLines
     * for each step.
     */
    public static class PixelLinesStorageParam {
        final CustomDicomImage customDicomImage;
        final Map<String, DicomTag> tags;

        public PixelLinesStorageParam(CustomDicomImage customDicomImage, Map<String, DicomTag> tags) {
            this.customDicomImage = customDicomImage;
            this.tags = tags;
        }
    }
}
