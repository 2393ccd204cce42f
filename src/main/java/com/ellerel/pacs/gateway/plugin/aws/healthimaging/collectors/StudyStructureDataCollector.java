/*
 * Builds one DICOM Study, with its Series and Images, from an AWS HealthImaging image-set summary
 * and its parsed metadata, filling only the fields the caller requested. The caller chains the
 * study-level add methods and then collect(). addSeries drives a nested SeriesDataCollector per
 * series, and that in turn drives an InstanceDataCollector per instance. The inner classes are
 * non-static, so all three levels read the same requestedFields, configuration and source objects.
 * They also record into one shared collectedTags set, which collect() compares against the request
 * to log fields that nothing filled.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors;

import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.PluginConfiguration;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.exceptions.CheckSumReadException;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.NamedParametersFormatter;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.ImageSetMetadataResponse;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.types.StudyCounters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.amazon.awssdk.services.medicalimaging.model.ImageSetsMetadataSummary;

/**
 * This class is used for data collection when building Study hierarchy.
 * At first the Study is created and properties of the Study is filled with data.
 * Each {@link Series} and {@link Image} is created separately and added to the Series collection
 * added into the {@link StudyStructureDataCollector#study}
 */
public class StudyStructureDataCollector {

	private static final Logger LOG = LoggerFactory.getLogger(StudyStructureDataCollector.class);
	/**
	 * Copied from the constructor argument, so later changes to the caller's collection have no
	 * effect; lookups use List.contains, a linear scan per add call.
	 */
	private final List<Tags> requestedFields;
	private final ImageSetsMetadataSummary imageSetSummary;
	private final ImageSetMetadataResponse imageSetMetadata;
	private final StudyCounters studyCounters;
	private final Study study;
	private final String storageId;
	/**
	 * Shared by the study, series and instance levels: a tag set at any level counts as collected
	 * for the whole study, even if only some series or images received it.
	 */
	private final Set<Tags> collectedTags = new HashSet<>();
	private final PluginConfiguration configuration;

	public StudyStructureDataCollector(Collection<Tags> fields,
												ImageSetsMetadataSummary imageSetSummary,
												ImageSetMetadataResponse imageSetMetadata,
												StudyCounters studyCounters,
												PluginConfiguration configuration) {
		this.requestedFields = new ArrayList<>(fields);
		this.imageSetSummary = imageSetSummary;
		this.imageSetMetadata = imageSetMetadata;
		this.studyCounters = studyCounters;
		this.storageId = configuration.getId();
		this.configuration = configuration;
		// The study is keyed by the summary's StudyInstanceUID, so imageSetSummary.dicomTags()
		// must be non-null or construction fails.
		this.study = new Study(imageSetSummary.dicomTags().dicomStudyInstanceUID());
	}

	public StudyStructureDataCollector addStudyInstanceUid() {
		if (requestedFields.contains(Tags.STUDY_INSTANCE_UID)) {
			String value = imageSetSummary.dicomTags().dicomStudyInstanceUID();
			addData(Tags.STUDY_INSTANCE_UID, value);
		}
		return this;
	}

	public StudyStructureDataCollector addStudyDate() {
		if (requestedFields.contains(Tags.STUDY_DATE)) {
			// Raw dates go through DataHelper.convertDate, which is also given the tag, the study
			// UID and the storage id; the time fields below follow the same pattern with
			// convertTime.
			String value = DataHelper.convertDate(imageSetSummary.dicomTags().dicomStudyDate(),
					Tags.STUDY_DATE, imageSetSummary.dicomTags().dicomStudyInstanceUID(), storageId);
			addData(Tags.STUDY_DATE, value);
		}
		return this;
	}

	public StudyStructureDataCollector addStudyTime() {
		if (requestedFields.contains(Tags.STUDY_TIME)) {
			String value = DataHelper.convertTime(imageSetSummary.dicomTags().dicomStudyTime(),
					Tags.STUDY_TIME, imageSetSummary.dicomTags().dicomStudyInstanceUID(), storageId);
			addData(Tags.STUDY_TIME, value);
		}
		return this;
	}

