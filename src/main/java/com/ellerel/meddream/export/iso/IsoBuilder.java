/*
 * Builds one or more export volumes, packed as ZIP archives or ISO images, from a list of studies.
 * makeArchive loads each study's metadata and, when a report is wanted, renders it to PDF with its
 * attachments. makeArchivesFromStudies then measures every instance, downloading into a cache
 * folder when the gateway cannot report a size, and fills volumes greedily up to the size limit.
 * For each volume it lays out VOL/PAT/STU/SER/IMA folders, writes a DICOMDIR, copies in the extra
 * software and packs the folder. Progress goes to the task message cache under the task id, and a
 * TERMINATED status found there aborts the run. build is the entry point: it turns failures into
 * ERROR messages and clears the temporary folders.
 */
package com.ellerel.meddream.export.iso;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.gateway.sdk.common.model.PacsGatewayMethodNotImplementedException;
import com.ellerel.meddream.api.AttachmentContent;
import com.ellerel.meddream.api.AttachmentResponse;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.ReportResponse;
import com.ellerel.meddream.api.StudyReportService;
import com.ellerel.meddream.cache.model.StudyId;
import com.ellerel.meddream.content.provider.impl.StudyMetadataProviderWrapper;
import com.ellerel.meddream.export.configuration.ExportProperties;
import com.ellerel.meddream.export.ihepdi.IhePdiContentService;
import com.ellerel.meddream.export.iso.model.ExportType;
import com.ellerel.meddream.export.iso.model.ISOCount;
import com.ellerel.meddream.export.iso.model.ISOVol;
import com.ellerel.meddream.export.iso.model.IsoResult;
import com.ellerel.meddream.export.iso.model.IsoTaskParameters;
import com.ellerel.meddream.export.iso.model.ReportData;
import com.ellerel.meddream.export.iso.model.ReportType;
import com.ellerel.meddream.export.model.TerminatedException;
import com.ellerel.meddream.model.PreparationMessage;
import com.ellerel.meddream.model.export.ExportStudy;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.util.CmdUtils;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.meddream.util.DicomCreatorInfo;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.meddream.util.ProcessData;
import com.ellerel.meddream.util.ZipUtils;
import com.ellerel.trustedmessages.MessageCodes;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.info.BuildProperties;
import org.springframework.util.Assert;

/**
 * Each instance holds mutable per-run state (reportPaths, cachedPaths, isoResult, the
 * attribute-support flag) that the size-measuring, layout and packing steps read and update in
 * sequence.
 */
public class IsoBuilder {

  private static final Logger LOG = LoggerFactory.getLogger(IsoBuilder.class);
  private static final Pattern HTML_IMAGE_SRC = Pattern.compile("src=\"(?!http)(.*?)\"");
  /**
   * File name of the DICOMDIR written at the root of each volume folder before it is packed.
   */
  public static final String EXPORT_ISO_DICOMDIR = "DICOMDIR";

  private final ObjectMapper objectMapper;
  private final String taskId;
  private final StudyMetadataProviderWrapper studyMetadataProvider;
  private final GatewayWrapper gatewayWrapper;
  private final CacheStorage cacheStorage;
  private final StudyReportService studyReportService;
  private final ExportProperties exportProperties;
  private final String implementationNameAndVersion;
  private final String version;
  private final Path tempDir;
  /**
   * Holds instance files downloaded while sizes are measured; build's finally block always deletes
   * it.
   */
  private final Path cacheDir;
  private final List<ExportStudy> studies;
  /**
   * Maximum bytes per volume; 0 means unlimited, and validate rejects negative values.
   */
  private final long isoSize;
  private final ExportType exportType;
  private final ReportType reportType;

  /**
   * Keyed by study UID; each entry holds the rendered report folder and its size, which is
   * measured only when isoSize is above 0.
   */
  private final Map<String, ReportData> reportPaths = new HashMap<>();
  IsoResult isoResult = new IsoResult();
  List<Path> additionalPaths = new ArrayList<>();
  /**
   * Total size of the additional software paths that exist; every volume reserves this much space,
   * because each volume gets a copy.
   */
  long additionalSize;
  /**
   * Set by pdfConverterInstalled; contains {html} and {pdf} placeholders that generatePdf fills
   * in. An empty value means no converter is available.
   */
  private String htmlToPdfCmd = "";
  /**
   * Turns false after the gateway reports that image attributes are not implemented, so every
   * later instance goes straight to downloading.
   */
  private boolean supportedGetImageAttributes = true;

  // Files downloaded while measuring sizes, moved into the volumes later
  private final Map<String, Path> cachedPaths = new HashMap<>();

  /**
   * Filled once by prepareImages in makeArchive, then passed to the IHE PDI service for every
   * instance placed in a volume.
   */
  private final Map<String, List<Path>> cachedIhePdiPaths = new HashMap<>();
  private final IhePdiContentService ihePdiContentService;


