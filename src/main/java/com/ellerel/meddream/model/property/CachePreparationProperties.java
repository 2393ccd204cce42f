/*
 * Holds the cache-preparation settings that Spring Boot binds from keys under the
 * "com.ellerel.preparation" prefix and validates through the constraint annotations. These are
 * thread pool sizes, cache lifetime and free-space limits, modality and SOP class lists, the
 * thumbnail and CRC modes, watched storage folders and replication targets. Most fields have
 * defaults, so only changed settings need configuring. clone builds a new instance and copies the
 * settings across through the setters. WatchedStorage describes one watched folder and lower-cases
 * its ignored extensions when built through either argument constructor.
 */
package com.ellerel.meddream.model.property;

import com.ellerel.meddream.model.resource.FeatureResource;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "com.ellerel.preparation")
public class CachePreparationProperties implements Cloneable {

  // commonly used constants
  public static final String THUMBNAIL_CREATION_FIRST = "first";
  /**
   * These four values are exactly the ones accepted by the pattern on checkCrc, and "off" is its
   * default.
   */
  public static final String CHECK_CRC_DISABLED = "off";
  public static final String CHECK_CRC_MISMATCH_IS_LOGGED = "log";
  public static final String CHECK_CRC_MISMATCH_IS_FATAL = "fail";
  public static final String CHECK_CRC_PAUSED = "paused";

  /**
   * Through relaxed binding, a key such as com.ellerel.preparation.core-thread-count sets this
   * field, and the defaults below apply only when a key is absent.
   */
  @NotNull @Getter @Setter private int coreThreadCount = 5;
  @NotNull @Getter @Setter private int maxThreadCount = 40;
  @NotNull @Getter @Setter private int workQueueSize = 120;
  @NotNull @Getter @Setter private int threadTimeoutSeconds = 120;
  @NotNull @Getter @Setter private int maxRetriesOnFail = 3;
  @NotNull @Getter @Setter private int multiFrameThreadCount = 5;
  /**
   * This default is evaluated once per instance from the processor count of the running machine,
   * so it varies between hosts. clone copies the source value instead of evaluating it again.
   */
  @NotNull @Getter @Setter private int expandEnhancedDicomThreadCount = Runtime.getRuntime().availableProcessors();
  @NotNull @Getter @Setter private Path cacheDir;
  @Getter @Setter private boolean enabled = true;
  /**
   * This stays null when no storages are configured, unlike most list fields, which start empty.
   * Each element binds to a WatchedStorage through its no-arg constructor and setters.
   */
  @Getter @Setter private List<WatchedStorage> watchingStorages;
  @Getter @Setter private boolean cachePersistenceEnabled;
  @Getter @Setter private long cacheTimeToIdleSeconds = 86400;
  @Getter @Setter private boolean cacheFreeSpaceCleaningEnabled = false;
  @Getter @Setter private long cacheFreeSpaceCleaningIntervalSeconds = 180;
  /**
   * The low and high free-space limits are in megabytes, 1024 and 2048 by default. They are
   * independent fields, and nothing here checks that low stays below high.
   */
  @Getter @Setter private long cacheFreeSpaceLowWatermarkMegabytes = 1024;
  @Getter @Setter private long cacheFreeSpaceHighWatermarkMegabytes = 2048;
  @Getter @Setter private boolean persistCache;
  @Getter @Setter private boolean useSessionCache = false;
  @Getter @Setter private boolean skipThumbnailPreparation = false;
  @Getter @Setter private long maxElementsInMemory = 1_000_000;
  @NotNull @Getter @Setter private int prepareStudyInstancesThreadCount = 5;
  @NotNull @Getter @Setter private int prepareStudyInstancesMaxThreadCount = 40;
  @NotNull @Getter @Setter private int prepareStudyInstancesWorkQueueSize = 8000;
  /**
   * This is null unless configured, and the same holds for compressPixelsInStepsBeforeSave.
   */
  @Getter @Setter private FeatureResource.PixelsCompression compressPixelsBeforeSave;
  @Getter @Setter private boolean cachePreparationFiles = false;
  @Getter @Setter private int batchJobHikariMaxPoolSize = 100;
  @Getter @Setter private boolean skipExpandedFrameThumbnailPreparation = true;
  @Getter @Setter private boolean skipInvalidFrames = false;
  @Getter @Setter private boolean updateTagsFromPixelContent = false;
  @Getter @Setter private boolean adjustBitsStoredTagInUncompressedStream = false;
  /**
   * The default list is unmodifiable, so code calling add or remove on it throws
   * UnsupportedOperationException. A configured list replaces the default and is not merged into
   * it.
   */
  @Getter @Setter private List<String> modalitiesForFrameExtraction = Collections.unmodifiableList(Arrays.asList("PT", "NM", "MG", "OPT"));
  @Getter @Setter private List<String> sopClassesForFrameExtraction = Collections.unmodifiableList(Arrays.asList("1.2.840.10008.5.1.4.1.1.4.1", "1.2.840.10008.5.1.4.1.1.2.1", "1.2.840.10008.5.1.4.1.1.2.2"));

