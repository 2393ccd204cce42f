/*
 * Builds the contents of an export under the builder's temporary directory from one of three
 * requests: a list of studies, one series, or one instance. build picks the path from the task
 * action. Study and series exports go through saveSeries and saveInstances, which give each file
 * and folder a counter-based name. A single-instance export copies one converted stream straight
 * to the archive path. Every instance goes through checkFormat and then getInstanceStreamResource,
 * which together choose between raw DICOM, an image conversion, extracted video or an extracted
 * PDF. Study structures come from getStudyStructureResource, already filtered to what the user is
 * granted, and per-file failures are logged and skipped rather than aborting the export.
 */
package com.ellerel.meddream.export.archive;

import com.garberex.dicom.CustomDicomReader;
import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.DicomReader;
import com.garberex.dicom.Tag;
import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.CacheStorage;
import com.ellerel.meddream.api.GatewayWrapper;
import com.ellerel.meddream.api.StudyStructureFilter;
import com.ellerel.meddream.api.SystemSettingsService;
import com.ellerel.meddream.exception.NoSuchStudyException;
import com.ellerel.meddream.export.archive.model.ArchiveResult;
import com.ellerel.meddream.export.archive.model.ArchiveTaskParameters;
import com.ellerel.meddream.export.archive.model.StreamResourceDescriptor;
import com.ellerel.meddream.export.utils.ImageParser;
import com.ellerel.meddream.model.archive.Format;
import com.ellerel.meddream.model.export.ExportStudy;
import com.ellerel.meddream.model.resource.StudyStructureResource;
import com.ellerel.meddream.util.CommonUtil;
import com.ellerel.meddream.util.PathUtils;
import com.ellerel.toolkit.jdt.model.CustomDicomObject;
import com.ellerel.trustedmessages.UserFriendlyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Archive builder, responsible to store folder with patient studies into temp folder
 */
public class StudyArchiveBuilder extends AbstractArchiveBuilder
{
	private static final Logger LOG = LoggerFactory.getLogger(StudyArchiveBuilder.class);

	/**
	 * Transfer syntax UIDs that make checkFormat switch the requested format to MPEG; the next
	 * list does the same for MP4.
	 */
	private static final List<String> mpegTransferSyntaxUidList =
	        Arrays.asList(Constants.VideoTransferSyntaxUID.MPEG2.getUid(), Constants.VideoTransferSyntaxUID.MPEG2_HIGH.getUid());
	private static final List<String> mp4TransferSyntaxUidList =
	        Arrays.asList(Constants.VideoTransferSyntaxUID.MPEG4_HIGH.getUid(), Constants.VideoTransferSyntaxUID.MPEG4_HIGH_BD.getUid(),
	                Constants.VideoTransferSyntaxUID.MPEG4_HIGH_2D.getUid());
	/**
	 * Series of these modalities are not matched by their own UID in a series export. Instead,
	 * their first instance is read, and the series is included when its referenced-series UID
	 * equals the requested series.
	 */
	private static final Set<String> MODALITIES_TO_LOOK_FOR_REF =
	        new HashSet<>(Arrays.asList("PR", "SR", "KO", "RTSTRUCT"));

	/**
	 * Shared SLF4J pattern with four placeholders: study, series and instance UIDs, then storage
	 * ID.
	 */
	private static final String GET_IMAGE_INPUT_STREAM_STORAGE = "Get image input stream {}/{}/{}, storage - {}";
	private static final String FAILED_TO_EXPORT_INSTANCE = "Failed to export instance";
	private final StudyStructureFilter studyStructureFilter;

	public StudyArchiveBuilder(final GatewayWrapper gatewayWrapper, final StudyStructureFilter studyStructureFilter,
	        final CacheStorage cacheStorage, final ArchiveTaskParameters archiveTaskParameters,
	        final SystemSettingsService systemSettingsService)
	{
		super(gatewayWrapper, cacheStorage, archiveTaskParameters, systemSettingsService);
		this.studyStructureFilter = studyStructureFilter;
		// tmp comes from the superclass. Spring's Assert throws IllegalArgumentException when
		// creation fails, so no builder exists without its working directory.
		Assert.isTrue(PathUtils.createDirectory(tmp),
		        "Failed to create archive-specific directory [" + tmp.getFileName() + "]");
	}