  /**
   * Checks the parameters before any field is set. Only additional software paths that exist are
   * kept and counted toward additionalSize; missing paths are dropped without an error.
   */
  public IsoBuilder(final StudyMetadataProviderWrapper studyMetadataProvider,
                    final GatewayWrapper gatewayWrapper,
                    final CacheStorage cacheStorage,
                    final IsoTaskParameters isoTaskParameters,
                    final StudyReportService studyReportService,
                    final ExportProperties exportProperties,
                    final BuildProperties buildProperties,
                    final IhePdiContentService ihePdiContentService) {

    validate(isoTaskParameters);

    this.objectMapper = new ObjectMapper();
    this.taskId = isoTaskParameters.getTaskId();
    this.studyMetadataProvider = studyMetadataProvider;
    this.gatewayWrapper = gatewayWrapper;
    this.cacheStorage = cacheStorage;
    this.studyReportService = studyReportService;
    this.exportProperties = exportProperties;
    this.ihePdiContentService = ihePdiContentService;
    this.implementationNameAndVersion = DicomCreatorInfo.getNameAndVersion(buildProperties);
    this.version = isoTaskParameters.getVersion();
    this.tempDir = isoTaskParameters.getDirectory();
    this.cacheDir = isoTaskParameters.getDirectory().resolve("cache");
    this.studies = isoTaskParameters.getStudies();
    this.isoSize = isoTaskParameters.getIsoSize();
    this.exportType = isoTaskParameters.getExportType();
    this.reportType = isoTaskParameters.getReportType();

    if (isoTaskParameters.getAdditionalSoftwarePath() != null) {
      for (final Path additionalPath : isoTaskParameters.getAdditionalSoftwarePath()) {
        if (PathUtils.existPath(additionalPath)) {
          final long fileSize = PathUtils.getFileSize(additionalPath);
          this.additionalSize += fileSize;
          this.additionalPaths.add(additionalPath);
        }
      }
    }
  }

  /**
   * Spring's Assert throws IllegalArgumentException on the first rule broken: the version must be
   * non-empty, the size must be 0 or more, and there must be at least one study. The directory
   * must be given and must exist, and both the export type and the report type must be set.
   */
  void validate(final IsoTaskParameters isoTaskParameters) {

    Assert.hasLength(isoTaskParameters.getVersion(), "Missing product version");
    Assert.isTrue(isoTaskParameters.getIsoSize() >= 0, "Invalid ISO size");
    Assert.isTrue(isoTaskParameters.getStudies() != null && !isoTaskParameters.getStudies().isEmpty(), "Missing studies");
    Assert.isTrue(!PathUtils.isEmpty(isoTaskParameters.getDirectory()), "Missing export directory");
    Assert.isTrue(PathUtils.existPath(isoTaskParameters.getDirectory()), "Export directory not exists");
    Assert.notNull(isoTaskParameters.getExportType(), "Missing export type");
    Assert.notNull(isoTaskParameters.getReportType(), "Missing report type");
  }

  /**
   * On success, each archive path becomes a volume labelled "1", "2" and so on in the order
   * makeArchive returned it. Termination ends quietly without an error message, a
   * UserFriendlyException keeps its message code and parameters, and any other failure is reported
   * under a random log reference. Every failure path deletes tempDir. Report folders and the cache
   * are deleted in every case, success included.
   */
  public void build() {

    try {

      final List<Path> paths = makeArchive();

      for (int i = 0; i < paths.size(); i++) {
        final String label = Integer.toString(i + 1);
        this.isoResult.getVolumes().add(new ISOVol(label, paths.get(i)));
      }

      this.isoResult.completeProcessed();
      // refreshTaskStatus may throw TerminatedException here as well; the catch below then deletes
      // tempDir, and the finished archives with it.
      refreshTaskStatus(PreparationMessage.Status.OK);

    } catch (final TerminatedException e) {
      LOG.debug("Iso task [{}] has been terminated", this.taskId);
      PathUtils.deleteDirectory(tempDir, true);
      return;

    } catch (final UserFriendlyException e) {
      LOG.error("An error occurred while running job [{}] with studies [{}], error message [{}]",
          this.taskId, this.studies, e.getMessage(), e);
      this.isoResult.setMessage(e.getMessage());
      cacheStorage.addToTaskMessageCache(this.taskId, new PreparationMessage(
          PreparationMessage.Status.ERROR,
          e.getRawMessage(),
          e.getCode(), e.getMessageParameters()));
      PathUtils.deleteDirectory(tempDir, true);
      return;

    } catch (final Exception e) {
      final String logRef = UUID.randomUUID().toString();
      LOG.error("LogRef: {}. An error occurred while running job [{}] with studies [{}], error message [{}]",
          logRef, this.taskId, this.studies, e.getMessage(), e);
      final String errMsg = String.format("Building ISO image has failed. Reason reference: %s", logRef);
      this.isoResult.setMessage(errMsg);
      this.cacheStorage.addToTaskMessageCache(this.taskId, new PreparationMessage(
          PreparationMessage.Status.ERROR, this.isoResult.getMessage()));
      PathUtils.deleteDirectory(tempDir, true);
      return;

    } finally {
      this.reportPaths.values().forEach(item -> PathUtils.deleteDirectory(item.getFilePath(), true));
      PathUtils.deleteDirectory(cacheDir, true);
    }
  }