  @Getter @Setter private List<String> sopClassesForScoutImageMoveToNewSeries = Collections.emptyList();
  @Getter @Setter private boolean fullScanForScoutImageMoveToNewSeries = false;
  @Getter @Setter private boolean removeHtmlTagsFromSr = false;
  /**
   * The pattern accepts only the exact lowercase strings "all" and "first", so a value such as
   * "ALL" fails validation.
   */
  @NotNull @Getter @Setter @Pattern(regexp = "^all$|^first$") private String thumbnailCreation = THUMBNAIL_CREATION_FIRST;
  @NotNull @Getter @Setter private List<String> thumbnailCreationModalities = Collections.emptyList();
  @NotNull @Getter @Setter private List<String> thumbnailCreationSopClasses = Collections.emptyList();
  @Getter @Setter private boolean trackDicomModifications;
  @Getter @Setter private List<String> sopClassesForConversionToVideo = Collections.emptyList();
  @Getter @Setter private List<String> sopClassesForMoveToNewSeries = Collections.emptyList();
  @Getter @Setter private int downloadDicomCoreThreadCount = 5;
  @Getter @Setter private int downloadDicomMaxThreadCount = 40;
  @Getter @Setter private int downloadDicomQueueCapacity = 5000;
  /**
   * Each entry is eight hex digits, and some entries join two or three of these with slashes into
   * a path. The Arrays.asList backing means set works on the default list, while add or remove
   * throw.
   */
  @Getter @Setter private List<String> additionalMetadataTags = Arrays.asList(
      "00080070",
      "00080080",
      "00081010",
      "00081090",
      "00082228",
      "0008103E",
      "00180010",
      "00181000",
      "00181400",
      "00189506/00181400",
      "00280002",
      "00281300",
      "00500010/00080070",
      "00500010/00081090",
      "00500010/00181000",
      "00540220",
      "52009229/00189412/00181400",
      "52009230/00189412/00181400",
      "00080090",
      "00200010",
      "00100030",
      "00100010",
      "00100040",
      "00200060"
  );
  @Getter @Setter private boolean skipStructurePreparation = false;
  /**
   * This defaults to an immutable empty list, so when nothing is configured, code can iterate it
   * without a null check.
   */
  @Getter @Setter private List<Path> replicateTo = Collections.emptyList();
  @Getter @Setter private FeatureResource.PixelsCompression compressPixelsInStepsBeforeSave;
  @Getter @Setter private int replicateFileThreadCount = 1;
  /**
   * The pattern matches one of the four CHECK_CRC constants exactly, and any other string fails
   * validation when the properties are bound.
   */
  @NotNull @Getter @Setter @Pattern(regexp = "^off$|^log$|^fail$|^paused$") private String checkCrc = CHECK_CRC_DISABLED;
  /**
   * Unlike its neighbouring lists, this field has no default and is null until configured.
   */
  @Setter @Getter private List<String> leaveHtj2kPixelsExceptTheseSopClasses;
  @Getter @Setter private List<String> prepareFromPacsMetadataExceptTheseSopClasses = Collections.emptyList();
  @Getter @Setter private boolean ignoreStepsFor512Resolution = false;
  /**
   * Both NFS timeouts are zero by default, and no relationship between the two values is enforced
   * here.
   */
  @Getter @Setter private long nfsSynchronizationTimeoutInSeconds = 0;
  @Getter @Setter private long nfsSynchronizationSingleStepSleepTimeoutInSeconds = 0;
  @Getter @Setter private boolean skipTagPreparationOnStudyStructureFetch = false;
  /**
   * This default is another fixed-size Arrays.asList, so elements can be replaced but the list
   * cannot grow or shrink.
   */
  @Getter @Setter private List<String> prepareFromPacsMetadataForTheseTransferSyntaxes = Arrays.asList("1.2.840.10008.1.2.4.202", "1.2.840.10008.1.2.4.50");
  /**
   * This is a mutable HashMap, and clone passes the same map object to the copy. A put through
   * either instance is therefore visible in both.
   */
  @Getter @Setter private Map<String, String> partitions = new HashMap<>();

