/*
 * Prepares the cache entries for a DICOM instance so that later requests can be served without
 * parsing the file again. storeToCache submits an InstanceCacheWorker to the metadata executor.
 * The worker reads the DICOM stream and hands it to the first handler that accepts it: non-MPEG
 * pixel frames, MPEG video, SR, encapsulated document, KO/PR/ECG/EPS/RTSTRUCT or eye measurements.
 * It then records an OK or ERROR preparation message under the instance's cache key. Frames after
 * index 0 of a multi-frame object are cached separately by storeFramesToCache, which runs one
 * worker per frame under a lock on a "frames_" key; the MP4 path also writes frame images to a
 * temp directory and runs an external converter. The constructor writes process-wide static
 * JdtConfig settings and fixes the private tags that every read in this class extracts.
 */
package com.ellerel.meddream.cache.service;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DataElement;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.SOPClass;
import com.garberex.dicom.Tag;
import com.garberex.dicom.iioplugin.DicomImageException;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.EcgAnnotationsSettingsService;
import com.ellerel.meddream.cache.configuration.DicomParserProperties;
import com.ellerel.meddream.cache.configuration.ThumbnailsCacheProperties;
import com.ellerel.meddream.cache.model.ImageLineId;
import com.ellerel.meddream.cache.model.InstanceId;
import com.ellerel.meddream.cache.storage.filesystem.BaseFileStorage;
import com.ellerel.meddream.cache.storage.filesystem.BuiltInOverlayStorage;
import com.ellerel.meddream.cache.storage.filesystem.CADStorage;
import com.ellerel.meddream.cache.storage.filesystem.DocumentsStorage;
import com.ellerel.meddream.cache.storage.filesystem.ECGFilteredStorage;
import com.ellerel.meddream.cache.storage.filesystem.ECGStorage;
import com.ellerel.meddream.cache.storage.filesystem.EyeMeasurementsStorage;
import com.ellerel.meddream.cache.storage.filesystem.InstanceMetadataStorage;
import com.ellerel.meddream.cache.storage.filesystem.MinMaxStorage;
import com.ellerel.meddream.cache.storage.filesystem.Mp4Storage;
import com.ellerel.meddream.cache.storage.filesystem.PixelLinesStorage;
import com.ellerel.meddream.cache.storage.filesystem.PixelsStorage;
import com.ellerel.meddream.cache.storage.filesystem.SrStorage;
import com.ellerel.meddream.cache.storage.filesystem.TagsStorage;
import com.ellerel.meddream.cache.storage.filesystem.ThumbnailsStorage;
import com.ellerel.meddream.cache.storage.filesystem.VideoStorage;
import com.ellerel.meddream.exception.UncheckedException;
import com.ellerel.meddream.model.CacheFile;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.property.CachePreparationProperties;
import com.ellerel.meddream.model.resource.FeatureResource;
import com.ellerel.meddream.model.resource.ecg.EcgStructureBuilder;
import com.ellerel.meddream.util.Asserts;
import com.ellerel.meddream.util.AuthenticationTokenUtils;
import com.ellerel.meddream.util.DicomTagUtils;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.UidUtils;
import com.ellerel.toolkit.jdt.configuration.JdtConfig;
import com.ellerel.toolkit.jdt.document.EncapsulatedDocumentUtils;
import com.ellerel.toolkit.jdt.document.SrUtils;
import com.ellerel.toolkit.jdt.image.RawPixelsUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomImage;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.toolkit.jdt.model.DicomImages;
import com.ellerel.toolkit.jdt.model.DicomTag;
import com.ellerel.toolkit.jdt.model.PrivateTag;
import com.ellerel.toolkit.jdt.model.PrivateTags;
import com.ellerel.toolkit.jdt.reader.CustomDicomImageBuilder;
import com.ellerel.toolkit.jdt.tag.InstanceMetadataTags;
import com.ellerel.toolkit.jdt.tag.TagUtils;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service
public class DicomDataCache {

    private static final Logger LOGGER = LoggerFactory.getLogger(DicomDataCache.class);
    /**
     * SLF4J template whose three placeholders take the study, series and instance UIDs; each of
     * the three handlers for a refused task logs with it.
     */
    public static final String TASK_REJECTED_IMAGE_MESSAGE = "Task rejected, image: {}/{}/{}";
    /**
     * Target size handed to ThumbnailsStorageParam by FrameCacheWorker; frame images written for
     * MP4 conversion ignore it and use the image's own columns and rows.
     */
    private static final int THUMBNAIL_WIDTH = 150;
    private static final int THUMBNAIL_HEIGHT = 150;

    /**
     * Source of DICOM streams, and of file paths when direct integration is used, whenever a
     * caller supplies no local file.
     */
    private final ImageGatewayWrapper imageGatewayWrapper;

    private final TagsStorage tagsStorage;
    private final InstanceMetadataStorage instanceMetadataStorage;
    private final VideoStorage videoStorage;
    private final PixelsStorage pixelsStorage;
    private final DocumentsStorage documentsStorage;
    private final SrStorage srStorage;
    private final ThumbnailsStorage thumbnailsStorage;
    /**
     * Its assertAcceptable runs on the SOP Class UID before any handler, so any exception it
     * throws ends up as the ERROR preparation message written by workerLogic.
     */
    private final SoapAcceptanceValidator soapAcceptanceValidator;
    private final DicomParserProperties dicomParserProperties;

    private final CacheStorage cacheStorage;
    private final CacheKeyGenerator cacheKeyGenerator;
    /**
     * Read once from the properties and passed to every MultiFrameCacheWorker, where it decides
     * whether a DicomImageException on one frame is logged and skipped or fails the whole frames
     * job.
     */
    private final boolean skipInvalidFrames;

    /**
     * Only GZIP selects the line-by-line pixel storage in FrameCacheWorker, and even then only for
     * tags that pixelLinesService accepts for progressive loading.
     */
    private final FeatureResource.PixelsCompression compressPixelsInStepsBeforeSave;
    /**
     * Built here, not injected, because the workers it returns are inner classes that need this
     * instance's storages and gauges.
     */
    private final MultiFrameCacheWorkerFactory multiFrameCacheWorkerFactory;
    private final ThumbnailsCacheProperties thumbnailsCacheProperties;
    private final Mp4Storage mp4Storage;
    private final BuiltInOverlayStorage builtInOverlayStorage;

    /**
     * cleanUp shuts down this executor and the two below it.
     */
    private final ThreadPoolTaskExecutor instanceWorkerExecutorService; // lazy tasks

    private final ThreadPoolTaskExecutor frameWorkerExecutorService;   // task that prepare many frames
    private final ThreadPoolTaskExecutor expandDicomExecutorService;    // Helper tasks that are launched by lazy tasks

    /**
     * The three gauges are optional beans and may be null, so every increment is guarded; this one
     * counts refused instance tasks, the next counts refused frame tasks, and the third counts
     * OutOfMemoryError thrown inside worker call methods.
     */
    private final AtomicLong rejectedRawJobsGauge;
    private final AtomicLong rejectedFrameJobsGauge;
    private final AtomicLong outOfMemoryGauge;