  /**
   * Termination is detected by reading the cached status before overwriting it. Because this
   * method runs after every file and volume step, a TERMINATED status stops the work at the next
   * step. If serialising isoResult fails, the failure is only logged and the cached status stays
   * as it was.
   */
  void refreshTaskStatus(final PreparationMessage.Status status) {

    try {

      final PreparationMessage preparationMessage = cacheStorage.getFromTaskMessageCache(this.taskId);
      if (preparationMessage != null && PreparationMessage.Status.TERMINATED == preparationMessage.getStatus()) {
        throw new TerminatedException();
      }

      cacheStorage.addToTaskMessageCache(this.taskId, new PreparationMessage(status,
          objectMapper.writeValueAsString(this.isoResult)));

    } catch (final JsonProcessingException e) {
      LOG.error(e.getMessage(), e);
    }
  }

  public List<Path> makeArchive() {

    // The check runs only when a limit is set. For example, a 700 MB limit with 800 MB of
    // additional files fails before any study is read.
    if (this.isoSize > 0 && this.isoSize < this.additionalSize) {
      LOG.error("Additional files size is too big for this format: max ISO size {}, but files size {}", this.isoSize, this.additionalSize);
      throw new ExportException("Additional files do not fit into ISO - select another ISO size");
    }

    LOG.debug(
        "Make export of {} to {}, size {} (0=unlimited)",
        this.studies,
        this.tempDir,
        this.isoSize);

    final List<StudyStructureResource> studiesStructures = new ArrayList<>();
    final boolean addReport = this.reportType != ReportType.NONE;
    for (final ExportStudy studyItem : this.studies) {

      // An empty UID, or an empty storage id below, aborts the whole export rather than skipping
      // the study.
      final String studyUid = CommonUtil.sanitizeString(studyItem.getUid());
      if (studyUid.isEmpty()) {
        throw new IllegalArgumentException("Missing study UID");
      }

      final String storageId = CommonUtil.sanitizeString(studyItem.getStorageId());
      if (storageId.isEmpty()) {
        LOG.error("Missing storage Id for study UID {}", studyUid);
        throw new IllegalArgumentException("Missing storage ID");
      }

      try {

        final StudyStructureResource item = this.studyMetadataProvider.getStudyMetadata(new StudyId(studyUid, storageId));
        studiesStructures.add(item);

        // Because of short-circuit evaluation, pdfConverterInstalled runs only for studies that
        // have a report when reports are requested, and each such call rebuilds htmlToPdfCmd.
        if (addReport && item.isHasReport() && this.pdfConverterInstalled()) {
          setReportPath(studyUid, storageId);
        }

      } catch (final Exception e) {
        LOG.error("Failed to collect study {} from storage {}", studyUid, storageId, e);
        throw new ExportException("Failed to collect study");
      }
    }

    // The IHE PDI images are prepared before any volume exists, and each instance added to a
    // volume later receives this map.
    this.cachedIhePdiPaths.putAll(this.ihePdiContentService.prepareImages(studiesStructures, this.cacheDir));

    return this.makeArchivesFromStudies(studiesStructures);
  }

  private List<Path> makeArchivesFromStudies(final List<StudyStructureResource> studies) {

    // Example: a limit of 700 with 50 bytes of additional files leaves 650 as the ceiling that
    // each single file is checked against.
    long isoSizeAvailable = this.isoSize; // 0 for unlimited
    if (this.isoSize > 0) { // reserve space for the additional files
      isoSizeAvailable -= this.additionalSize;
    }

    final long freeSpace = getFreeSpace(this.tempDir);

    // Measuring sizes may download instance files into cacheDir; those files are moved into the
    // volumes later instead of being fetched again.
    final Map<String, Long> fileSizes = collectInstanceData(studies, isoSizeAvailable);
    if (fileSizes.isEmpty()) {
      throw new ExportException("No files found");
    }

    // The total includes the additional-file overhead and the report sizes counted on each volume,
    // so the free-space check covers everything that will be written.
    final ISOCount volMeas = totalSize(studies, fileSizes);
    if (freeSpace < volMeas.getSize()) {
      LOG.error("Low disk space: required {}, free space {}", volMeas.getSize(), freeSpace);
      PathUtils.deleteDirectory(this.tempDir, true);
      throw new ExportException("Low disk space");
    }

    this.isoResult.setProcessed(0);

    final int isoCount = volMeas.getCount();
    // Each file counts once when it is copied, and each volume counts twice: once for its DICOMDIR
    // and once when it is packed. For example, 100 files over 2 volumes give a total of 104.
    this.isoResult.setTotal(fileSizes.size() + isoCount + isoCount);

    refreshTaskStatus(PreparationMessage.Status.IN_PROGRESS);

    final List<Path> archiveFiles = new ArrayList<>();

    try {
      final List<Path> directories = createDirectories(studies, fileSizes);
      // The IHE PDI extra files are added before DICOMDIR creation, so they are already in the
      // folders when the DICOMDIR is made.
      this.ihePdiContentService.addAdditionalFiles(directories);

      // create archive(s)
      if (!directories.isEmpty()) {
        LOG.debug("Created directories {}", directories);

        // One DicomDir serves every volume and is closed only after all volumes are packed.
        try (final DicomDir dicomDir = new DicomDir()) {

          dicomDir.setProductVersion(this.version);
          dicomDir.setImplementationClassUID(DicomCreatorInfo.DICOM_IMPLEMENTATION_CLASS_UID);
          dicomDir.setImplementationVersionName(this.implementationNameAndVersion);

          makeArchiveFile(dicomDir, directories, archiveFiles);
        }
      }

      return archiveFiles;

    } catch (final Exception e) {
      // remove directory
      PathUtils.deleteDirectory(tempDir, true);
      throw e;
    }
  }