	@Override
	public void build()
	{
		// Only the study and series actions are tested explicitly; any other action is treated as
		// a single-instance export, and nothing happens when the matching identifier is null.
		if (ArchiveTaskParameters.Action.EXPORT_STUDIES == archiveTaskParameters.getAction())
		{
			if (!archiveTaskParameters.getStudiesList().isEmpty())
			{
				exportStudies(getStudies(archiveTaskParameters.getStudiesList()));
			}
		}
		else if (ArchiveTaskParameters.Action.EXPORT_SERIES == archiveTaskParameters.getAction())
		{
			if (archiveTaskParameters.getSeriesUid() != null)
			{
				// Identifiers are passed through CommonUtil.sanitizeString before they reach the
				// gateway and the log lines.
				exportSeries(CommonUtil.sanitizeString(this.archiveTaskParameters.getStorageId()),
				             CommonUtil.sanitizeString(this.archiveTaskParameters.getStudyUid()),
				             CommonUtil.sanitizeString(this.archiveTaskParameters.getSeriesUid()));
			}
		}
		else
		{
			if (this.archiveTaskParameters.getImageUid() != null)
			{
				exportInstance(CommonUtil.sanitizeString(this.archiveTaskParameters.getStorageId()),
				               CommonUtil.sanitizeString(this.archiveTaskParameters.getStudyUid()),
				               CommonUtil.sanitizeString(this.archiveTaskParameters.getSeriesUid()),
				               CommonUtil.sanitizeString(this.archiveTaskParameters.getImageUid()));
			}
		}
	}

	/**
	 * Each study goes to the root when the list has one entry, and otherwise to a study-NNNNN
	 * folder.
	 */
	public void exportStudies(List<StudyStructureResource> studies)
	{
		int studyCounter = 0;
		for (StudyStructureResource studyStructureResource : studies)
		{

			// The counter is both the folder index and the success count, and it advances only on
			// success. A study that saved nothing leaves its index for the next one, so folders
			// stay numbered without gaps.
			if (saveStudy(studyStructureResource, studyCounter, studies.size()))
			{
				studyCounter++;
			}
		}

		if (studyCounter == 0)
		{

			// Builds a list of UID/storage pairs just for the log message before failing the whole
			// export.
			LOG.error("Failed to export studies {}", studies.stream().map(item -> {
				Map<String, String> itemData = new HashMap<>(2);
				itemData.put("study UID", item.getStudyInstanceUID());
				itemData.put("storage ID", item.getStorageId());
				return itemData;
			}).toList());
			throw new ArchiveException("Failed to export studies");
		}

		// Reached only when at least one study saved, so the list is non-empty. The archive is
		// named after the first study's patient, and the last argument is true only for a
		// one-study export.
		makeArchiveFileName(studies.get(0).getPatientName(), "zip", systemSettingsService, archiveResult,
		        archiveTaskParameters, studies.size() == 1);
	}

	public void exportSeries(String storageId, String studyUid, String seriesUid)
	{
		// all series should be put into the same folder: study
		StudyStructureResource study = this.getStudyStructureResource(new ExportStudy(studyUid, storageId));

		// Holds the requested series plus any PR/SR/KO/RTSTRUCT series that reference it; it is
		// empty if any of them has no instances.
		List<StudyStructureResource.Series> matchingSeries =
		        this.getMatchingSeries(storageId, studyUid, seriesUid, study);
		boolean somethingSaved = false;
		int count = matchingSeries.size();
		// With referencing series included, each series gets its own series-NNNNN subfolder. A
		// lone series is written flat into tmp.
		if (count > 1)
		{
			// save referenced elements to separate subfolders
			somethingSaved = saveSeries(matchingSeries, studyUid, storageId, tmp);
		}
		else if (count == 1)
		{
			// there is only one series with that specific UID, we just save its contents
			somethingSaved = this.saveInstances(matchingSeries.get(0).getInstances(), studyUid, seriesUid, storageId,
			        tmp);
		}
		// Covers both an empty match list (count 0) and a list where every instance failed to
		// convert or copy.
		if (!somethingSaved)
		{
			LOG.error("Failed to export, found series:{} from {}/{}, storage - {}", count, studyUid, seriesUid,
			        storageId);
			throw new ArchiveException("Failed to export series");
		}

		makeArchiveFileName(study.getPatientName(), "zip", systemSettingsService, archiveResult, archiveTaskParameters,
		        true);
	}