	public StudyStructureDataCollector addStudyDescription() {
		if (requestedFields.contains(Tags.STUDY_DESCRIPTION)) {
			String value = imageSetSummary.dicomTags().dicomStudyDescription();
			addData(Tags.STUDY_DESCRIPTION, value);
		}
		return this;
	}

	public StudyStructureDataCollector addAccessionNumber() {
		if (requestedFields.contains(Tags.ACCESSION_NUMBER)) {
			String value = imageSetSummary.dicomTags().dicomAccessionNumber();
			addData(Tags.ACCESSION_NUMBER, value);
		}
		return this;
	}

	public StudyStructureDataCollector addStudyId() {
		if (requestedFields.contains(Tags.STUDY_ID)) {
			String value = imageSetSummary.dicomTags().dicomStudyId();
			addData(Tags.STUDY_ID, value);
		}
		return this;
	}

	public StudyStructureDataCollector addPatientId() {
		if (requestedFields.contains(Tags.PATIENT_ID)) {
			String value = imageSetSummary.dicomTags().dicomPatientId();
			addData(Tags.PATIENT_ID, value);
		}
		return this;
	}

	public StudyStructureDataCollector addPatientName() {
		if (requestedFields.contains(Tags.PATIENT_NAME)) {
			String value = imageSetSummary.dicomTags().dicomPatientName();
			addData(Tags.PATIENT_NAME, value);
		}
		return this;
	}

	public StudyStructureDataCollector addPatientBirthDate() {
		if (requestedFields.contains(Tags.PATIENT_BIRTH_DATE)) {
			String value = DataHelper.convertDate(imageSetSummary.dicomTags().dicomPatientBirthDate(),
					Tags.PATIENT_BIRTH_DATE, imageSetSummary.dicomTags().dicomStudyInstanceUID(), storageId);
			addData(Tags.PATIENT_BIRTH_DATE, value);
		}
		return this;
	}

	public StudyStructureDataCollector addPatientSex() {
		if (requestedFields.contains(Tags.PATIENT_SEX)) {
			String value = imageSetSummary.dicomTags().dicomPatientSex();
			addData(Tags.PATIENT_SEX, value);
		}
		return this;
	}

	public StudyStructureDataCollector addNumberOfStudyRelatedSeries() {
		if (requestedFields.contains(Tags.NUMBER_OF_STUDY_RELATED_SERIES)) {
			// Either a null counters object or a null series count takes the else branch.
			if (studyCounters != null && studyCounters.numberOfSeries() != null) {
				addData(Tags.NUMBER_OF_STUDY_RELATED_SERIES, studyCounters.numberOfSeries());
			} else {
				// The tag is still marked collected when the count is missing, so collect() does
				// not also report it as an unsupported skipped field; the debug log is the only
				// trace.
				collectedTags.add(Tags.NUMBER_OF_STUDY_RELATED_SERIES);
				LOG.debug("Study counters unavailable or series counter is null, skipping {}. " +
								"Study UID: {}. Storage: {}.",
						Tags.NUMBER_OF_STUDY_RELATED_SERIES,
						imageSetSummary.dicomTags().dicomStudyInstanceUID(),
						storageId);
			}
		}
		return this;
	}

	public StudyStructureDataCollector addNumberOfStudyRelatedInstances() {
		if (requestedFields.contains(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES)) {
			if (studyCounters != null && studyCounters.numberOfInstances() != null) {
				addData(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, studyCounters.numberOfInstances());
			} else {
				// Same reasoning as the series counter: marked collected so collect() stays quiet
				// about it.
				collectedTags.add(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES);
				LOG.debug("Study counters unavailable or instances counter is null, skipping {}. " +
								"Study UID: {}. Storage: {}.",
						Tags.NUMBER_OF_STUDY_RELATED_INSTANCES,
						imageSetSummary.dicomTags().dicomStudyInstanceUID(),
						storageId);
			}
		}
		return this;
	}

