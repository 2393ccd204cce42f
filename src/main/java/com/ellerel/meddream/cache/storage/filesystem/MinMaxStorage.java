/*
 * Stores per-frame pixel statistics for one instance in a small comma-separated text file. The
 * file holds the minimum and maximum pixel value, optionally followed by a CRC. The file name is
 * the MIN_MAX suffix followed by the frame id, so every frame of an instance gets its own file. By
 * default the cached check does not compare with the DICOM timestamp, and a store with no values
 * at all writes nothing.
 */
package com.ellerel.meddream.cache.storage.filesystem;

import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.service.DicomFileModificationTracker;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.image.ImageUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.DependsOn;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
@DependsOn("systemPropertiesConfiguration")
public class MinMaxStorage extends BaseFileStorage<PixelsStorage.PixelStorageParam, InstanceId> {

    @Autowired
    public MinMaxStorage(CachePreparationProperties cacheProperties, CacheStorage cacheStorage,
                         @Nullable DicomFileModificationTracker dicomFileModificationTracker,
                         @Qualifier("replicate-file-executor") ThreadPoolTaskExecutor replicateFileExecutor) {
        super(cacheProperties, cacheStorage, dicomFileModificationTracker, System.getProperty("APPLICATION-STARTUP-TIME"),
                replicateFileExecutor);
    }

    @Override
    public File getCacheFile(final CacheFile cacheFile) {
        // Delegates to the two-argument override, which adds the frame id.
        return getCacheFile(cacheFile, CachedFileSuffix.MIN_MAX);
    }

    @Override
    protected File getCacheFile(CacheFile cacheFile, CachedFileSuffix cachedFileSuffix) {
        // Whatever suffix is passed, the MIN_MAX name is used and the CacheFile's frame id is
        // appended; for frame 3 the name becomes the base name followed by 3.
        File file = super.getCacheFile(cacheFile, CachedFileSuffix.MIN_MAX);
        return new File(file.getParentFile(), file.getName() + cacheFile.getFrameId());
    }

    /**
     * Builds the same suffix-plus-frame-id name for the temp file, e.g. frame 7 gives the MIN_MAX
     * string followed by 7.
     */
    private String getSuffix(Integer frameId) {
        return CachedFileSuffix.MIN_MAX.getString() + frameId;
    }

    @Override
    public boolean isCached(final CacheFile cacheFile) {
        // Passes false, so by default an existing file counts as cached without checking it
        // against the DICOM timestamp.
        return isCached(cacheFile, false);
    }

    @Override
    public boolean isCached(final CacheFile cacheFile, boolean compareWithTimestampOfDicom) {
        return super.isCached(cacheFile, CachedFileSuffix.MIN_MAX)
                && (!compareWithTimestampOfDicom || !super.isObsolete(cacheFile));
    }

    @Override
    public void storeToCache(final PixelsStorage.PixelStorageParam storageParam, final InstanceId instanceId, String
            sessionId) throws Exception {
        CustomDicomImage customDicomImage = storageParam.customDicomImage;

        // With min, max and CRC all null there is nothing to record, so no file is created and
        // isCached stays false for that frame.
        if (customDicomImage.getMinPixelValue() == null
                && customDicomImage.getMaxPixelValue() == null
                && customDicomImage.getCrcValue() == null
        ) {
            return;
        }

        int frameId = storageParam.frameId;

        CacheFile cacheFile = new CacheFile(sessionId,
                instanceId.getStudyUid(),
                instanceId.getSeriesUid(),
                getInstanceUid(instanceId),
                instanceId.getStorageId());
        // The frame-specific suffix keeps temp files of different frames of the same instance
        // apart.
        File file = createTempFile(cacheFile, getSuffix(frameId));
        // The temp file is renamed only after doSave has closed it; on failure it is deleted and
        // the exception rethrown.
        try {
            doSave(customDicomImage, file);
            renameTempFileAndStoreInCache(file);
        } catch (Exception ex) {
            PathUtils.deletePath(file.toPath());
            throw ex;
        }
    }

    @Override
    protected CachedFileSuffix getCachedFileSuffix() {
        return CachedFileSuffix.MIN_MAX;
    }

    /**
     * The layout is min, then a comma that is always written, then max, then a comma and the CRC
     * only when a CRC exists. Min 0 and max 255 without a CRC give "0,255"; only max 500 gives
     * ",500"; a missing min and max with a CRC gives ",," followed by the CRC.
     */
    void doSave(CustomDicomImage customDicomImage, File file) throws IOException {

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            if (customDicomImage.getMinPixelValue() != null) {
                writer.write(customDicomImage.getMinPixelValue().toString());
            }
            writer.write(',');
            if (customDicomImage.getMaxPixelValue() != null) {
                writer.write(customDicomImage.getMaxPixelValue().toString());
            }
            if (customDicomImage.getCrcValue() != null) {
                writer.write(',');
                // The CRC's int value is passed through ImageUtils.intToLongUnsigned and written
                // as a long in decimal.
                long unsignedCrc = ImageUtils.intToLongUnsigned(customDicomImage.getCrcValue().intValue());
                writer.write(Long.toString(unsignedCrc));
            }
        }
    }
}