  private void makeArchiveFile(final DicomDir dicomDir,
                               final List<Path> directories,
                               final List<Path> archiveFiles) {
    // Any type other than ZIP produces an ISO image.
    if (this.exportType == ExportType.ZIP) {
      makeZipImage(dicomDir, directories, archiveFiles);
    } else {
      makeIsoImage(dicomDir, directories, archiveFiles);
    }
  }

  /**
   * Each volume folder gets its DICOMDIR and additional files, is packed into an ISO next to
   * itself and is then deleted. For example, tempDir/VOL1 becomes tempDir/VOL1.iso.
   */
  private void makeIsoImage(final DicomDir dicomDir,
                            final List<Path> directories,
                            final List<Path> isoFiles) {

    final MakeISO iso = new MakeISO();

    for (final Path directory : directories) {

      final String name = updateDirectoryAndGetFileName(dicomDir, directory);
      final Path destination = this.getDestinationPath(directory, name, ".iso");

      iso.makeISO(directory, destination);
      isoFiles.add(destination);
      PathUtils.deleteDirectory(directory, true);

      this.isoResult.incrementProcessed();
      refreshTaskStatus(PreparationMessage.Status.IN_PROGRESS);
    }
  }

  /**
   * Follows the same per-volume sequence as makeIsoImage, but packs each folder with ZipUtils into
   * a .zip beside it.
   */
  private void makeZipImage(final DicomDir dicomDir,
                            final List<Path> directories,
                            final List<Path> zipFiles) {

    for (final Path directory : directories) {

      final String name = updateDirectoryAndGetFileName(dicomDir, directory);
      final Path destination = this.getDestinationPath(directory, name, ".zip");

      ZipUtils.zip(directory, destination);
      zipFiles.add(destination);
      PathUtils.deleteDirectory(directory, true);

      this.isoResult.incrementProcessed();
      refreshTaskStatus(PreparationMessage.Status.IN_PROGRESS);
    }
  }

  /**
   * The DICOMDIR is written before the additional software is copied in, so those extra files are
   * not present when it is made. Any messages from DicomDir are added to the result.
   */
  private String updateDirectoryAndGetFileName(final DicomDir dicomDir,
                                               final Path directory) {
    final Path fileName = directory.getFileName();
    Assert.notNull(fileName, "getFileName() failed on " + directory);
    final String name = fileName.toString();
    dicomDir.make(directory, directory.resolve(EXPORT_ISO_DICOMDIR), name);

    this.isoResult.incrementProcessed();
    this.isoResult.addMessage(dicomDir.getMessages());

    refreshTaskStatus(PreparationMessage.Status.IN_PROGRESS);
    copyAdditionalPaths(this.additionalPaths, directory);
    return name;
  }

  private Path getDestinationPath(final Path directory, final String name, final String ext) {
    final Path parentDir = directory.getParent();
    Assert.notNull(parentDir, "getParent() failed on " + directory);
    return parentDir.resolve(name + ext);
  }

  /**
   * Each study's report size is taken off the per-file ceiling. For example, with 650 available
   * and a 20-byte report, every file of that study must be at most 630. With no limit both values
   * are 0, and the ceiling stays inactive. A repeated instance id overwrites the earlier entry.
   */
  public Map<String, Long> collectInstanceData(final Iterable<StudyStructureResource> studies,
                                               final long isoSizeAvailable) {

    final Map<String, Long> instances = new HashMap<>();

    for (final StudyStructureResource study : studies) {
      final long reportSize = this.getReportSize(study.getStudyInstanceUID());
      for (final StudyStructureResource.Series series : study.getSeries()) {
        addInstanceData(instances, study, series, isoSizeAvailable - reportSize);
      }
    }

    return instances;
  }

  private void addInstanceData(final Map<String, Long> instances,
                               final StudyStructureResource study,
                               final StudyStructureResource.Series series,
                               final long isoSizeAvailable) {

    for (final StudyStructureResource.Instance instance : series.getInstances()) {
      addSize(study, series, instance, isoSizeAvailable, instances);
    }
  }