	public void exportInstance(String storageId, String studyUid, String seriesUid, String imageUid)
	{
		// The structure is already filtered by grant rules, so the search below succeeds only for
		// a granted instance.
		StudyStructureResource study = this.getStudyStructureResource(new ExportStudy(studyUid, storageId));

		StudyStructureResource.Instance instance = null;
		for (StudyStructureResource.Series series : study.getSeries())
		{
			// Takes the first instance with this SOP UID in any series; the seriesUid argument is
			// not used to narrow the search.
			instance = series.getInstances().stream()
			        .filter(instanceItem -> imageUid.equals(instanceItem.getSopInstanceUID())).findFirst().orElse(null);

			if (instance != null)
			{
				break;
			}
		}

		// An instance that is not in the filtered structure is not granted and is not exported.
		if (instance == null)
		{
			LOG.error("Failed to export instance from {}/{}/{}, storage - {}", studyUid, seriesUid, imageUid, storageId);
			throw new ArchiveException(FAILED_TO_EXPORT_INSTANCE);
		}

		String transferSyntax = "";
		String sopClass = "";
		// Blank values from the structure make checkFormat read the object itself.
		if (instance != null)
		{
			transferSyntax = instance.getTransferSyntaxUID();
			sopClass = instance.getSopClassUID();
		}
		// Transfer syntax and SOP class are taken from the structure, so checkFormat reads the
		// object only when either one is blank.
		Format format =
		        checkFormat(archiveTaskParameters.getStorageId(), archiveTaskParameters.getStudyUid(),
		                archiveTaskParameters.getSeriesUid(), archiveTaskParameters.getImageUid(),
		                archiveTaskParameters.getFormat(), transferSyntax, sopClass);
		try (

		        StreamResourceDescriptor streamResourceDescriptor =
		                this.getInstanceStreamResource(storageId, studyUid, seriesUid, imageUid, format))
		{

			// A null descriptor means the stream could not be produced. No file is written, and
			// the existence check below then fails the export.
			if (streamResourceDescriptor != null)
			{
				// The format string becomes the file extension, and the single converted file
				// itself is written at the archive path instead of a zip.
				makeArchiveFileName(study.getPatientName(), format.getString(), systemSettingsService, archiveResult,
				        archiveTaskParameters, true);
				copyStreamToFile(streamResourceDescriptor.getInputStream(), this.archiveResult.getZipPath());
			}
		}
		catch (UserFriendlyException e)
		{
			// UserFriendlyException is rethrown unchanged so its message reaches the caller; every
			// other failure becomes a generic ArchiveException.
			throw e;
		}
		catch (Exception e)
		{
			LOG.error("Failed to export instance from {}/{}/{}, storage - {}", studyUid, seriesUid, imageUid, storageId,
			        e);
			throw new ArchiveException(FAILED_TO_EXPORT_INSTANCE);
		}

		// Catches the case where no descriptor was returned, so nothing was copied.
		if (!PathUtils.existPath(this.archiveResult.getZipPath()))
		{
			LOG.error("Failed to export instance from {}/{}/{}, storage - {}", studyUid, seriesUid, imageUid, storageId);

			throw new ArchiveException(FAILED_TO_EXPORT_INSTANCE);
		}
	}

	public ArchiveResult getArchiveResult()
	{
		return this.archiveResult;
	}

	private List<StudyStructureResource> getStudies(Iterable<ExportStudy> exportStudyResourceList)
	{

		List<StudyStructureResource> studyList = new ArrayList<>();
		for (ExportStudy exportStudyResource : exportStudyResourceList)
		{
			// Each lookup may throw NoSuchStudyException, which aborts the whole list before
			// anything is written.
			studyList.add(this.getStudyStructureResource(exportStudyResource));
		}

		return studyList;
	}