	public StudyStructureDataCollector addSeries() {
		// Series entries are regrouped by SeriesInstanceUID. When two entries share a UID, the
		// merge function copies the second's instances into the first's map and keeps the first.
		// That mutates the source metadata objects rather than building new ones.
		imageSetMetadata.getStudy().getSeries().values().stream()
				.collect(Collectors.toMap(
						i -> i.getDicom().getSeriesInstanceUID(),
						i -> i,
						(s1, s2) -> {
							s1.getInstances().putAll(s2.getInstances());
							return s1;
						}
				)).values().stream()
				.sorted((o1, o2) -> {
					String number1 = getSeriesNumber(o1);
					String number2 = getSeriesNumber(o2);
					return number1.compareTo(number2);
				})
				.forEach(seriesItem -> {
					// The series-level add order matters only for readability, but addInstances
					// must run before collect(), because it is what attaches the Image children.
					study.addSeries(new SeriesDataCollector(seriesItem)
							.addSeriesInstanceUid()
							.addSeriesDate()
							.addSeriesTime()
							.addModality()
							.addSourceAeTitle()
							.addSeriesDescription()
							.addHealthImagingVersionId()
							.addSeriesNumber()
							.addInstances()
							.collect());
				});
		return this;
	}

	/**
	 * Turns a series number into a sort key. A null becomes "0". Anything else is trimmed and
	 * left-padded with zeros to 20 characters, so "7" becomes nineteen zeros then 7 and sorts
	 * before "12". The bare "0" for null is shorter than any padded key with the same prefix, so
	 * series without a number sort first.
	 */
	private String getSeriesNumber(ImageSetMetadataResponse.Study.Series series) {
		// String.valueOf on a null reference yields the text "null", which is what the following
		// check detects.
		String number = String.valueOf(series.getDicom().getSeriesNumber());
		if (number.equals("null")) {
			return "0";
		}
		number = number.trim();
		return String.format("%20s", number).replace(' ', '0');
	}

	/**
	 * Every study-level value goes through here so the tag is both stored on the Study and
	 * recorded for the skipped-field check in collect().
	 */
	private void addData(Tags tag, Object value) {
		collectedTags.add(tag);
		study.setAttribute(tag, value);
	}

	/**
	 * This method is called after all properties of the object to be collected are added using the `add..` methods of this class.
	 * Logs warnings for requested fields that were not collected during the collection process and
	 * returns the collected {@link Study} instance.
	 *
	 * @return fully assembled {@link Study} instance with all added data and sub-objects
	 */
	public Study collect() {
		// Only requested tags that no level recorded are reported. A study with no series or
		// instances therefore reports every requested series and instance field.
		Set<Tags> skippedTags = requestedFields.stream()
				.filter(i -> !collectedTags.contains(i))
				.collect(Collectors.toSet());

		if (!skippedTags.isEmpty()) {
			LOG.warn("Unsupported fields skipped: {}", skippedTags);
		}

		// Returns the same Study instance the collector has been filling; further add calls after
		// collect() keep modifying it.
		return study;
	}


	/**
	 * An inner instance class, so it uses the outer requestedFields, collectedTags,
	 * imageSetSummary, imageSetMetadata, storageId and configuration directly.
	 */
	private class SeriesDataCollector {

		private final Series series;
		private final ImageSetMetadataResponse.Study.Series seriesSource;

		SeriesDataCollector(ImageSetMetadataResponse.Study.Series seriesSource) {
			// The Series identity comes from the metadata's SeriesInstanceUID, which addSeries
			// also used as the grouping key.
			this.series = new Series(seriesSource.getDicom().getSeriesInstanceUID());
			this.seriesSource = seriesSource;
		}

		public SeriesDataCollector addSeriesInstanceUid() {
			if (requestedFields.contains(Tags.SERIES_INSTANCE_UID)) {
				String value = seriesSource.getDicom().getSeriesInstanceUID();
				addData(Tags.SERIES_INSTANCE_UID, value);
			}
			return this;
		}

		public SeriesDataCollector addSeriesDate() {
			if (requestedFields.contains(Tags.SERIES_DATE)) {
				String value = DataHelper.convertDate(seriesSource.getDicom().getSeriesDate(),
						Tags.SERIES_DATE, imageSetMetadata.getStudy().getDicom().getStudyInstanceUID(), storageId);
				addData(Tags.SERIES_DATE, value);
			}
			return this;
		}