  /**
   * The copy is built with the no-arg constructor, not super.clone(). Field initialisers run first
   * and are then overwritten by each setter, and the getClass check is bypassed, so a subclass
   * instance comes back as a plain CachePreparationProperties. Lists, the map, Path values and
   * enums are shared by reference with the source. Callers must cast the returned Object.
   */
  @Override public Object clone() {
    final CachePreparationProperties shallowCopy = new CachePreparationProperties();

    shallowCopy.setEnabled(isEnabled());
    shallowCopy.setCacheDir(getCacheDir());
    shallowCopy.setCachePersistenceEnabled(isCachePersistenceEnabled());
    shallowCopy.setCacheFreeSpaceCleaningEnabled(isCacheFreeSpaceCleaningEnabled());
    shallowCopy.setCacheFreeSpaceCleaningIntervalSeconds(getCacheFreeSpaceCleaningIntervalSeconds());
    shallowCopy.setCacheTimeToIdleSeconds(getCacheTimeToIdleSeconds());
    shallowCopy.setCacheFreeSpaceLowWatermarkMegabytes(getCacheFreeSpaceLowWatermarkMegabytes());
    shallowCopy.setCacheFreeSpaceHighWatermarkMegabytes(getCacheFreeSpaceHighWatermarkMegabytes());
    shallowCopy.setCoreThreadCount(getCoreThreadCount());
    shallowCopy.setMaxThreadCount(getMaxThreadCount());
    shallowCopy.setMaxRetriesOnFail(getMaxRetriesOnFail());
    shallowCopy.setMultiFrameThreadCount(getMultiFrameThreadCount());
    shallowCopy.setExpandEnhancedDicomThreadCount(getExpandEnhancedDicomThreadCount());
    shallowCopy.setThreadTimeoutSeconds(getThreadTimeoutSeconds());
    shallowCopy.setWatchingStorages(getWatchingStorages());
    shallowCopy.setWorkQueueSize(getWorkQueueSize());
    shallowCopy.setPersistCache(isPersistCache());
    shallowCopy.setUseSessionCache(isUseSessionCache());
    shallowCopy.setSkipThumbnailPreparation(isSkipThumbnailPreparation());
    shallowCopy.setMaxElementsInMemory(getMaxElementsInMemory());
    shallowCopy.setThumbnailCreation(getThumbnailCreation());
    shallowCopy.setThumbnailCreationModalities(getThumbnailCreationModalities());
    shallowCopy.setThumbnailCreationSopClasses(getThumbnailCreationSopClasses());
    shallowCopy.setPrepareStudyInstancesThreadCount(getPrepareStudyInstancesThreadCount());
    shallowCopy.setPrepareStudyInstancesMaxThreadCount(getPrepareStudyInstancesMaxThreadCount());
    shallowCopy.setPrepareStudyInstancesWorkQueueSize(getPrepareStudyInstancesWorkQueueSize());
    shallowCopy.setCompressPixelsBeforeSave(getCompressPixelsBeforeSave());
    shallowCopy.setCachePreparationFiles(isCachePreparationFiles());
    shallowCopy.setTrackDicomModifications(isTrackDicomModifications());
    shallowCopy.setBatchJobHikariMaxPoolSize(getBatchJobHikariMaxPoolSize());
    shallowCopy.setSkipExpandedFrameThumbnailPreparation(isSkipExpandedFrameThumbnailPreparation());
    shallowCopy.setSkipInvalidFrames(isSkipInvalidFrames());
    shallowCopy.setUpdateTagsFromPixelContent(isUpdateTagsFromPixelContent());
    shallowCopy.setModalitiesForFrameExtraction(getModalitiesForFrameExtraction());
    shallowCopy.setSopClassesForFrameExtraction(getSopClassesForFrameExtraction());
    shallowCopy.setSopClassesForConversionToVideo(getSopClassesForConversionToVideo());
    shallowCopy.setRemoveHtmlTagsFromSr(isRemoveHtmlTagsFromSr());
    shallowCopy.setSopClassesForMoveToNewSeries(getSopClassesForMoveToNewSeries());
    shallowCopy.setDownloadDicomMaxThreadCount(getDownloadDicomMaxThreadCount());
    shallowCopy.setDownloadDicomCoreThreadCount(getDownloadDicomCoreThreadCount());
    shallowCopy.setDownloadDicomQueueCapacity(getDownloadDicomQueueCapacity());
    shallowCopy.setAdditionalMetadataTags(getAdditionalMetadataTags());
    shallowCopy.setSopClassesForScoutImageMoveToNewSeries(getSopClassesForScoutImageMoveToNewSeries());
    shallowCopy.setFullScanForScoutImageMoveToNewSeries(isFullScanForScoutImageMoveToNewSeries());
    shallowCopy.setSkipStructurePreparation(isSkipStructurePreparation());
    shallowCopy.setReplicateTo(getReplicateTo());
    shallowCopy.setCompressPixelsInStepsBeforeSave(getCompressPixelsInStepsBeforeSave());
    shallowCopy.setReplicateFileThreadCount(getReplicateFileThreadCount());
    shallowCopy.setCheckCrc(getCheckCrc());
    shallowCopy.setLeaveHtj2kPixelsExceptTheseSopClasses(getLeaveHtj2kPixelsExceptTheseSopClasses());
    shallowCopy.setIgnoreStepsFor512Resolution(isIgnoreStepsFor512Resolution());
    shallowCopy.setPrepareFromPacsMetadataExceptTheseSopClasses(getPrepareFromPacsMetadataExceptTheseSopClasses());
    shallowCopy.setAdjustBitsStoredTagInUncompressedStream(isAdjustBitsStoredTagInUncompressedStream());
    shallowCopy.setSkipTagPreparationOnStudyStructureFetch(isSkipTagPreparationOnStudyStructureFetch());
    shallowCopy.setNfsSynchronizationTimeoutInSeconds(getNfsSynchronizationTimeoutInSeconds());
    shallowCopy.setNfsSynchronizationSingleStepSleepTimeoutInSeconds(getNfsSynchronizationSingleStepSleepTimeoutInSeconds());
    shallowCopy.setPrepareFromPacsMetadataForTheseTransferSyntaxes(getPrepareFromPacsMetadataForTheseTransferSyntaxes());
    shallowCopy.setPartitions(getPartitions());

    return shallowCopy;
  }