	private List<StudyStructureResource.Series> getMatchingSeries(String storageId, String studyUid, String seriesUid,
	        StudyStructureResource study)
	{
		// let us find the contents of this particular series:
		List<StudyStructureResource.Series> seriesList = study.getSeries();
		List<StudyStructureResource.Series> matchingSeries = new ArrayList<>();

		for (StudyStructureResource.Series series : seriesList)
		{
			if (seriesUid.equals(series.getSeriesInstanceUID()))
			{
				matchingSeries.add(series);
				LOG.debug("Series {} instances found", series.getSeriesInstanceUID());
			}
			else if (MODALITIES_TO_LOOK_FOR_REF.contains(series.getModality()))
			{
				addReferencedData(storageId, studyUid, seriesUid, matchingSeries, series);
			}
		}

		// One matched series without instances empties the whole result. For example, the
		// requested series with 10 instances plus a referencing SR with none gives an empty list,
		// and exportSeries then fails.
		boolean missingInstances = matchingSeries.isEmpty() || matchingSeries.stream().anyMatch(
		        seriesItem -> seriesItem.getInstances() == null || seriesItem.getInstances().isEmpty());
		if (!missingInstances)
		{
			return matchingSeries;
		}
		else
		{
			return new ArrayList<>();
		}
	}

	private void addReferencedData(String storageId, String studyUid, String seriesUid,
	        List<StudyStructureResource.Series> matchingSeries, StudyStructureResource.Series series)
	{
		// Only the first instance of the series is read, and that instance's reference decides for
		// the whole series.
		try (InputStream inputStream = gatewayWrapper.getImageInputStream(storageId, studyUid,
		        series.getSeriesInstanceUID(), series.getInstances().get(0).getSopInstanceUID()))
		{
			DicomObject dicomObject = new CustomDicomReader().read(inputStream, false);
			// Reads the first item of the referenced-series sequence, then the series UID inside
			// it. A series with no sequence item is skipped.
			DicomObject refSeriesSeq = dicomObject.getSequenceItem(0x00081115, 0);
			if (refSeriesSeq != null)
			{
				String refSeriesUid = refSeriesSeq.getString(0x0020000E, 0);
				// if the first instance of the series has referenced series match the desired
				// one, add it whole to the matching series list
				if (seriesUid.equals(refSeriesUid))
				{
					matchingSeries.add(series);
					LOG.debug("{} series {} referenced to {} added", series.getModality(),
					        series.getSeriesInstanceUID(), refSeriesUid);
				}
			}
		}
		catch (Exception e)
		{
			// Read errors are logged and swallowed, so an unreadable referencing series is just
			// left out of the export.
			LOG.error("Failed to collect referenced instances from {}/{}, storage - {}", studyUid, seriesUid, storageId,
			        e);
		}

	}

	StreamResourceDescriptor getInstanceStreamResource(String storageId, String studyUid, String seriesUid,
	        String imageUid, Format format)
	{
		InputStream inputStream;
		try
		{
			// Image formats are converted through ImageParser, video and PDF payloads are
			// extracted, and any other format, including DCM, streams the stored object unchanged.
			switch (format)
			{
				case JPEG:
				case TIFF:
				case BMP:
				case PNG:
					inputStream = exportImageAsStream(storageId, studyUid, seriesUid, imageUid, format);
				break;
				case MPEG:
				case MP4:
					inputStream = exportVideoAsStream(storageId, studyUid, seriesUid, imageUid);
				break;
				case PDF:
					inputStream = exportPdfAsStream(storageId, studyUid, seriesUid, imageUid);
				break;
				default:
					inputStream = exportDicomFileAsStream(storageId, studyUid, seriesUid, imageUid);
				break;

			}
			return new StreamResourceDescriptor(inputStream, format);

		}
		catch (UserFriendlyException e)
		{
			throw e;
		}
		catch (NullPointerException e)
		{
			// A NullPointerException is logged only at debug level, as an instance likely without
			// pixel data. Like other non-user-facing failures it makes the method return null,
			// which callers treat as skip this instance.
			LOG.debug("Perhaps has no pixel data for {}/{}/{}, storage - {} and format {}", studyUid, seriesUid,
			        imageUid, storageId, format);
		}
		catch (Exception e)
		{
			LOG.error("Failed retrieve stream for {}/{}/{}, storage - {} and format {}", studyUid, seriesUid, imageUid,
			        storageId, format, e);
		}

		return null;
	}