		public SeriesDataCollector addSeriesTime() {
			if (requestedFields.contains(Tags.SERIES_TIME)) {
				String value = DataHelper.convertTime(seriesSource.getDicom().getSeriesTime(),
						Tags.SERIES_TIME, imageSetSummary.dicomTags().dicomStudyInstanceUID(), storageId);
				addData(Tags.SERIES_TIME, value);
			}
			return this;
		}

		public SeriesDataCollector addModality() {
			if (requestedFields.contains(Tags.MODALITY)) {
				String value = seriesSource.getDicom().getModality();
				addData(Tags.MODALITY, value);
			}
			return this;
		}

		public SeriesDataCollector addSourceAeTitle() {
			if (requestedFields.contains(Tags.SOURCE_AE_TITLE)) {
				String value = seriesSource.getDicom().getStationName();
				addData(Tags.SOURCE_AE_TITLE, value);
			}
			return this;
		}

		public SeriesDataCollector addSeriesDescription() {
			if (requestedFields.contains(Tags.SERIES_DESCRIPTION)) {
				String value = seriesSource.getDicom().getSeriesDescription();
				addData(Tags.SERIES_DESCRIPTION, value);
			}
			return this;
		}

		/**
		 * Runs regardless of requestedFields and always records the tag. When the summary has no
		 * version the integer 0 is stored instead of leaving the attribute unset.
		 */
		public SeriesDataCollector addHealthImagingVersionId() {
			if (imageSetSummary.version() != null) {
				addData(Tags.HI_IMAGE_SET_VERSION_ID, imageSetSummary.version());
			} else {
				addData(Tags.HI_IMAGE_SET_VERSION_ID, 0);
			}
			return this;
		}

		public SeriesDataCollector addSeriesNumber() {
			if (requestedFields.contains(Tags.SERIES_NUMBER)) {
				String value = seriesSource.getDicom().getSeriesNumber();
				addData(Tags.SERIES_NUMBER, value);
			}
			return this;
		}

		/**
		 * Instances are ordered by the same 20-character zero-padded key scheme as series, here
		 * built from the instance number, and each one is built by a full InstanceDataCollector
		 * chain.
		 */
		public SeriesDataCollector addInstances() {
			seriesSource.getInstances().values().stream()
					.sorted((o1, o2) -> {
						String number1 = getInstanceNumber(o1);
						String number2 = getInstanceNumber(o2);
						return number1.compareTo(number2);
					})
					.forEach(instanceItem -> {
						series.addImage(
								new InstanceDataCollector(instanceItem)
										.addSopInstanceUid()
										.addSopClassUid()
										.addTransferSyntaxUid()
										.addNumberOfFrames()
										.addMinPixelValues()
										.addMaxPixelValues()
										.addCheckSumValues()
										.addInstanceNumber()
										.addAlternateIDs()
										.collect());
					});

			return this;
		}

		/**
		 * Mirrors getSeriesNumber: a null instance number maps to "0" and sorts before any padded
		 * key, for example "3" pads to nineteen zeros then 3.
		 */
		private String getInstanceNumber(ImageSetMetadataResponse.Study.Series.Instance instance) {
			String instanceNumber = String.valueOf(instance.getDicom().getInstanceNumber());
			if (instanceNumber.equals("null")) {
				return "0";
			}
			instanceNumber = instanceNumber.trim();
			return String.format("%20s", instanceNumber).replace(' ', '0');
		}

		/**
		 * Shadows the outer addData so that series fields land on this Series while still updating
		 * the shared collectedTags.
		 */
		private void addData(Tags tag, Object value) {
			collectedTags.add(tag);
			series.setAttribute(tag, value);
		}

		Series collect() {
			return series;
		}


		/**
		 * Nested one level deeper, so it sees both the series collector's state and the outer
		 * study collector's fields and configuration.
		 */
		private class InstanceDataCollector {

			private final Image image;
			private final ImageSetMetadataResponse.Study.Series.Instance instanceSource;