  /**
   * Asks the gateway for the file's attributes first. If the result is null or the call fails, the
   * file is downloaded to cacheDir/id, which creates the nested storage/study/series folders, and
   * its length on disk is returned. A UserFriendlyException is passed on; other failures are
   * logged and give 0.
   */
  private long getFileSize(final String storageId, final String studyUid, final String seriesUid,
                           final String instanceUid, final String id) {

    if (this.supportedGetImageAttributes) {
      try {
        final BasicFileAttributes file = this.gatewayWrapper.getImageAttributes(storageId, studyUid, seriesUid, instanceUid);
        if (file != null) {
          return file.size();
        }
      } catch (final PacsGatewayMethodNotImplementedException e) {
        LOG.error("Unsupported operation to get attributes for {}", id, e);
        this.supportedGetImageAttributes = false;
      } catch (final Exception e) {
        LOG.error("Failed to get file attributes for {}", id, e);
      }
    }

    final Path newPath = this.cacheDir.resolve(id);

    LOG.debug("Save file {}", newPath);
    try {
      Files.createDirectories(newPath.getParent());
      // The entry is recorded before the download, so copyFile will try a move for this id later.
      this.cachedPaths.put(id, newPath);

      copyInputStream(storageId, studyUid, seriesUid, instanceUid, id, newPath);
      return newPath.toFile().length();

    } catch (final UserFriendlyException e) {
      throw e;

    } catch (final Exception e) {
      LOG.error("Failed to create directories {}", newPath, e);
    }

    return 0L;
  }

  /**
   * Builds the id as storageId/studyUid/seriesUid/sopInstanceUid; volume layout and the cache use
   * this same key. A single file larger than the space available is fatal, because no volume could
   * ever hold it.
   */
  private void addSize(final StudyStructureResource study, final StudyStructureResource.Series series,
                       final StudyStructureResource.Instance instance, final long isoSizeAvailable,
                       final Map<String, Long> instances) {
    final String studyUid = study.getStudyInstanceUID();
    final String storageId = study.getStorageId();
    final String instanceUid = instance.getSopInstanceUID();
    final String seriesUid = series.getSeriesInstanceUID();
    final String id = storageId + "/" + studyUid + "/" + seriesUid + "/" + instanceUid;

    final long size = getFileSize(storageId, studyUid, seriesUid, instanceUid, id);

    if (isoSizeAvailable > 0 && isoSizeAvailable < size) {
      LOG.error("File {} do not fit into ISO: available ISO space {}, but file {}", id, isoSizeAvailable, size);
      throw new UserFriendlyException(MessageCodes.FILE_DOES_NOT_FIT_ISO);
    }

    instances.put(id, size);
  }

  /**
   * A result of 0 or below, from PathUtils, is treated as a disk-space failure.
   */
  public long getFreeSpace(final Path tempDir) {
    final long freePace = PathUtils.getFreeSpace(tempDir);

    if (freePace <= 0) {
      throw new ExportException("Low disc space");
    }

    return freePace;
  }

  /**
   * Simulates the same greedy filling that createDirectories performs, one pass per volume, to get
   * the volume count and total bytes. For example, with a limit of 100, 10 of additional files and
   * files of 60, 50 and 30: pass 1 takes 60 and 30 (10+60+30=100), and pass 2 takes 50 (10+50=60).
   * That gives 2 volumes and 160 bytes. The result always reports at least 1 volume.
   */
  private ISOCount totalSize(final List<StudyStructureResource> studies,
                             final Map<String, Long> fileSizes) {

    int volCount = 0;
    long totalSize = 0;
    final int totalFiles = fileSizes.size();

    final Set<String> usedImages = new HashSet<>();

    while (usedImages.size() < totalFiles) {

      final int usedBefore = usedImages.size();
      final long size = formedVolume(this.isoSize, this.additionalSize, studies, fileSizes, usedImages);

      // A pass that placed no file ends the loop, whatever overhead it carried.
      if (size == 0 || usedImages.size() == usedBefore) {
        break;
      }

      volCount++;
      totalSize += size;
    }

    return new ISOCount(Math.max(volCount, 1), totalSize);
  }

  /**
   * First-fit in study, series and instance order. sumSize starts at the additional-file overhead,
   * and the report size of every study is added on each pass, even when none of its files land in
   * that pass. usedImages is updated in place, so each pass sees only files not yet placed.
   */
  private long formedVolume(final long isoSizeAvailable,
                            long sumSize,
                            final List<StudyStructureResource> studies,
                            final Map<String, Long> fileSizes,
                            final Set<String> usedImages) {

    for (final StudyStructureResource study : studies) {

      final String studyUid = study.getStudyInstanceUID();
      final String storageId = study.getStorageId();
      sumSize += getReportSize(studyUid);

      for (final StudyStructureResource.Series series : study.getSeries()) {

        final String seriesUid = series.getSeriesInstanceUID();

        for (final StudyStructureResource.Instance instance : series.getInstances()) {

          final String sizeId = storageId + "/" + studyUid + "/" + seriesUid + "/" + instance.getSopInstanceUID();
          final Long dataSize = fileSizes.get(sizeId);

          if (!usedImages.contains(sizeId) && allowAdd(isoSizeAvailable, sumSize, dataSize)) {
            usedImages.add(sizeId);
            sumSize += dataSize;
          }
        }
      }
    }

    return sumSize;
  }