	private void copyStreamToFile(InputStream stream, Path filePath)
	{
		try
		{
			// The size and available-bytes lookups run only when debug logging is on, keeping
			// their cost off the normal path.
			if (LOG.isDebugEnabled())
				LOG.debug("Attempting to save temp file: {}, size: {}, from: {}, size: {}", filePath,
				        PathUtils.getFileSize(filePath), stream, stream.available());

			// Creates the parent lazily, so a series or study folder exists only once a file is
			// actually written into it.
			if (filePath.getParent() != null && !PathUtils.directoryPathExist(filePath.getParent()))
				PathUtils.createDirectories(filePath.getParent());

			// Overwrites an existing file of the same name instead of failing. The stream is read
			// to its end but not closed here; callers close it through their try-with-resources.
			Files.copy(stream, filePath, StandardCopyOption.REPLACE_EXISTING);

			if (LOG.isDebugEnabled())
				LOG.debug("Saved temp file: {}, size: {}, isReadable: {}, exists: {}, isDirectory: {}", filePath,
				        PathUtils.getFileSize(filePath), Files.isReadable(filePath), Files.exists(filePath),
				        Files.isDirectory(filePath));
		}
		catch (IOException e)
		{
			LOG.error("Failed to save export temp file: {}", filePath);
			throw new ArchiveException("Failed to save export temp file", e);
		}
	}

	private boolean saveInstances(List<StudyStructureResource.Instance> instances, String studyUid, String seriesUid,
	        String storageId, Path dir)
	{
		int instanceCounter = 0;

		// Checked before each instance, so a task's termination state is consulted between files
		// rather than after the whole list.
		TerminationChecker terminationChecker = new TerminationChecker(cacheStorage, archiveTaskParameters.getTaskId());
		for (StudyStructureResource.Instance instance : instances)
		{
			terminationChecker.checkTerminate();

			String transferSyntaxUID = instance.getTransferSyntaxUID();
			String sopClassUID = instance.getSopClassUID();
			// Runs outside the try below, so a format failure such as a missing transfer syntax
			// aborts the entire export instead of skipping this instance.
			Format format = checkFormat(storageId, studyUid, seriesUid, instance.getSopInstanceUID(),
			        this.archiveTaskParameters.getFormat(), transferSyntaxUID, sopClassUID);

			try (StreamResourceDescriptor streamResourceDescriptor =
			        this.getInstanceStreamResource(storageId, studyUid, seriesUid, instance.getSopInstanceUID(), format))
			{
				if (streamResourceDescriptor != null)
				{
					// The counter advances only after a stream is obtained, so names stay
					// consecutive even when instances are skipped. For example, with instances A,
					// B and C where B fails, A and C get indices 0 and 1.
					Path targetFilePath = dir.resolve(makeTargetFileName(instanceCounter++,
					        streamResourceDescriptor.getFormat().getString(), "image"));
					copyStreamToFile(streamResourceDescriptor.getInputStream(), targetFilePath);
				}
			}
			catch (UserFriendlyException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				// Errors other than UserFriendlyException are logged, and the loop moves on to the
				// next instance.
				LOG.error("Failed to export instances from {}/{}, storage - {}", studyUid, seriesUid, storageId, e);
			}

		}

		if (instanceCounter == 0)
		{
			// Marks the result as incomplete when this list produced no files, so a partial study
			// export is flagged even if other series succeeded.
			this.archiveResult.setAllExported(false);
			return false;
		}
		else
		{
			return true;
		}
	}