  /**
   * The Lombok no-arg constructor and setters let Spring bind each configured list entry. The
   * explicit constructors serve code that builds entries directly.
   */
  @NoArgsConstructor
  @Getter
  @Setter
  @ToString
  public static class WatchedStorage {
    /**
     * The fields are package-private, so code elsewhere reaches them through the generated getters
     * and setters.
     */
    String storageId;
    Path dir;
    int maxDepth;
    List<String> ignoredFileExtensions;

    /**
     * This delegates to the three-argument constructor for the id, directory and extensions, then
     * sets maxDepth. Without that delegation the extensions would not be lower-cased.
     */
    public WatchedStorage(final String storageId, final Path dir, final int maxDepth, final List<String> ignoredFileExtensions) {
      this(storageId, dir, ignoredFileExtensions);
      this.maxDepth = maxDepth;
    }

    /**
     * Entries built here keep maxDepth at its int default of zero, since this constructor never
     * sets it.
     */
    public WatchedStorage(final String storageId, final Path dir, final List<String> ignoredFileExtensions) {
      this.storageId = storageId;
      this.dir = dir;
      // The extensions are lower-cased with the default locale, so ["DCM", "Tmp"] becomes ["dcm",
      // "tmp"]. The stream result of toList is unmodifiable, and a null argument throws
      // NullPointerException here. Values passed through the setter instead are stored as given,
      // without lower-casing.
      this.ignoredFileExtensions = ignoredFileExtensions.stream().map(String::toLowerCase).toList();
    }
  }
}