  /**
   * Volume numbers start at 1. The loop stops when all sizes are placed or when a pass places
   * nothing, and at least one volume is required.
   */
  List<Path> createDirectories(final List<StudyStructureResource> studies,
                               final Map<String, Long> fileSizes) {

    final List<Path> directories = new ArrayList<>();
    int volIndex = 1;

    final Set<String> usedImages = new HashSet<>();

    while (usedImages.size() < fileSizes.size()) {

      final Path volume = this.getVolumeDirectory(
          volIndex++,
          this.isoSize,
          this.additionalSize,
          this.tempDir,
          studies,
          fileSizes,
          usedImages);

      if (volume == null) {
        break;
      }

      directories.add(volume);
    }

    if (directories.isEmpty()) {
      throw new ExportException("Nothing to export");
    }

    return directories;
  }

  /**
   * Uses the same first-fit rule as formedVolume, so the folders match the volume count computed
   * earlier. Files go to tempDir/VOLn/PATi/STUj/SERk/IMAm. Patient and study numbers count up
   * within the volume, series numbers restart for each study, and image numbers restart for each
   * series. Returns null when no file fits, which ends volume creation.
   */
  private Path getVolumeDirectory(final int volIndex,
                                  final long isoSizeAvailable,
                                  long sumSize,
                                  final Path tempDir,
                                  final List<StudyStructureResource> studies,
                                  final Map<String, Long> fileSizes,
                                  final Set<String> usedImages) {
    Path volDir = null;
    int patIndex = 1;
    int stuIndex = 1;
    final Map<String, Integer> indexs = new HashMap<>();

    for (final StudyStructureResource study : studies) {

      // Studies with the same patient ID and name share one PAT folder, because their keys are
      // equal.
      final String patientKey = volIndex + study.getPatientID() + study.getPatientName();
      final String studyUid = study.getStudyInstanceUID();
      final String studyKey = volIndex + studyUid;
      int serIndex = 1;
      final String storageId = study.getStorageId();
      sumSize += getReportSize(studyUid);

      for (final StudyStructureResource.Series series : study.getSeries()) {

        final String seriesUid = series.getSeriesInstanceUID();
        final String seriesKey = studyKey + seriesUid;
        int imaIndex = 1;

        for (final StudyStructureResource.Instance instance : series.getInstances()) {

          final String sopInstanceUid = instance.getSopInstanceUID();
          final String sizeId = storageId + "/" + studyUid + "/" + seriesUid + "/" + sopInstanceUid;
          final Long dataSize = fileSizes.get(sizeId);

          if (usedImages.contains(sizeId) || !allowAdd(isoSizeAvailable, sumSize, dataSize)) {
            continue;
          }

          sumSize += dataSize;
          usedImages.add(sizeId);

          // appendIndex assigns a number only to a key not seen before. For example, a second
          // image of the same series reuses the PAT, STU and SER numbers and gets the next IMA
          // number.
          patIndex = appendIndex(indexs, patientKey, patIndex);
          stuIndex = appendIndex(indexs, studyKey, stuIndex);
          serIndex = appendIndex(indexs, seriesKey, serIndex);
          imaIndex = appendIndex(indexs, sizeId, imaIndex);

          volDir = this.getDirectory(tempDir, "VOL", volIndex);
          final Path patDir = this.getDirectory(volDir, "PAT", indexs.get(patientKey));
          final Path stuDir = this.getDirectory(patDir, "STU", indexs.get(studyKey));
          final Path serDir = this.getDirectory(stuDir, "SER", indexs.get(seriesKey));
          final Path newPath = serDir.resolve("IMA" + String.valueOf(indexs.get(sizeId)));

          // Progress is counted, and termination checked, before the file is copied.
          this.isoResult.incrementProcessed();
          refreshTaskStatus(PreparationMessage.Status.IN_PROGRESS);

          this.copyFile(storageId, studyUid, seriesUid, sopInstanceUid, sizeId, newPath);
          // The location given to the IHE PDI service pads index numbers with zeros to three
          // digits, or to five for IMA; for example, 7 becomes 007.
          this.ihePdiContentService.addImageFile(
              this.ihePdiContentService.getInstanceId(storageId, studyUid, seriesUid, sopInstanceUid),
              this.ihePdiContentService.getFileLocation(
                  tempDir, "VOL" + volIndex,
                  "PAT" + String.format("%3s", indexs.get(patientKey)).replace(' ', '0'),
                  "STU" + String.format("%3s", indexs.get(studyKey)).replace(' ', '0'),
                  "SER" + String.format("%3s", indexs.get(seriesKey)).replace(' ', '0'),
                  "IMA" + String.format("%5s", indexs.get(sizeId)).replace(' ', '0')),
              this.cachedIhePdiPaths);
          // Runs for every placed file, but copyReportsFiles copies only when REPORT does not yet
          // exist. Each study folder in each volume therefore receives the report once.
          copyReportsFiles(stuDir, studyUid);
        }
      }
    }

    return volDir;
  }

  /**
   * With a limit, the file must have a known size and the running total plus that size must not
   * exceed the limit. For example, 70+30 against 100 is allowed, while 70+50 is not.
   */
  private boolean allowAdd(final long isoSizeAvailable, final long sumSize, final Long dataSize) {
    if (isoSizeAvailable > 0) {
      return dataSize != null && isoSizeAvailable >= sumSize + dataSize;
    }
    return true; // Size is 0 for unlimited
  }