	private InputStream exportImageAsStream(String storageId, String studyUid, String seriesUid, String imageUid,
	        Format format) throws Exception
	{
		ImageParser imageParser = new ImageParser();

		LOG.debug(GET_IMAGE_INPUT_STREAM_STORAGE, studyUid, seriesUid, imageUid, storageId);
		try (InputStream dicomInputStream = gatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid))
		{
			LOG.debug("Format: {}", format);
			// ImageParser writes the converted image into the task temp directory. DELETE_ON_CLOSE
			// removes that file once the returned stream is closed.
			return Files.newInputStream(
			        imageParser.saveDicomImage(format, dicomInputStream, archiveTaskParameters.getTempDir()),
			        StandardOpenOption.DELETE_ON_CLOSE);
		}
	}

	private FileInputStream exportVideoAsStream(String storageId, String studyUid, String seriesUid, String imageUid)
	        throws IOException, DicomException
	{
		LOG.debug(GET_IMAGE_INPUT_STREAM_STORAGE, studyUid, seriesUid, imageUid, storageId);

		try (InputStream inputStream = gatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid))
		{
			CustomDicomReader customDicomReader = new CustomDicomReader();
			// customRead with true yields an object whose temp file holds the extracted payload.
			// That file is moved into the task temp directory and opened as a plain
			// FileInputStream, without DELETE_ON_CLOSE.
			CustomDicomObject dcm = customDicomReader.customRead(inputStream, true);
			Path dest = archiveTaskParameters.getTempDir().resolve(dcm.getTempFile().getFileName());
			Files.move(dcm.getTempFile(), dest, StandardCopyOption.REPLACE_EXISTING);
			return new FileInputStream(dest.toFile());
		}
	}

	private InputStream exportDicomFileAsStream(String storageId, String studyUid, String seriesUid, String imageUid)
	        throws IOException
	{
		LOG.debug(GET_IMAGE_INPUT_STREAM_STORAGE, studyUid, seriesUid, imageUid, storageId);

		return gatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid);
	}

	private InputStream exportPdfAsStream(String storageId, String studyUid, String seriesUid, String imageUid)
	        throws IOException, DicomException
	{
		LOG.debug(GET_IMAGE_INPUT_STREAM_STORAGE, studyUid, seriesUid, imageUid, storageId);

		try (InputStream inputStream = gatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid))
		{
			// A fresh "pdf"-prefixed directory per call keeps the fixed file name below from
			// clashing between instances.
			Path pathToFileDir = Files.createTempDirectory(archiveTaskParameters.getTempDir(), "pdf");

			LOG.debug("Created temp directory: {}", pathToFileDir);

			DicomReader dicomReader = new CustomDicomReader();
			DicomObject dcm = dicomReader.read(inputStream);

			File file = new File(pathToFileDir.resolve("filteredPdfStream").toUri());
			try (FileOutputStream fileOutputStream = new FileOutputStream(file))
			{
				// Writes the raw bytes of that single element as the whole PDF file.
				fileOutputStream.write(dcm.getBytes(0x0042_0011, 0));
			}
			// DELETE_ON_CLOSE removes the written PDF once the stream is closed; the created
			// directory stays in the task temp directory.
			return Files.newInputStream(file.toPath(), StandardOpenOption.DELETE_ON_CLOSE);

		}
	}

	private boolean saveStudy(StudyStructureResource study, int studyCounter, int studiesSize)
	{
		// For example, the third of five studies resolves to tmp/study-00002, while a lone study
		// resolves to tmp itself.
		Path studyPath = tmp.resolve(getStudyPath(studyCounter, studiesSize));
		List<StudyStructureResource.Series> studySeries = study.getSeries();
		return saveSeries(studySeries, study.getStudyInstanceUID(), study.getStorageId(), studyPath);
	}

	private boolean saveSeries(List<StudyStructureResource.Series> seriesList, String studyUid, String storageId,
	        Path tempDir)
	{
		int seriesCounter = 0;
		// for studies, we wrap results in folders (subfolders for every series):
		for (StudyStructureResource.Series series : seriesList)
		{
			// for every series we will produce a subfolder
			if (saveInstances(series.getInstances(), studyUid, series.getSeriesInstanceUID(), storageId,
			        tempDir.resolve(String.format("series-%05d", seriesCounter))))
			{
				seriesCounter++;
			}
		}
		return seriesCounter > 0;
	}

	private static String getStudyPath(int studyCounter, int studySize)
	{
		String studyPath = "";
		// if only one study is exported, it will always be stored at the root
		if (studySize != 1)
		{
			studyPath = String.format("study-%05d", studyCounter);
		}
		return studyPath;
	}

	private static String getDicomObjectTag(DicomObject dicomObject, int tag, String defaultValue)
	{
		String value = "";
		try
		{
			// Any exception while reading the tag, including a missing file meta information
			// object, yields the supplied default instead.
			value = dicomObject.getString(tag, 0);
		}
		catch (Exception e)
		{
			value = defaultValue;
		}
		return value;
	}

	Format checkFormat(String storageId, String studyUid, String seriesUid, String imageUid, Format format,
	        String transferSyntaxUid, String sopClassUid)
	{
		// DCM needs no detection and is returned without reading the object, even for PDF or video
		// instances.
		if (format == Format.DCM)
		{
			return format;
		}

		// get dicom object only once and save values if any empty
		if (StringUtils.isBlank(transferSyntaxUid) || StringUtils.isBlank(sopClassUid))
		{
			// When either value is blank, both are overwritten from the object. The SOP class
			// defaults to empty, and the transfer syntax falls back to a fixed UID when the meta
			// information lacks it.
			DicomObject dicomObject = getDicomObject(storageId, studyUid, seriesUid, imageUid);
			if (dicomObject != null)
			{
				sopClassUid = getDicomObjectTag(dicomObject, Tag.SOPClassUID, "");
				transferSyntaxUid = getDicomObjectTag(dicomObject.getFileMetaInformation(), Tag.TransferSyntaxUID, "1.2.840.10008.1.2");
				LOG.debug("TransferSyntaxUid received {} , SopClassUid received {}", transferSyntaxUid, sopClassUid);
			}
		}

		// Reached with an empty value when the object could not be read at all (getDicomObject
		// returned null) or yielded an empty transfer syntax.
		if (StringUtils.isEmpty(transferSyntaxUid))
		{
			LOG.error("Failed to extract Transfer Syntax UID from {}/{}/{}, storage - {}  ", studyUid, seriesUid, imageUid, storageId);
			throw new ArchiveException("Failed to check instance transfer syntax");
		}

		// Detection order is PDF SOP class, then MPEG, then MP4. For example, a JPEG request for
		// an MPEG2 instance becomes MPEG, and anything else keeps the requested format.
		if ("1.2.840.10008.5.1.4.1.1.104.1".equals(sopClassUid))
		{
			LOG.debug("{} type=PDF detected", imageUid);
			format = Format.PDF;
		}
		else if (mpegTransferSyntaxUidList.contains(transferSyntaxUid))
		{
			LOG.debug("{} type=MPEG detected", imageUid);
			format = Format.MPEG;
		}
		else if (mp4TransferSyntaxUidList.contains(transferSyntaxUid))
		{
			LOG.debug("{} type=MP4 detected", imageUid);
			format = Format.MP4;
		}

		return format;
	}

	DicomObject getDicomObject(String storageId, String studyUid, String seriesUid, String imageUid)
	{
		LOG.debug("Get dicom tags {}/{}/{}, storage - {}", studyUid, seriesUid, imageUid, storageId);
		// Returns null on any read failure after logging it. checkFormat then keeps the blank
		// values and fails on the transfer syntax check.
		try (InputStream inputStream = gatewayWrapper.getImageInputStream(storageId, studyUid, seriesUid, imageUid))
		{
			CustomDicomReader customDicomReader = new CustomDicomReader();
			return customDicomReader.read(inputStream, false);
		}
		catch (Exception e)
		{
			LOG.error("Failed to read DICOM tags from {}/{}/{}, storage - {}", studyUid, seriesUid, imageUid, storageId,
			        e);
		}
		return null;
	}

	StudyStructureResource getStudyStructureResource(ExportStudy exportStudy)
	{
		// Requests only the attributes used here: UIDs for the study/series/instance tree, patient
		// name for the archive name, transfer syntax and SOP class for format detection, and
		// modality for reference lookup.
		List<Integer> fields = new ArrayList<>();
		fields.add(Tags.STUDY_INSTANCE_UID.getTag());
		fields.add(Tags.SERIES_INSTANCE_UID.getTag());
		fields.add(Tags.SOP_INSTANCE_UID.getTag());
		fields.add(Tags.PATIENT_NAME.getTag());
		fields.add(Tags.TRANSFER_SYNTAX_UID.getTag());
		fields.add(Tags.SOP_CLASS_UID.getTag());
		fields.add(Tags.MODALITY.getTag());

		// Line breaks and tabs in the UID are replaced with underscores so a crafted UID cannot
		// split the log line.
		LOG.debug("Searching for study {}", exportStudy.getUid() != null ? exportStudy.getUid().replaceAll("[\n\r\t]", "_") : null);

		StudyResponse studyResponse =
		        gatewayWrapper.findStudy(exportStudy.getStorageId(), exportStudy.getUid(), fields).orElseThrow(
		                () -> new NoSuchStudyException(exportStudy.getStorageId(), exportStudy.getUid()));
		LOG.debug("Found study {}", studyResponse.getStudy().getAttribute(Tags.STUDY_INSTANCE_UID));
		StudyStructureResource studyStructureResource =
		        new StudyStructureResource.Builder().withStudyResponse(studyResponse).build();

		// Filtering happens before the structure is returned, so every export path sees only
		// granted SOP classes and series.
		studyStructureFilter.removeNotGrantedSoapClasses(studyStructureResource);
		studyStructureFilter.removeNotGrantedSeries(studyStructureResource, true);
		return studyStructureResource;
	}
}