    /**
     * Filled once in the constructor with five fixed tags plus the configured ones, then only
     * read: it is passed to every customRead, including reads on worker threads.
     */
    private final PrivateTags desiredPrivateTags = new PrivateTags(); // private tags extracted while reading
    private final ECGFilteredStorage ecgFilteredStorage;
    private final ECGStorage ecgStorage;
    private final MinMaxStorage minMaxStorage;
    private final CADStorage cadStorage;
    private final PixelLinesService pixelLinesService;
    private final PixelLinesStorage pixelLinesStorage;
    private final EyeMeasurementsStorage eyeMeasurementsStorage;
    private final EcgAnnotationsSettingsService ecgAnnotationsSettingsService;

    /**
     * Keeps the collaborators, then writes static JdtConfig fields that act for every reader in
     * the JVM, not only for this bean. Other methods here read some of them again, for example
     * SKIP_THUMBNAIL_PREPARATION.
     */
    public DicomDataCache(CachePreparationProperties cachePreparationProperties,
                          ImageGatewayWrapper imageGatewayWrapper,
                          TagsStorage tagsStorage,
                          InstanceMetadataStorage instanceMetadataStorage,
                          VideoStorage videoStorage,
                          PixelsStorage pixelsStorage,
                          DocumentsStorage documentsStorage,
                          SrStorage srStorage,
                          ThumbnailsStorage thumbnailsStorage,
                          SoapAcceptanceValidator soapAcceptanceValidator,
                          DicomParserProperties dicomParserProperties,
                          CacheStorage cacheStorage,
                          CacheKeyGenerator cacheKeyGenerator,
                          ThumbnailsCacheProperties thumbnailsCacheProperties,
                          Mp4Storage mp4Storage,
                          BuiltInOverlayStorage builtInOverlayStorage,
                          @Nullable @Qualifier("rejectedRawJobsGauge") AtomicLong rejectedRawJobsGauge,
                          @Nullable @Qualifier("rejectedFrameJobsGauge") AtomicLong rejectedFrameJobsGauge,
                          @Nullable @Qualifier("outOfMemoryGauge") AtomicLong outOfMemoryGauge,
                          @Qualifier("parse-dicom-metadata-executor") ThreadPoolTaskExecutor parseDicomMetadataExecutor,
                          @Qualifier("prepare-raw-files-executor") ThreadPoolTaskExecutor prepareRawFilesExecutor,
                          @Qualifier("expand-dicom-executor") ThreadPoolTaskExecutor expandDicomExecutor,
                          ECGFilteredStorage ecgFilteredStorage,
                          ECGStorage ecgStorage,
                          MinMaxStorage minMaxStorage,
                          CADStorage cadStorage,
                          PixelLinesService pixelLinesService,
                          PixelLinesStorage pixelLinesStorage,
                          EyeMeasurementsStorage eyeMeasurementsStorage,
                          EcgAnnotationsSettingsService ecgAnnotationsSettingsService) {

        this.imageGatewayWrapper = imageGatewayWrapper;
        this.tagsStorage = tagsStorage;
        this.instanceMetadataStorage = instanceMetadataStorage;
        this.videoStorage = videoStorage;
        this.pixelsStorage = pixelsStorage;
        this.documentsStorage = documentsStorage;
        this.srStorage = srStorage;
        this.thumbnailsStorage = thumbnailsStorage;
        this.soapAcceptanceValidator = soapAcceptanceValidator;
        this.dicomParserProperties = dicomParserProperties;

        this.cacheStorage = cacheStorage;
        this.cacheKeyGenerator = cacheKeyGenerator;
        this.skipInvalidFrames = cachePreparationProperties.isSkipInvalidFrames();
        this.compressPixelsInStepsBeforeSave = cachePreparationProperties.getCompressPixelsInStepsBeforeSave();
        this.rejectedFrameJobsGauge = rejectedFrameJobsGauge;
        this.rejectedRawJobsGauge = rejectedRawJobsGauge;
        this.outOfMemoryGauge = outOfMemoryGauge;
        // The factory picks the plain per-frame worker or the converter worker, depending on
        // whether a temp directory is given.
        this.multiFrameCacheWorkerFactory = new MultiFrameCacheWorkerFactory();
        this.thumbnailsCacheProperties = thumbnailsCacheProperties;
        this.mp4Storage = mp4Storage;
        this.builtInOverlayStorage = builtInOverlayStorage;

        this.instanceWorkerExecutorService = parseDicomMetadataExecutor;
        this.frameWorkerExecutorService = prepareRawFilesExecutor;

        this.expandDicomExecutorService = expandDicomExecutor;

        this.ecgFilteredStorage = ecgFilteredStorage;
        this.ecgStorage = ecgStorage;
        this.minMaxStorage = minMaxStorage;
        this.cadStorage = cadStorage;
        this.pixelLinesService = pixelLinesService;
        this.pixelLinesStorage = pixelLinesStorage;
        this.eyeMeasurementsStorage = eyeMeasurementsStorage;
        this.ecgAnnotationsSettingsService = ecgAnnotationsSettingsService;

        // Static assignments: they take effect process-wide as soon as this bean is built.
        JdtConfig.ALWAYS_USE_JDT_FRAMEWORK = false;
        JdtConfig.IGNORE_EOF_IN_FRAGMENTS = true;
        JdtConfig.SKIP_THUMBNAIL_PREPARATION = cachePreparationProperties.isSkipThumbnailPreparation();
        JdtConfig.THUMBNAIL_CREATION_MODALITIES = Collections.unmodifiableList(
                cachePreparationProperties.getThumbnailCreationModalities());
        JdtConfig.THUMBNAIL_CREATION_SOP_CLASSES = Collections.unmodifiableList(
                cachePreparationProperties.getThumbnailCreationSopClasses());
        JdtConfig.SKIP_EXPANDED_FRAME_THUMBNAIL_PREPARATION = cachePreparationProperties.isSkipExpandedFrameThumbnailPreparation();
        JdtConfig.MODALITIES_FOR_FRAME_EXTRACTION = Collections.unmodifiableList(
                cachePreparationProperties.getModalitiesForFrameExtraction());
        JdtConfig.ENHANCED_IMAGE_STORAGE_SOP_CLASS_UIDS = Collections.unmodifiableList(
                cachePreparationProperties.getSopClassesForFrameExtraction());
        JdtConfig.UPDATE_TAGS_FROM_COMPRESSED_PIXEL_CONTENT = cachePreparationProperties.isUpdateTagsFromPixelContent();
        // addAll appends the configured SOP classes to the collection JdtConfig already holds
        // instead of assigning a new list.
        JdtConfig.LEAVE_HTJ2K_PIXELS_EXCEPT_THESE_SOP_CLASSES.addAll(cachePreparationProperties.getLeaveHtj2kPixelsExceptTheseSopClasses());
        JdtConfig.PARSE_UN_AS_ILE = dicomParserProperties.getParseUNasILE();
        JdtConfig.ADJUST_BITS_STORED_TAG_FROM_UNCOMPRESSED_STREAM = cachePreparationProperties.isAdjustBitsStoredTagInUncompressedStream();

        // Only the exact string "all" selects ALL; any other value, including null, which equals()
        // handles, selects FIRST.
        if ("all".equals(cachePreparationProperties.getThumbnailCreation())) {
            JdtConfig.THUMBNAIL_CREATION = JdtConfig.ThumbnailCreation.ALL;
        } else {
            JdtConfig.THUMBNAIL_CREATION = JdtConfig.ThumbnailCreation.FIRST;
        }

        // This branch can only switch CRC calculation on. Any value except exactly "off", null
        // included, turns it on, and "off" leaves the flag as it was.
        if (!"off".equals(cachePreparationProperties.getCheckCrc())) {
            JdtConfig.CRC_CALCULATION = true;
        }

        // private tags extracted while reading
        desiredPrivateTags.addTag(
                new PrivateTag("00291010", true),
                new PrivateTag("00211106", true),
                new PrivateTag("001910D7", true),
                new PrivateTag("70530010", true),
                new PrivateTag("70531000", true)
        );
        // configurable private tags
        dicomParserProperties.getAdditionalPrivateTags().forEach(desiredPrivateTags::addTag);
        JdtConfig.USE_JDT_LOOKUP_DDICT = dicomParserProperties.getUseJdtLookupDDict();

        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Set additional private tags:{}", desiredPrivateTags);
        }
    }

    /**
     * Returns the worker's Future: get() yields true or rethrows the worker's failure wrapped in
     * ExecutionException. If the pool refuses the task, no preparation message is written, the
     * gauge is bumped and the RejectedExecutionException reaches the caller.
     */
    public Future<Boolean> storeToCache(final String studyUid, final String seriesUid, final String instanceUid,
                                        final String storageId, final ExtraParameters extraParameters, final String sessionId) {

        try {
            return instanceWorkerExecutorService.submit(new InstanceCacheWorker(
                    studyUid, seriesUid, instanceUid, storageId, extraParameters, sessionId));
        } catch (RejectedExecutionException e) {
            LOGGER.error(TASK_REJECTED_IMAGE_MESSAGE,
                    studyUid, seriesUid, instanceUid);
            if (rejectedRawJobsGauge != null) {
                rejectedRawJobsGauge.getAndIncrement();
            }
            throw e;
        }
    }

    /**
     * Same as the overload above, but the worker reads the given local file instead of the gateway
     * stream. In the MPEG handler this file is also what gets analysed when direct integration is
     * off.
     */
    public Future<Boolean> storeToCache(final String studyUid, final String seriesUid, final String instanceUid,
                                        final String storageId, final File dicomFile, final ExtraParameters extraParameters, final String sessionId) {

        try {
            return instanceWorkerExecutorService.submit(new InstanceCacheWorker(
                    studyUid, seriesUid, instanceUid, storageId, extraParameters, dicomFile, sessionId));
        } catch (RejectedExecutionException e) {
            LOGGER.error(TASK_REJECTED_IMAGE_MESSAGE,
                    studyUid, seriesUid, instanceUid);
            if (rejectedRawJobsGauge != null) {
                rejectedRawJobsGauge.getAndIncrement();
            }
            throw e;
        }
    }

    /**
     * Hands out the cache storage's lock for the key; the caller must later pass it to unlock,
     * usually from a finally block.
     */
    public Lock lockInstance(String cacheKey) {
        return cacheStorage.lock(cacheKey);
    }

    public void unlock(Lock lock) {
        lock.unlock();
    }

    /**
     * Exact, case-sensitive match; a null modality returns false.
     */
    public static boolean isECGorEPS(String modality) {
        return "ECG".equals(modality)
                || "EPS".equals(modality);
    }

    /**
     * Caches frames from index 1 onward with plain workers and no temp directory. It returns at
     * once if an OK is already stored for the frames key.
     */
    public void storeFramesToCache(final String studyUid, final String seriesUid, final String instanceUid,
                                   final String storageId, String dicomFile, ExtraParameters extraParameters, String sessionId) throws Exception {
        storeFramesToCache(studyUid, seriesUid, instanceUid, storageId, dicomFile, null, extraParameters, sessionId);
    }

    /**
     * Turns a stored ERROR back into an exception; any other status passes silently.
     */
    private static void checkPreparationMessage(PreparationMessage preparationMessage) {
        if (preparationMessage.getStatus() == PreparationMessage.Status.ERROR) {
            throw new UncheckedException(preparationMessage.getMessage());
        }
    }

    /**
     * Writes frame images into a fresh temp directory through storeFramesToCache, converts them to
     * MP4 with the configured external executable under a separate lock, then stores the MP4. The
     * outcome is remembered under a "multiframes_conversion" key, so a repeat call rethrows a
     * stored ERROR or skips the conversion after a stored OK.
     */
    public void storeMultiFramesToCacheAndConvertToVideo(final String studyUid, final String seriesUid, final String instanceUid,
                                                         final String storageId, final String dicomFile, final ExtraParameters extraParameters, final String sessionId) throws Exception {

        // Created before the frame step because the converter workers write their images into it.
        // It is deleted right away if that step fails, and otherwise in the outer finally.
        Path converterTempDir = Files.createTempDirectory("mfc");
        try {
            storeFramesToCache(studyUid, seriesUid, instanceUid, storageId, dicomFile, converterTempDir, extraParameters, sessionId);
        } catch (Exception e) {
            PathUtils.deleteDirectory(converterTempDir, true);
            throw e;
        }

        // The prefix keeps the conversion outcome apart from both the bare instance key and the
        // "frames_" key for the same instance.
        String cacheKey = "multiframes_conversion" + cacheKeyGenerator.getCacheKey(studyUid, seriesUid, instanceUid, storageId, sessionId);
        Lock lock = cacheStorage.lock(cacheKey);

        try {
            // The frame images are already written at this point, even when a stored OK or ERROR
            // means the conversion itself is skipped.
            PreparationMessage preparationMessage = cacheStorage.getFromPreparationMessageCache(cacheKey);

            if (preparationMessage != null) {
                checkPreparationMessage(preparationMessage);
            } else {
                // Collects the converter's merged stdout and stderr; it is logged on debug or on
                // failure and deleted in the inner finally.
                Path processOutput = Files.createTempFile("mfc", "output");

                try {
                    // Arguments go to the template in this order: executable, frame rate, input
                    // image pattern and output file, the last two resolved inside the temp
                    // directory. The frame rate is obtained by reading the DICOM source a second
                    // time.
                    List<String> commands = thumbnailsCacheProperties.getMultiframeConverter()
                            .fillTemplateOptions(
                                    thumbnailsCacheProperties.getFfMpegExecutable().toString(),
                                    getFrameRate(studyUid, seriesUid, instanceUid, storageId, dicomFile, extraParameters).toString(),
                                    converterTempDir.resolve(thumbnailsCacheProperties.getMultiframeConverter().getInputName()).toAbsolutePath().toString(),
                                    converterTempDir.resolve(thumbnailsCacheProperties.getMultiframeConverter().getOutputName()).toAbsolutePath().toString()
                            );

                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Running {}", String.join(" ", commands));
                    }

                    ProcessBuilder processBuilder = new ProcessBuilder(commands);

                    processBuilder.redirectErrorStream(true);
                    processBuilder.redirectOutput(processOutput.toFile());

                    Process process = processBuilder.start();

                    // Allows the process up to 10 minutes. On timeout it is killed and the thrown
                    // exception is caught below, which records an ERROR under the conversion key.
                    if (!process.waitFor(10, TimeUnit.MINUTES)) {
                        process.destroyForcibly();
                        throw new UncheckedException("Multiframe conversion to MP4 has not finished in time");
                    }

                    // A non-zero exit code becomes an exception carrying that code, which also
                    // ends in a stored ERROR.
                    Asserts.isTrue(process.exitValue() == 0, new UncheckedException(
                            "Multiframe conversion to MP4 has failed with exit code [" + process.exitValue() + "]"));

                    if (LOGGER.isDebugEnabled() && Files.size(processOutput) > 0) {
                        LOGGER.debug(String.join("\n", Files.readAllLines(processOutput)));
                    }

                    // The MP4 must be stored before the outer finally deletes the temp directory
                    // that holds it.
                    mp4Storage.storeToCache(converterTempDir.resolve(thumbnailsCacheProperties.getMultiframeConverter().getOutputName()).toAbsolutePath(),
                            new InstanceId(studyUid, seriesUid, instanceUid, storageId), sessionId);

                    // OK is recorded only after the MP4 is in the cache. The temp directory is
                    // removed after the lock is released.
                    cacheStorage.addToPreparationMessageCache(cacheKey, new PreparationMessage(PreparationMessage.Status.OK));

                } catch (InterruptedException e) {
                    // Records the ERROR, restores the interrupt flag for code further up, then
                    // rethrows.
                    LOGGER.error(e.getMessage(), e);
                    cacheStorage.addToPreparationMessageCache(cacheKey, new PreparationMessage(PreparationMessage.Status.ERROR, e.getMessage()));
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                    if (Files.size(processOutput) > 0) {
                        LOGGER.error(String.join("\n", Files.readAllLines(processOutput)));
                    }
                    setPreparationMessageError(cacheStorage, cacheKey, e, e.getMessage());
                    throw e;
                } finally {
                    PathUtils.deletePath(processOutput);
                }
            }
        } finally {
            // The lock is released even on failure, then the temp directory is removed
            // recursively.
            lock.unlock();
            PathUtils.deleteDirectory(converterTempDir, true);
        }
    }

    /**
     * A UserFriendlyException keeps its raw message, code and parameters in the stored message so
     * the error can be rebuilt later; any other exception stores only the given text.
     */
    public static void setPreparationMessageError(CacheStorage cacheStorage, String cacheKey, Exception e, String message) {
        if (e instanceof UserFriendlyException userFriendlyException) {
            cacheStorage.addToPreparationMessageCache(cacheKey, new PreparationMessage(PreparationMessage.Status.ERROR,
                    userFriendlyException.getRawMessage(),
                    UserFriendlyException.class.getSimpleName(),
                    userFriendlyException.getCode(),
                    userFriendlyException.getMessageParameters()));
        } else {
            cacheStorage.addToPreparationMessageCache(cacheKey, new PreparationMessage(PreparationMessage.Status.ERROR, message));
        }
    }

    /**
     * Uses the first of these that is present: the integer in the first checked tag, then the
     * integer in the second, then frames per second derived from the frame time in milliseconds.
     * For a frame time of 40 ms the result is 1 / (40 / 1000) = 25. For 33.3 ms the result is
     * 30.03, truncated to 30. With none of the three an exception is thrown.
     */
    private Integer getFrameRate(String studyUid, String seriesUid, String instanceUid,
                                 String storageId, String dicomFile, ExtraParameters extraParameters) throws DicomException, IOException {
        // Opens the local file when one is given, otherwise the gateway stream; try-with-resources
        // closes it in both cases.
        try (InputStream inputStream = dicomFile != null ? new FileInputStream(dicomFile) :
                imageGatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, instanceUid, extraParameters)) {
            DicomReader dicomReader = new CustomDicomReader();
            DicomObject dicomObject = dicomReader.read(inputStream, false);

            if (dicomObject.get(532804) != null) {
                return dicomObject.getInteger(532804, 0);
            }

            if (dicomObject.get(1572928) != null) {
                return dicomObject.getInteger(1572928, 0);
            }

            Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTags(dicomObject);
            Double frameTimeInMilliseconds = DicomTagUtils.getFrameTime(tags);
            if (frameTimeInMilliseconds == null) {
                throw new UncheckedException("Frame rate is missing");
            }
            return (int) (1.0 / (frameTimeInMilliseconds / 1000.0));
        }
    }

    /**
     * Serialized per instance by the "frames_" lock. It parses the object, submits one worker per
     * frame index from 1 upward, waits for all of them and records OK. Frame 0 is left to the
     * instance path, which caches it through FrameCacheWorker.
     */
    private void storeFramesToCache(final String studyUid, final String seriesUid, final String instanceUid,
                                    final String storageId, final String dicomFile, final Path converterTempDir,
                                    final ExtraParameters extraParameters, final String sessionId) throws Exception {

        InstanceId instanceId = new InstanceId(studyUid, seriesUid, instanceUid, storageId);
        // The "frames_" prefix keeps this state separate from the bare key that
        // InstanceCacheWorker records for the same instance. The lock serializes callers, so a
        // second caller without a temp directory reads the stored message instead of submitting
        // the frames again.
        String cacheKey = "frames_" + cacheKeyGenerator.getCacheKey(studyUid, seriesUid, instanceUid, storageId, sessionId);
        Lock lock = cacheStorage.lock(cacheKey);
        try {

            PreparationMessage preparationMessage = cacheStorage.getFromPreparationMessageCache(cacheKey);
            // A stored ERROR is rethrown without reading the file again. A stored OK means the
            // frames are already done, but image files for a temp directory are still written.
            if (preparationMessage != null) {
                if (preparationMessage.getStatus() == PreparationMessage.Status.ERROR) {
                    throw new UncheckedException(preparationMessage.getMessage());
                }
                if (converterTempDir == null) {
                    return;
                }
            }
            // A null dicomFile means the stream comes from the gateway; otherwise the local file
            // is read.
            try (InputStream inputStream = dicomFile == null ? imageGatewayWrapper.getImageInputStream(
                    instanceId.getStorageId(), instanceId.getStudyUid(),
                    instanceId.getSeriesUid(), instanceId.getInstanceUid(), extraParameters)
                    : new FileInputStream(dicomFile)) {
                List<Future<Boolean>> futuresToWatch = new ArrayList<>();
                CustomDicomReader customDicomReader = new CustomDicomReader();
                // The builder created next is shared by every frame worker submitted below.
                CustomDicomObject dcm = customDicomReader.customRead(inputStream, true, desiredPrivateTags);
                CustomDicomImageBuilder customDicomImageBuilder =
                        new CustomDicomImageBuilder(dcm.getDicomObject());

                // Launch tasks to process frames in parallel
                if (TagUtils.getNumberOfFrames(dcm.getDicomObject()) != null) {
                    // Starts from the second frame
                    for (int i = 1; i < TagUtils.getNumberOfFrames(dcm.getDicomObject()); i++) {
                        // A refusal part-way through leaves earlier tasks running; the refusal is
                        // caught below without waiting for them.
                        futuresToWatch.add(frameWorkerExecutorService.submit(
                                multiFrameCacheWorkerFactory.getWorker(customDicomImageBuilder, i, instanceId, skipInvalidFrames, converterTempDir, sessionId)));
                    }
                }

                // Wait for all
                for (Future<Boolean> future : futuresToWatch) {
                    future.get();
                }
                // OK is stored only after every frame task has finished without an exception.
                cacheStorage.addToPreparationMessageCache(cacheKey, new PreparationMessage(PreparationMessage.Status.OK));
            } catch (RejectedExecutionException e) {
                LOGGER.error(TASK_REJECTED_IMAGE_MESSAGE,
                        studyUid, seriesUid, instanceUid);
                if (rejectedFrameJobsGauge != null) {
                    rejectedFrameJobsGauge.getAndIncrement();
                }
                throw e;
            } catch (InterruptedException e) {
                LOGGER.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                throw e;
            } catch (Exception e) {
                String message = String.format("%s, image: %s/%s/%s", e.getMessage(), instanceId.getStudyUid(),
                        instanceId.getSeriesUid(), instanceId.getInstanceUid());
                setPreparationMessageError(cacheStorage, cacheKey, e, message);
                LOGGER.error(message, e);
                throw e;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Callable run on the metadata executor for one instance. It parses the object, delegates to
     * the first matching handler and records the outcome under cacheKey, which callers can read
     * back from the preparation message cache.
     */
    private class InstanceCacheWorker implements Callable<Boolean> {

        /**
         * Value index passed to getString when reading the modality.
         */
        final static int VALUE_INDEX = 0;
        final String studyUid;
        final String seriesUid;
        final String imageUid;
        final String storageId;
        final ExtraParameters extraParameters;
        /**
         * Built from the UIDs as received, with any fake series or frame part still in them, so
         * different fake frames of one image get different keys.
         */
        final String cacheKey;
        final File dicomFile;
        final String fakeSeriesId;
        final Integer fakeFrameId;
        final String sessionId;


        InstanceCacheWorker(String studyUid, String seriesUid, String imageUid,
                            String storageId, ExtraParameters extraParameters, String sessionId) {
            this(studyUid, seriesUid, imageUid, storageId, extraParameters, null, sessionId);
        }


        /**
         * Keeps the UIDs with their fake parts stripped. fakeFrameId is null when stripping leaves
         * imageUid unchanged; otherwise the fake part is parsed with Integer.valueOf, which throws
         * NumberFormatException for non-numeric text.
         */
        InstanceCacheWorker(String studyUid, String seriesUid, String imageUid, String storageId,
                            ExtraParameters extraParameters, File dicomFile, String sessionId) {
            this.studyUid = studyUid;
            this.seriesUid = UidUtils.getSeriesInstanceUid(seriesUid); // strip seriesUid if it contains fakeSeriesId
            this.storageId = storageId;
            this.extraParameters = extraParameters;
            this.cacheKey = cacheKeyGenerator.getCacheKey(studyUid, seriesUid, imageUid, storageId, sessionId);
            this.dicomFile = dicomFile;
            this.imageUid = UidUtils.getSopInstanceUid(imageUid); // strip imageUid if it contains fakeFrameId
            fakeFrameId = this.imageUid.equals(imageUid) ? null : Integer.valueOf(UidUtils.getFakeFrameId(imageUid));
            this.fakeSeriesId = UidUtils.getFakeSeriesId(seriesUid);
            this.sessionId = sessionId;
        }


        /**
         * An OutOfMemoryError is counted and rethrown unchanged; exceptions come from workerLogic,
         * which has already stored an ERROR for them.
         */
        @Override
        public Boolean call() throws Exception {
            try {
                return workerLogic();
            } catch (OutOfMemoryError ex) {
                if (outOfMemoryGauge != null) {
                    outOfMemoryGauge.getAndIncrement();
                }
                throw ex;
            }
        }

        /**
         * Never returns null: a missing element, a zero-length value or a null string all yield
         * "", so the handlers can call equals and isEmpty on the result.
         */
        private String getModality(DicomObject obj) throws DicomException {

            String value = "";

            DataElement de = obj.getDataElement(524384);

            if (de != null && de.getValueLength() != 0) {
                value = de.getString(VALUE_INDEX);

                if (value == null) {
                    value = "";
                }
            }

            return value;
        }

        /**
         * Parses the instance, requires an accepted SOP class, tries the handlers in a fixed order
         * and stores OK, or stores ERROR and rethrows.
         */
        private Boolean workerLogic() throws Exception {

            // Joins the fake series id back onto the stripped series UID and carries the fake
            // frame id, so storage keys match what the caller asked for.
            InstanceId instanceId =
                    new InstanceId(studyUid, UidUtils.makeSeriesInstanceUid(seriesUid, fakeSeriesId), imageUid, storageId, fakeFrameId);

            try {

                CustomDicomObject dcm;
                DicomObject dicomObject;

                // The second argument is true when a local file is read or direct integration is
                // used. The stream is closed right after parsing, so later handlers work on the
                // parsed object; only the MPEG handler opens a file again.
                try (InputStream dicom = new CustomDicomReader.DicomInputStream(dicomFile == null ? imageGatewayWrapper
                        .getImageInputStream(storageId, studyUid, seriesUid, imageUid, extraParameters) :
                        new FileInputStream(dicomFile),
                        dicomFile != null || imageGatewayWrapper.isDirectIntegrationUsed(storageId))) {
                    CustomDicomReader customDicomReader =
                            new CustomDicomReader(dicomParserProperties.getDefaultCharset(), dicomParserProperties.getDefaultCharsetOverride());
                    dcm = customDicomReader.customRead(dicom, true, desiredPrivateTags);
                }

                dicomObject = dcm.getDicomObject();
                String modality = getModality(dicomObject);

                if (modality.isEmpty() && LOGGER.isWarnEnabled()) {
                    LOGGER.warn("Modality attribute missing or empty, image: {}/{}/{}",
                            studyUid, UidUtils.makeSeriesInstanceUid(seriesUid, fakeSeriesId), imageUid);
                }

                String soapClassUid = dicomObject.getString(Tag.SOPClassUID, 0);
                soapAcceptanceValidator.assertAcceptable(soapClassUid);

                // Stops at the first handler that returns true. Pixel frames come first, so any
                // non-MPEG object with pixel data and a frame count is cached as images even if a
                // later handler would also accept it.
                if (!cacheIfContainsFrames(dcm, instanceId) &&
                        !cacheIfContainsMpeg(dcm, instanceId, dicomFile) &&
                        !cacheIfSrDocument(dicomObject, instanceId) &&
                        !cacheIfEncapsulatedDocument(dicomObject, instanceId) &&
                        !cacheIfKOorPRorECGorEPSorRTSTRUCT(dicomObject, instanceId, modality) &&
                        !cacheIfEyeMeasurementsDocument(dicomObject, instanceId)) {
                    boolean fixedAndStored = false;

                    // Last chance before failing: an encapsulated PDF that has no document element
                    // but does have pixel data is relabelled as secondary capture and tried again
                    // as frames.
                    if (SOPClass.EncapsulatedPDFStorageUID.getValue().equals(dcm.getDicomObject().getString(Tag.SOPClassUID, 0))) {
                        // Encapsulated PDF without a document but with pixel data is cached as secondary capture
                        if (dcm.getDicomObject().get(4325393) == null && dcm.getDicomObject().get(Tag.PixelData) != null) {
                            dcm.getDicomObject().setString(Tag.SOPClassUID, SOPClass.SecondaryCaptureImageStorageUID.getValue(), 0);
                            fixedAndStored = cacheIfContainsFrames(dcm, instanceId);
                        }
                    }

                    // Raised as a plain RuntimeException, which the catch below records as the
                    // ERROR message.
                    if (!fixedAndStored) {
                        String message = "Corrupted dicom file, modality: " + modality +
                                ", sopClass: " + soapClassUid + ", pixels " +
                                (RawPixelsUtils.containsPixelData(dicomObject) ? "present." : "not present.");
                        throw new RuntimeException(message);
                    }
                }

                // Written under the bare key, which is separate from the "frames_" state kept by
                // storeFramesToCache.
                cacheStorage.addToPreparationMessageCache(cacheKey, new PreparationMessage(PreparationMessage.Status.OK));

                return true;
            } catch (Exception e) {
                // Uses the stripped series and image UIDs, so the text does not show fake parts
                // even though cacheKey contains them.
                String message = String.format("%s, image: %s/%s/%s", e.getMessage(), studyUid, seriesUid, imageUid);
                setPreparationMessageError(cacheStorage, cacheKey, e, message);
                LOGGER.error(message, e);
                throw e;
            }
        }

        /**
         * Stores the embedded document and the instance metadata, and reports true only when an
         * encapsulated document is found.
         */
        private boolean cacheIfEncapsulatedDocument(DicomObject dicomObject, InstanceId instanceId) throws Exception {
            boolean ret = false;

            if (EncapsulatedDocumentUtils.containsEncapsulatedDocument(dicomObject)) {
                Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTags(dicomObject);
                documentsStorage.storeToCache(dicomObject, instanceId, sessionId);
                instanceMetadataStorage.storeToCache(tags, instanceId, sessionId);
                ret = true;
            }

            return ret;
        }

        /**
         * An SR document feeds one set of metadata tags to three storages: SR, CAD and instance
         * metadata.
         */
        private boolean cacheIfSrDocument(DicomObject dicomObject, InstanceId instanceId) throws Exception {
            boolean ret = false;

            if (SrUtils.isSrdDocument(dicomObject)) {
                Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTags(dicomObject);
                srStorage.storeToCache(tags, instanceId, sessionId);
                cadStorage.storeToCache(tags, instanceId, sessionId);
                instanceMetadataStorage.storeToCache(tags, instanceId, sessionId);
                ret = true;
            }

            return ret;
        }

        /**
         * Runs last of the handlers, so only objects that no earlier handler accepted reach this
         * check.
         */
        private boolean cacheIfEyeMeasurementsDocument(DicomObject dicomObject, InstanceId instanceId) throws Exception {
            boolean ret = false;

            if (EyeMeasurementsStorage.isEyeMeasurementsDocument(dicomObject)) {
                Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTags(dicomObject);
                eyeMeasurementsStorage.storeToCache(tags, instanceId, sessionId);
                instanceMetadataStorage.storeToCache(tags, instanceId, sessionId);
                ret = true;
            }

            return ret;
        }

        /**
         * Besides metadata, these modalities also get the full tag set stored, and ECG/EPS also
         * get waveform structures through cacheEcg.
         */
        private boolean cacheIfKOorPRorECGorEPSorRTSTRUCT(DicomObject dicomObject, InstanceId instanceId, String modality) throws Exception {
            boolean ret = false;

            if ("KO".equals(modality) ||
                    "PR".equals(modality) ||
                    "RTSTRUCT".equals(modality) ||
                    isECGorEPS(modality)) {
                Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTags(dicomObject);
                instanceMetadataStorage.storeToCache(tags, instanceId, sessionId);
                tagsStorage.storeToCache(tags, instanceId, sessionId);
                cacheEcg(modality, dicomObject, instanceId, sessionId);
                ret = true;
            }

            return ret;
        }

        /**
         * Handles MPEG transfer syntaxes. With direct integration the file comes from the gateway
         * path; otherwise it is the job's file, which may be null. A stream for analysis is opened
         * only when the parser left no temp file and a file is known. If opening fails, a warning
         * is logged and a null stream is passed, which the log treats as non-MP4.
         */
        private boolean cacheIfContainsMpeg(CustomDicomObject dcm, InstanceId instanceId, File dicomFileFromJob) throws Exception {
            boolean ret = false;

            String transferSyntaxUID = TagUtils.getTransferSyntax(dcm.getDicomObject());

            if (RawPixelsUtils.containsMpeg(transferSyntaxUID)) {

                InputStream dicomStream = null;

                try {
                    File dicom = imageGatewayWrapper.isDirectIntegrationUsed(instanceId.getStorageId()) ?
                            imageGatewayWrapper.getImagePath(instanceId.getStorageId(), instanceId.getStudyUid(),
                                    instanceId.getSeriesUid(), instanceId.getInstanceUid(), extraParameters).toFile() : dicomFileFromJob;

                    if ((dcm.getTempFile() == null) && (dicom != null)) {
                        try {
                            dicomStream = new FileInputStream(dicom);
                        } catch (IOException e) {
                            LOGGER.warn("File inaccessible for analysis, will assume non-MP4: {}", dicom, e);
                        }
                    }

                    Map<String, DicomTag> tags = InstanceMetadataTags.getInstanceMetadataTagsForVideo(dcm, dicomStream, dicom);
                    instanceMetadataStorage.storeToCache(tags, instanceId, sessionId);
                    // The global flag set in the constructor can switch video thumbnails off.
                    if (!JdtConfig.SKIP_THUMBNAIL_PREPARATION) {
                        thumbnailsStorage.storeToCache(new ThumbnailsStorage.ThumbnailsStorageParam(dcm, dicom), instanceId, sessionId);
                    }
                    videoStorage.storeToCache(dcm, instanceId, sessionId);

                    ret = true;
                } finally {
                    if (dicomStream != null) {
                        dicomStream.close();
                    }
                    if (dcm.getTempFile() != null) {
                        PathUtils.deletePath(dcm.getTempFile());
                    }
                }
            }

            return ret;
        }

        /**
         * Returns false when there is no pixel data, the syntax is MPEG or the frame count is
         * null, so the next handler gets a chance.
         */
        private boolean cacheIfContainsFrames(CustomDicomObject dcm, InstanceId instanceId) throws Exception {

            if (RawPixelsUtils.containsPixelData(dcm.getDicomObject())) {

                String transferSyntaxUID = TagUtils.getTransferSyntax(dcm.getDicomObject());
                Integer numberOfFrames = TagUtils.getNumberOfFrames(dcm.getDicomObject());

                if (!RawPixelsUtils.containsMpeg(transferSyntaxUID) && numberOfFrames != null && numberOfFrames >= 0) {
                    List<InstanceId> instanceIds = new ArrayList<>();

                    // A request for any fake frame expands into every frame of the image, numbered
                    // from 1. For 3 frames the ids carry fake frames 1, 2 and 3. With a frame
                    // count of 0 the list is empty, cacheFrames submits nothing, and true is still
                    // returned.
                    if (instanceId.getFakeFrameId() != null) {
                        // Process each fake frame
                        for (int i = 0; i < numberOfFrames; i++) {
                            instanceIds.add(new InstanceId(instanceId.getStudyUid(),
                                    instanceId.getSeriesUid(),
                                    instanceId.getInstanceUid(),
                                    instanceId.getStorageId(),
                                    i + 1));
                        }
                    } else {
                        instanceIds.add(instanceId);
                    }

                    LOGGER.debug("instanceIds {}", instanceIds);
                    cacheFrames(instanceIds, dcm, instanceId);
                    return true;
                }
            }
            return false;
        }

        /**
         * A single id runs inline on the current thread. Several ids go to the expand executor and
         * are awaited in order, and all of these workers share the same parsed object.
         */
        private void cacheFrames(List<InstanceId> instanceIds, CustomDicomObject dcm, InstanceId instanceId) throws Exception {

            if (instanceIds.size() == 1) {
                FrameCacheWorker frameCacheWorker = new FrameCacheWorker(dcm, instanceId, sessionId);
                frameCacheWorker.call();
            } else {
                List<Future<Boolean>> futures = new ArrayList<>();

                for (InstanceId tempInstanceId : instanceIds) {
                    futures.add(expandDicomExecutorService.submit(new FrameCacheWorker(dcm, tempInstanceId, sessionId)));
                }

                for (Future<Boolean> future : futures) {
                    future.get();
                }
            }
        }

        /**
         * Builds the ECG structure once with the current annotation settings and stores both the
         * full and the filtered form; other modalities store nothing here.
         */
        private void cacheEcg(String modality, DicomObject dicomObject, InstanceId instanceId, String sessionId) throws Exception {
            if (isECGorEPS(modality)) {
                EcgStructureBuilder ecgStructureBuilder =
                        new EcgStructureBuilder(dicomObject, ecgAnnotationsSettingsService.getEcgAnnotationsSettingsResource());
                ecgStorage.storeToCache(ecgStructureBuilder.build(), instanceId, sessionId);
                ecgFilteredStorage.storeToCache(ecgStructureBuilder.buildFiltered(), instanceId, sessionId);
            }
        }
    }

    /**
     * For a fake frame id of 1, tags and metadata are first stored under the real image id, before
     * the tags are changed. For every fake frame the map is then altered in place: the value for
     * key "00080018" becomes "uid:frame", e.g. "1.2.3:2", and the value for "00280008" becomes 1.
     * Metadata is then stored under the fake-frame id. The tags storage is written only under the
     * real id. Null storages are skipped, and a non-null writer is passed on.
     */
    public static void saveTagsAndMetadata(InstanceId instanceId, Map<String, DicomTag> tags, String sessionId, TagsStorage tagsStorage, InstanceMetadataStorage instanceMetadataStorage, BaseFileStorage.StorageWriter storageWriter) throws Exception {

        if (instanceId.getFakeFrameId() != null) {
            if (instanceId.getFakeFrameId() == 1) {
                // Store tags and metadata under real image uid the first time

                InstanceId instanceIdWithoutFakeFrameId = new InstanceId(instanceId.getStudyUid(),
                        UidUtils.getSeriesInstanceUid(instanceId.getSeriesUid()),
                        instanceId.getInstanceUid(),
                        instanceId.getStorageId(),
                        null);

                if (instanceMetadataStorage != null) {

                    if (storageWriter != null) {
                        instanceMetadataStorage.storeToCache(tags, instanceIdWithoutFakeFrameId, sessionId, storageWriter);
                    } else {
                        instanceMetadataStorage.storeToCache(tags, instanceIdWithoutFakeFrameId, sessionId);
                    }
                }

                if (tagsStorage != null) {
                    tagsStorage.storeToCache(tags, instanceIdWithoutFakeFrameId, sessionId);
                }
            }

            // Notify that this is a single frame
            tags.get("00080018").getValues().set(0, instanceId.getInstanceUid() + ":" + instanceId.getFakeFrameId());
            tags.get("00280008").getValues().set(0, 1);
        } else {
            if (tagsStorage != null) {
                tagsStorage.storeToCache(tags, instanceId, sessionId);
            }
        }

        if (instanceMetadataStorage != null) {

            if (storageWriter != null) {
                instanceMetadataStorage.storeToCache(tags, instanceId, sessionId, storageWriter);
            } else {
                instanceMetadataStorage.storeToCache(tags, instanceId, sessionId);
            }
        }
    }

    /**
     * Caches one frame index of a multi-frame object on the frame executor. The builder is shared
     * with the other frame tasks, and an invalid frame is handled according to skipInvalidFrames.
     */
    class MultiFrameCacheWorker implements Callable<Boolean> {

        final int frameId;
        final InstanceId instanceId;
        final boolean skipInvalidFrames;
        final String sessionId;
        /**
         * Not final because call() sets it to null after success, so the finished task no longer
         * holds the builder.
         */
        CustomDicomImageBuilder dicomImageBuilder;


        MultiFrameCacheWorker(CustomDicomImageBuilder dicomImageBuilder, int frameId,
                              InstanceId instanceId, boolean skipInvalidFrames, String sessionId) {
            this.dicomImageBuilder = dicomImageBuilder;
            this.frameId = frameId;
            this.instanceId = instanceId;
            this.skipInvalidFrames = skipInvalidFrames;
            this.sessionId = sessionId;
        }


        /**
         * A DicomImageException is only logged when skipping is on; otherwise it is wrapped and
         * rethrown. Any other exception is logged and wrapped. The finally releases image data
         * only if doWork returned an image.
         */
        private void callCustomDicomImage() {
            CustomDicomImage customDicomImage = null;
            try {
                customDicomImage = doWork();
            } catch (DicomImageException e) {
                if (skipInvalidFrames) {
                    logError(e);
                } else {
                    throw new UncheckedException(e);
                }
                // Skipping a frame ends the method without an exception, so the task still reports
                // success.
                return;
            } catch (Exception e) {
                logError(e);
                throw new UncheckedException(e);
            } finally {
                if (customDicomImage != null) {
                    customDicomImage.releaseImageData();
                }
            }
        }

        @Override
        public Boolean call() throws Exception {
            try {
                callCustomDicomImage();
                dicomImageBuilder = null;
                return true;
            } catch (OutOfMemoryError ex) {
                if (outOfMemoryGauge != null) {
                    outOfMemoryGauge.getAndIncrement();
                }
                throw ex;
            }
        }

        /**
         * Stores pixels and, unless the HTJ2K pixels are returned as they are, the frame's
         * min/max; both are keyed by the frame index.
         */
        protected CustomDicomImage doWork() throws Exception {
            CustomDicomImage customDicomImage = dicomImageBuilder.getCustomDicomImage(frameId);
            PixelsStorage.PixelStorageParam param = new PixelsStorage.PixelStorageParam(customDicomImage, frameId);
            pixelsStorage.storeToCache(param, instanceId, sessionId);
            // Min/max is not stored when HTJ2K pixels are returned as they are
            if (!RawPixelsUtils.shouldReturnHtj2kPixels(customDicomImage.getTransferSyntax(), customDicomImage.getSopClassUid())) {
                minMaxStorage.storeToCache(param, instanceId, sessionId);
            }
            return customDicomImage;
        }

        /**
         * The exception is passed as the last argument after the placeholders, so SLF4J logs it
         * with its stack trace.
         */
        protected void logError(Exception e) {
            LOGGER.error("Instance [{}/{}/{}], storage [{}], frame [{}]",
                    instanceId.getStudyUid(), instanceId.getSeriesUid(), instanceId.getInstanceUid(),
                    instanceId.getStorageId(), frameId, e);
        }
    }

    /**
     * Caches one image, either the single image of an instance or one fake frame of an expanded
     * one. It stores pixels or pixel lines, an optional overlay and thumbnail, then the tags and
     * metadata.
     */
    class FrameCacheWorker implements Callable<Boolean> {

        final CustomDicomObject dcm;
        final InstanceId instanceId;
        final String sessionId;

        public FrameCacheWorker(CustomDicomObject dcm, InstanceId instanceId, String sessionId) {
            this.dcm = dcm;
            this.instanceId = instanceId;
            this.sessionId = sessionId;
        }

        @Override
        public Boolean call() throws Exception {

            CustomDicomImage customDicomImage = null;
            DicomImages dicomImages = new DicomImages();
            LOGGER.debug("tempInstanceId {}", instanceId);
            Map<String, DicomTag> tags;
            try {
                // Fake frame ids count from 1 and builder indices from 0: fake frame 3 reads index
                // 2, and no fake id reads index 0.
                Integer frameId = instanceId.getFakeFrameId() == null ? 0 : instanceId.getFakeFrameId() - 1;
                // Each worker builds its own image builder with the overlay setting, unlike the
                // multi-frame path, which shares one builder.
                CustomDicomImageBuilder customDicomImageBuilder =
                        new CustomDicomImageBuilder(dcm.getDicomObject(), dicomParserProperties.getBuiltInOverlayEnabled());
                customDicomImage = customDicomImageBuilder.getCustomDicomImage(frameId);
                // Boolean.TRUE.equals treats a null setting as disabled.
                if (Boolean.TRUE.equals(dicomParserProperties.getBuiltInOverlayEnabled())) {
                    builtInOverlayStorage.storeToCache(new BuiltInOverlayStorage.StorageParams(customDicomImage, dcm), instanceId, sessionId);
                }
                dicomImages.getCustomDicomImages().add(customDicomImage);

                tags = InstanceMetadataTags.getInstanceMetadataTags(dcm, dicomImages);

                // Progressive storage splits the image into the step count from the service; the
                // ImageLineId starts at step 0 and keeps the fake frame id.
                if (FeatureResource.PixelsCompression.GZIP.equals(compressPixelsInStepsBeforeSave)
                        && pixelLinesService.isSuitableForProgressiveLoading(tags, instanceId.getFakeFrameId() != null)) {
                    int stepCount = (int) pixelLinesService.getDownloadStepsCount(tags);
                    PixelLinesStorage.PixelLinesStorageParam param = new PixelLinesStorage.PixelLinesStorageParam(customDicomImage, tags);

                    ImageLineId imageLineId = new ImageLineId(instanceId.getStudyUid(), instanceId.getSeriesUid(),
                            instanceId.getInstanceUid(), stepCount, 0, instanceId.getStorageId(), instanceId.getFakeFrameId());
                    pixelLinesStorage.storeToCache(param, imageLineId, sessionId);
                } else {
                    // Pixels are stored with frame index 0; separate fake frames are told apart by
                    // the fake frame id in instanceId.
                    pixelsStorage.storeToCache(new PixelsStorage.PixelStorageParam(customDicomImage, 0), instanceId, sessionId);
                }

                if (!JdtConfig.SKIP_THUMBNAIL_PREPARATION && customDicomImage.getThumbnail() != null) {
                    LOGGER.debug("Store thumbnail for {}", instanceId);
                    thumbnailsStorage.storeToCache(new ThumbnailsStorage.ThumbnailsStorageParam(customDicomImage, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT), instanceId, sessionId);
                }
            } finally {
                if (customDicomImage != null) {
                    customDicomImage.releaseImageData();
                }
            }
            saveTagsAndMetadata(instanceId, tags, sessionId, tagsStorage, instanceMetadataStorage, null);
            return true;
        }
    }

    /**
     * Frame worker for MP4 conversion: it writes each frame as an image file into the temp
     * directory and also stores its pixels if they are not cached yet.
     */
    class MultiFrameConverterWorker extends MultiFrameCacheWorker {

        private final Path tmpDir;

        public MultiFrameConverterWorker(CustomDicomImageBuilder dicomImageBuilder, int frameId, InstanceId instanceId,
                                         boolean skipInvalidFrames, Path tmpDir, String sessionId) {
            super(dicomImageBuilder, frameId, instanceId, skipInvalidFrames, sessionId);
            this.tmpDir = tmpDir;
        }

        @Override
        protected CustomDicomImage doWork() throws Exception {
            // Requests both a thumbnail image and pixels, because the file below is written from
            // the thumbnail and the pixels may be stored.
            CustomDicomImage customDicomImage = dicomImageBuilder.getCustomDicomImage(frameId, CustomDicomImage.CreationOptions.THUMBNAIL_AND_PIXELS);

            // Files.createFile throws if the name already exists, so each frame index needs its
            // own file name in a fresh directory.
            Path path = Files.createFile(tmpDir.resolve(thumbnailsCacheProperties.getMultiframeConverter().getImageName(frameId)));

            // The thumbnail is written at full columns × rows with quality 1.0, in the format
            // given by the configured image extension.
            Thumbnails.Builder<BufferedImage> builder = Thumbnails.of(customDicomImage.getThumbnail());
            builder.outputQuality(1.0f).outputFormat(thumbnailsCacheProperties.getMultiframeConverter().getImageNameExt());
            builder.size(customDicomImage.getColumns(), customDicomImage.getRows());

            try (FileOutputStream outputStream = new FileOutputStream(path.toFile())) {
                builder.toOutputStream(outputStream);
            }

            // The cache check uses the session id from AuthenticationTokenUtils together with the
            // UIDs, frame index and storage id.
            CacheFile cacheFile = new CacheFile(AuthenticationTokenUtils.getSessionId(),
                    instanceId.getStudyUid(),
                    instanceId.getSeriesUid(),
                    instanceId.getInstanceUid(),
                    frameId,
                    instanceId.getStorageId());

            // Pixels already cached for this frame are not written again; no min/max is stored on
            // this path.
            if (!pixelsStorage.isCached(cacheFile)) {
                pixelsStorage.storeToCache(new PixelsStorage.PixelStorageParam(customDicomImage, frameId), instanceId, sessionId);
            }

            return customDicomImage;
        }
    }

    /**
     * A null temp directory gives the plain worker; any directory gives the converter worker that
     * writes into it.
     */
    class MultiFrameCacheWorkerFactory {
        MultiFrameCacheWorker getWorker(CustomDicomImageBuilder customDicomImageBuilder, int frameId,
                                        InstanceId instanceId, boolean skipInvalidFrames, Path converterTempDir, String sessionId) {
            if (converterTempDir == null) {
                return new MultiFrameCacheWorker(customDicomImageBuilder, frameId, instanceId, skipInvalidFrames, sessionId);
            } else {
                return new MultiFrameConverterWorker(customDicomImageBuilder, frameId, instanceId, skipInvalidFrames, converterTempDir, sessionId);
            }
        }
    }

    /**
     * Calls shutdownNow on each executor that is not null and not yet terminated. This interrupts
     * running tasks and drops queued ones, and the method does not wait for termination.
     */
    public void cleanUp() {
        Arrays.asList(instanceWorkerExecutorService,
                frameWorkerExecutorService,
                expandDicomExecutorService).forEach(item -> {
            if (item != null && !item.getThreadPoolExecutor().isTerminated()) {
                item.getThreadPoolExecutor().shutdownNow();
            }
        });
    }
}