  /**
   * For a new key, stores the current counter and returns it plus one. For a known key, returns
   * the counter unchanged. For example, counter 3 with a new key stores 3 and returns 4. The array
   * lets the lambda change the counter.
   */
  private int appendIndex(final Map<String, Integer> indexes, final String key, final int index) {
    final int[] currentIndex = {index};
    indexes.computeIfAbsent(key, currentKey -> currentIndex[0]++);
    return currentIndex[0];
  }

  /**
   * Called for every placed file, so the same VOL, PAT, STU and SER folders are requested again
   * and again; the name is the prefix plus the plain number, such as SER2.
   */
  private Path getDirectory(final Path rootDir, final String dirName, final int index) {
    final Path newDir = rootDir.resolve(dirName + index);
    createDirectory(newDir);
    return newDir;
  }

  private void createDirectory(final Path rootDir) {
    if (!PathUtils.createDirectory(rootDir)) {
      LOG.error("Failed to create export ISO directory {}", rootDir);
      throw new ExportException("Failed to create export ISO directory");
    }
  }

  /**
   * A file downloaded while measuring sizes is moved into place, replacing any existing target.
   * Any other file is streamed from the gateway. A failed move aborts the export.
   */
  private void copyFile(final String storageId,
                        final String studyUid,
                        final String seriesUid,
                        final String sopInstanceUid,
                        final String sizeId,
                        final Path newPath) {
    if (this.cachedPaths.containsKey(sizeId)) { // already cached, move
      try {
        final Path item = this.cachedPaths.get(sizeId);
        Files.move(item, newPath, StandardCopyOption.REPLACE_EXISTING);
        return;
      } catch (final Exception e) {
        LOG.error("Failed to move a cached file from {} to {}", sizeId, newPath);
        throw new ExportException("Failed to move a cached file", e);
      }
    }
    copyInputStream(storageId, studyUid, seriesUid, sopInstanceUid, sizeId, newPath);
  }

  /**
   * Files.copy without options fails if the target already exists. A UserFriendlyException passes
   * through unchanged; other errors become an ExportException.
   */
  private void copyInputStream(final String storageId,
                               final String studyUID,
                               final String seriesUID,
                               final String sopInstanceUID,
                               final String sizeId,
                               final Path newPath) {
    try (final InputStream fileStream = this.gatewayWrapper.getImageInputStream(storageId, studyUID, seriesUID, sopInstanceUID)) {
      Files.copy(fileStream, newPath);

    } catch (final UserFriendlyException e) {
      throw e;

    } catch (final Exception e) {
      LOG.error("Failed to copy from {} to {}", sizeId, newPath);
      throw new ExportException("Failed to copy a file", e);
    }
  }

  /**
   * The contents of a source directory are merged into the volume root, while a plain file is
   * copied to the root under its own name. Any copy failure aborts the export.
   */
  private void copyAdditionalPaths(final List<Path> additionalPaths, final Path directory) {
    if (!additionalPaths.isEmpty()) {
      for (final Path sourcePath : additionalPaths) {

        if (sourcePath.toFile().isDirectory()) {

          if (!PathUtils.copyDirectory1ContentToDirectory2(sourcePath, directory)) {
            LOG.error("Failed copy additional directory {}", sourcePath);
            throw new ExportException("Failed copy additional directory");
          }

        } else {
          if (!PathUtils.copyPath(sourcePath, directory.resolve(sourcePath.getFileName()))) {
            LOG.error("Failed copy additional file {}", sourcePath);
            throw new ExportException("Failed copy additional file");
          }
        }
      }
    }
  }

  /**
   * A null report means the study has none. The report is rendered to report.pdf in
   * tempDir/<storageId><studyUid>_report, and each attachment is downloaded into the same folder.
   * Its size is measured only when there is a limit. On any failure the folder is deleted and
   * nothing is recorded, so the export continues without that report.
   */
  private void setReportPath(final String studyUid, final String storageId) {
    final ReportResponse report = this.studyReportService.getReport(studyUid, storageId, null);
    if (report == null) {
      return;
    }

    final Path reportDir = this.tempDir.resolve(storageId + studyUid + "_report");
    PathUtils.createDirectory(reportDir);

    try {
      String reportData = this.studyReportService.getReportPrintContent(studyUid, storageId, report);

      if (!reportData.isEmpty()) {
        this.generatePdf(reportDir, reportData);
      }

      final List<AttachmentResponse> attachmentList = this.studyReportService.getAttachmentList(report.getId());
      // Attachments whose names resolve outside the report folder are skipped and logged; the
      // others are downloaded and written there.
      attachmentList.forEach(item -> {
        final Path attachmentPath = resolveAttachmentPath(reportDir, item.getFileName());
        if (attachmentPath == null) {
          LOG.error("Skipping attachment {}: file name does not resolve inside report directory {}", item.getId(), reportDir);
          return;
        }

        final AttachmentContent attachmentContent = this.studyReportService.downloadAttachment(item.getId());

        PathUtils.putContent(attachmentPath, attachmentContent.getData());
      });

      long size = 0;
      if (this.isoSize > 0) {
        size = PathUtils.getFileSize(reportDir);
      }

      this.reportPaths.put(studyUid, new ReportData(reportDir, size));

    } catch (final Exception e) {
      LOG.error("Failed to get printed report content for studyUid:{}, storageId:{}", studyUid, storageId, e);
      PathUtils.deleteDirectory(reportDir, true);
    }
  }