			InstanceDataCollector(ImageSetMetadataResponse.Study.Series.Instance instanceSource) {
				this.image = new Image(instanceSource.getDicom().getSopInstanceUID());
				this.instanceSource = instanceSource;
			}

			public InstanceDataCollector addSopInstanceUid() {
				if (requestedFields.contains(Tags.SOP_INSTANCE_UID)) {
					String value = instanceSource.getDicom().getSopInstanceUID();
					addData(Tags.SOP_INSTANCE_UID, value);
				}
				return this;
			}

			public InstanceDataCollector addSopClassUid() {
				if (requestedFields.contains(Tags.SOP_CLASS_UID)) {
					String value = instanceSource.getDicom().getSopClassUID();
					addData(Tags.SOP_CLASS_UID, value);
				}
				return this;
			}

			public InstanceDataCollector addTransferSyntaxUid() {
				if (requestedFields.contains(Tags.TRANSFER_SYNTAX_UID)) {
					// The stored transfer syntax takes priority. The DICOM header value is used
					// only when DataHelper.isEmpty reports the stored one as empty.
					final String primaryValue = instanceSource.getStoredTransferSyntaxUID();
					final String alternateValue = instanceSource.getDicom().getTransferSyntaxUID();
					if (DataHelper.isEmpty(primaryValue)) {
						addData(Tags.TRANSFER_SYNTAX_UID, alternateValue);
					} else {
						addData(Tags.TRANSFER_SYNTAX_UID, primaryValue);
					}
				}
				return this;
			}

			public InstanceDataCollector addNumberOfFrames() {
				if (requestedFields.contains(Tags.NUMBER_OF_FRAMES)) {
					Integer value = DataHelper.convertNumberOfFrames(instanceSource.getDicom().getNumberOfFrames());
					addData(Tags.NUMBER_OF_FRAMES, value);
				}
				return this;
			}

			public InstanceDataCollector addMinPixelValues() {
				if (requestedFields.contains(Tags.MIN_PIXEL_VALUES)) {
					// With no frame list the tag is still recorded, with a null value, so it is
					// not reported as skipped.
					if (instanceSource.getImageFrames() == null) {
						addData(Tags.MIN_PIXEL_VALUES, null);
						return this;
					}
					// Produces one entry per frame in frame order; a frame with no minimum
					// contributes a null element.
					List<Integer> value = instanceSource.getImageFrames().stream()
							.map(ImageSetMetadataResponse.Study.Series.Instance.ImageFrame::getMinPixelValue)
							.toList();
					addData(Tags.MIN_PIXEL_VALUES, value);
				}
				return this;
			}

			public InstanceDataCollector addMaxPixelValues() {
				if (requestedFields.contains(Tags.MAX_PIXEL_VALUES)) {
					if (instanceSource.getImageFrames() == null) {
						addData(Tags.MAX_PIXEL_VALUES, null);
						return this;
					}
					List<Integer> value = instanceSource.getImageFrames().stream()
							.map(ImageSetMetadataResponse.Study.Series.Instance.ImageFrame::getMaxPixelValue)
							.toList();
					addData(Tags.MAX_PIXEL_VALUES, value);
				}
				return this;
			}