  /**
   * Returns null for names that resolve to the folder itself or escape it. For example, "../x.pdf"
   * and "." give null, while "a/b.pdf" resolves to reportDir/a/b.pdf.
   */
  private Path resolveAttachmentPath(final Path reportDir, final String fileName) {
    final Path base = reportDir.normalize();
    final Path target = base.resolve(fileName).normalize();
    if (target.equals(base) || !target.startsWith(base)) {
      return null;
    }
    return target;
  }

  /**
   * Called by generatePdf for each image reference it finds in the report HTML.
   */
  private String replaceSrcPath(final Path dir, final String fileName, final String htmlContent) {
    final Path filePath = dir.resolve(fileName);

    if (PathUtils.existPath(filePath)) {
      // Every src attribute that holds exactly this file name is replaced with the file's URI.
      // Nothing is replaced when the file is missing.
      return htmlContent.replace("src=\"" + fileName + "\"", "src=\"" + filePath.toUri().toString() + "\"");
    }

    return htmlContent;
  }

  /**
   * Each relative image source is looked up first in an md5 folder two levels above the template
   * folder, then in the template folder itself. After the first replacement the original src text
   * is gone, so the md5 file wins when both exist. The matcher keeps scanning the original string,
   * so replacements do not disturb it.
   */
  private void generatePdf(final Path reportDir, String htmlContent) {
    final Path filePath = reportDir.resolve("report.pdf");
    final Path htmlPath = reportDir.resolve("report.html");

    try {
      final Path templateDir = Paths.get(this.studyReportService.getPrintTemplatesDir()).toAbsolutePath();
      final Path htmlDir = templateDir.getParent().getParent().resolve("md5");

      final Matcher matcher = HTML_IMAGE_SRC.matcher(htmlContent);
      while (matcher.find()) {
        final String srcFileName = matcher.group(1);

        htmlContent = replaceSrcPath(htmlDir, srcFileName, htmlContent);
        htmlContent = replaceSrcPath(templateDir, srcFileName, htmlContent);
      }

      if (PathUtils.putContent(htmlPath, htmlContent)) {
        // The HTML is written to disk first, because the converter command works from its path.
        String command = this.htmlToPdfCmd.replace("{html}", htmlPath.toString());
        command = command.replace("{pdf}", filePath.toString());

        final ProcessData data = new ProcessData(10L);
        data.addCmd(command);
        CmdUtils.cmd(data);
        LOG.debug("CMD:{}", data);

        // A missing PDF is only logged; the attachments are still collected into the report
        // folder.
        if (!PathUtils.existPath(filePath)) {
          LOG.error("Failed to generate PDF:{} from HTML:{}, result:{}", filePath, htmlPath, data);
        }
      }

    } catch (final Exception e) {
      LOG.error("Failed to save HTML to PDF:{}", filePath, e);

    } finally {
      // The HTML is always deleted, so the report folder ends up holding only the PDF and the
      // attachments.
      PathUtils.deletePath(htmlPath);
    }
  }

  /**
   * Rebuilds htmlToPdfCmd from the export settings and the print-template folder on every call,
   * and reports whether a command resulted.
   */
  private boolean pdfConverterInstalled() {
    this.htmlToPdfCmd = HtmlToPdf.getHtmlToPdfCmd(this.exportProperties.getHtmlToPdf(),
        Paths.get(this.studyReportService.getPrintTemplatesDir()).toAbsolutePath());
    LOG.debug("HTML to PDF command:{}", this.htmlToPdfCmd);
    return !this.htmlToPdfCmd.isEmpty();
  }

  /**
   * Copies the report folder's contents into STU.../REPORT only when the study has a recorded
   * report and REPORT is not yet present. A failed copy aborts the export.
   */
  private void copyReportsFiles(final Path stuDir, final String studyUid) {
    final Path destination = stuDir.resolve("REPORT");
    if (this.reportPaths.containsKey(studyUid) && !PathUtils.existPath(destination)) {
      final Path sourcePath = this.reportPaths.get(studyUid).getFilePath();

      if (!PathUtils.copyDirectory1ContentToDirectory2(sourcePath, destination)) {
        LOG.error("Failed copy reports directory {} to {}", sourcePath, destination);
        throw new ExportException("Failed copy reports");
      }
    }
  }

  /**
   * Returns 0 when the study has no recorded report or when there is no size limit, because sizes
   * are measured only under a limit.
   */
  private long getReportSize(final String studyUid) {
    if (this.reportPaths.containsKey(studyUid)) {
      return this.reportPaths.get(studyUid).getSize();
    }

    return 0;
  }
}