			public InstanceDataCollector addCheckSumValues() {
				if (requestedFields.contains(Tags.CHECK_SUM_VALUES)) {
					// Missing frames give a null value, but missing checksums inside a frame are
					// handled per frame below.
					if (instanceSource.getImageFrames() == null) {
						addData(Tags.CHECK_SUM_VALUES, null);
						return this;
					}
					// Frames whose checksum list is null are filtered out, so the resulting list
					// can be shorter than the frame list and no longer aligned with frame
					// positions.
					List<Long> value = instanceSource.getImageFrames().stream()
							.filter(i -> i.getPixelDataChecksums() != null)
							.map(i -> {
								// Only checksums whose height and width both equal the instance's
								// Rows and Columns are kept. A checksum of 512 by 512 matches an
								// instance with Rows 512 and Columns 512, while a 256 by 256
								// thumbnail checksum is dropped.
								List<ImageSetMetadataResponse.Study.Series.Instance.ImageFrame.PixelDataChecksum> pixelDataChecksums = i.getPixelDataChecksums().stream()
										.filter(pixelDataChecksum -> Objects.nonNull(pixelDataChecksum.getHeight()) &&
												Objects.nonNull(pixelDataChecksum.getWidth()) &&
												Objects.equals(pixelDataChecksum.getHeight(), instanceSource.getDicom().getRows()) &&
												Objects.equals(pixelDataChecksum.getWidth(), instanceSource.getDicom().getColumns()))
										.toList();
								if (pixelDataChecksums.isEmpty()) {
									LOG.error("Not found checksum value for height and width. Checksum collection: {}. " +
													"Rows: {}. Columns: {}.",
											i.getPixelDataChecksums().stream().toList(),
											instanceSource.getDicom().getRows(),
											instanceSource.getDicom().getColumns());
									// This exception escapes the stream, the instance chain,
									// addInstances and addSeries, so one frame without a matching
									// checksum aborts the whole study build.
									throw new CheckSumReadException("Not found checksum value for height and width.");
								}
								if (pixelDataChecksums.size() > 1) {
									LOG.warn("Found multiple checksums value for height and width. The first will be selected: {}. Checksum collection: {}. " +
													"Rows: {}. Columns: {}.",
											pixelDataChecksums.get(0).getChecksum(),
											i.getPixelDataChecksums().stream().toList(),
											instanceSource.getDicom().getRows(),
											instanceSource.getDicom().getColumns());
								}

								// When several checksums match the image size, the first in the
								// source order is used, after the warning above.
								return pixelDataChecksums.get(0).getChecksum();
							})
							.toList();
					addData(Tags.CHECK_SUM_VALUES, value);
				}
				return this;
			}

			public InstanceDataCollector addInstanceNumber() {
				if (requestedFields.contains(Tags.INSTANCE_NUMBER)) {
					addData(Tags.INSTANCE_NUMBER, instanceSource.getDicom().getInstanceNumber());
				}
				return this;
			}

			public InstanceDataCollector addAlternateIDs() {
				if (requestedFields.contains(Tags.HI_IMAGE_FRAME_ID)) {
					// A null frame list records the frame-id tag with a null value and skips URI
					// building entirely.
					if (instanceSource.getImageFrames() == null) {
						addData(Tags.HI_IMAGE_FRAME_ID, null);
						return this;
					}

					List<String> frameIDs = instanceSource.getImageFrames().stream()
							.map(ImageSetMetadataResponse.Study.Series.Instance.ImageFrame::getId)
							.toList();

					String template = configuration.getAlternateURITemplate();

					// Both the alternate URI and the frame ids are set only when direct pixel
					// access is configured. Otherwise HI_IMAGE_FRAME_ID is never recorded, and
					// collect() lists it among skipped fields.
					if (configuration.isDirectAHIforPixels()) {
						Map<String, String> knownNamedValues = prepareAlternateIdUriParameters();
						// The configured template is filled from the named values built below, so
						// its placeholders must use the names datastoreId, regionId and
						// imageSetId.
						String uri = NamedParametersFormatter.format(template, knownNamedValues);
						addData(Tags.HI_ALTERNATE_ID_URI, uri);
						addData(Tags.HI_IMAGE_FRAME_ID, frameIDs);
					}
				}
				return this;
			}

			/**
			 * The datastore and image-set ids come from the image-set metadata, and the region
			 * comes from the plugin configuration; all images in a study get the same map.
			 */
			private Map<String, String> prepareAlternateIdUriParameters() {
				String datastoreId = imageSetMetadata.getDatastoreID();
				String regionId = configuration.getAwsRegion().id();
				String imageSetId = imageSetMetadata.getImageSetID();

				HashMap<String, String> map = new HashMap<>();
				map.put("datastoreId", datastoreId);
				map.put("regionId", regionId);
				map.put("imageSetId", imageSetId);

				return map;
			}

			/**
			 * Third level of the shared pattern: the value goes on this Image and the tag into the
			 * study-wide collectedTags set.
			 */
			private void addData(Tags tag, Object value) {
				collectedTags.add(tag);
				image.setAttribute(tag, value);
			}

			Image collect() {
				return image;
			}

		}

	}

}
