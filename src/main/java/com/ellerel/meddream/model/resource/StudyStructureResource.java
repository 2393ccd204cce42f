/*
 * Holds a study's tree of study, series and instances as read from a PACS, for Jackson
 * serialisation. Builder.withStudyResponse fills it from a gateway StudyResponse by reading tag
 * attributes at each level, and build hands back the result. The copy constructors copy series,
 * instances, their lists and alternate IDs into new objects, so changing a copy's structure leaves
 * the source alone. Equality and hash use only studyInstanceUID and storageId. anonymize
 * overwrites the patient ID and name in place.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.Anonymizable;
import com.ellerel.meddream.util.NumberUtils;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.logging.log4j.util.Strings;
import org.springframework.core.annotation.Order;

/**
 * A POJO to return the study structure read from PACS.
 */
@Getter
@Setter
public class StudyStructureResource implements Anonymizable, Serializable
{
	private String studyInstanceUID;

	/**
	 * Only this study-level field carries NON_NULL, so it is dropped from JSON when null while the
	 * other study fields are written as they are.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String sourceApplicationEntityTitle;

	private String studyDate;
	private String studyTime;
	private String studyDescription;

	private String patientName;
	private String patientID;
	private String patientBirthDate;
	private String patientSex;

	/**
	 * Builder sets hasReport and reportIsAvailable from the same value, so a built resource has
	 * both true or both false.
	 */
	private boolean hasReport;
	private boolean reportIsAvailable;
	private String storageId; // ID of a PACS instance

	private Integer numberOfStudyRelatedSeries;
	private Integer numberOfStudyRelatedInstances;

	/**
	 * Written only when the active Jackson view is Internal; a response written with the External
	 * view leaves it out, because External does not extend Internal.
	 */
	@JsonView(Internal.class)
	private String remoteReport;

	private String mainModality;

	/**
	 * May be null, for example after the default or two-argument constructor; the copy constructor
	 * and toString both handle that.
	 */
	private List<Series> series;

	public StudyStructureResource()
	{

	}

	/**
	 * Sets only the two fields that equals and hashCode compare, which is enough to look up or
	 * compare against a full resource.
	 */
	public StudyStructureResource(String studyInstanceUID, String storageId)
	{
		this.studyInstanceUID = studyInstanceUID;
		this.storageId = storageId;
	}

	/**
	 * Leaves patientBirthDate, patientSex and both study counts null, so Builder sets them
	 * afterwards; mainModality starts as an empty string, not null.
	 */
	public StudyStructureResource(final String studyInstanceUID, final String sourceApplicationEntityTitle, final String studyDate,
								  final String studyTime, final String studyDescription, final String patientName,
								  final String patientID, final boolean hasReport, final boolean reportIsAvailable, final String storageId,
								  final List<Series> series, final String remoteReport)
	{
		this.studyInstanceUID = studyInstanceUID;
		this.sourceApplicationEntityTitle = sourceApplicationEntityTitle;
		this.studyDate = studyDate;
		this.studyTime = studyTime;
		this.studyDescription = studyDescription;
		this.patientName = patientName;
		this.patientID = patientID;
		this.hasReport = hasReport;
		this.reportIsAvailable = reportIsAvailable;
		this.storageId = storageId;
		this.series = series;
		this.remoteReport = remoteReport;
		this.mainModality = "";
	}

	/**
	 * Series are copied one by one through the Series copy constructor, which copies their
	 * instances in turn; a null series list stays null, and strings and boxed counts are shared
	 * because they are immutable.
	 */
	public StudyStructureResource(StudyStructureResource copy) {
		studyInstanceUID = copy.studyInstanceUID;
		sourceApplicationEntityTitle = copy.sourceApplicationEntityTitle;
		studyDate = copy.studyDate;
		studyTime = copy.studyTime;
		studyDescription = copy.studyDescription;
		patientName = copy.patientName;
		patientID = copy.patientID;
		patientBirthDate = copy.patientBirthDate;
		patientSex = copy.patientSex;
		hasReport = copy.hasReport;
		reportIsAvailable = copy.reportIsAvailable;
		storageId = copy.storageId;
		if (copy.series != null) {
			this.series = copy.series.stream().map(Series::new).collect(Collectors.toList());
		}
		remoteReport = copy.remoteReport;
		mainModality = copy.mainModality;
		numberOfStudyRelatedSeries = copy.numberOfStudyRelatedSeries;
		numberOfStudyRelatedInstances = copy.numberOfStudyRelatedInstances;
	}


	/**
	 * Only patientID and patientName change; birth date, sex, description and the series tree keep
	 * their values.
	 */
	@Override
	@Order
	public void anonymize()
	{
		patientID = Constants.ANONYMIZE_PATIENT_ID;
		patientName = Constants.ANONYMIZE_PATIENT_NAME;
	}

	@NotNull
	public String getStudyInstanceUID()
	{
		return studyInstanceUID;
	}

	@NotNull
	public String getStudyDate()
	{
		return studyDate;
	}

	@NotNull
	public String getStudyTime()
	{
		return studyTime;
	}

	@NotNull
	public String getStudyDescription()
	{
		return studyDescription;
	}

	@NotNull
	public String getPatientID()
	{
		return patientID;
	}

	@NotNull
	public boolean isHasReport()
	{
		return hasReport;
	}

	@NotNull
	public boolean isReportIsAvailable()
	{
		return reportIsAvailable;
	}

	@NotNull
	public List<Series> getSeries()
	{
		return series;
	}

	@NotNull
	public String getStorageId()
	{
		return storageId;
	}

	/**
	 * Two resources for the same study UID in the same storage are equal even if every other field
	 * differs; getClass is compared, so a subclass instance never equals a plain one.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		StudyStructureResource resource = (StudyStructureResource) o;
		return Objects.equals(studyInstanceUID, resource.studyInstanceUID) &&
			Objects.equals(storageId, resource.storageId);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(studyInstanceUID, storageId);
	}

	@Override
	public String toString()
	{
		// A null series list prints as "series=[]", the same as an empty list.
		return "StudyStructureResource{" +
			"studyInstanceUID='" + studyInstanceUID + '\'' +
			", sourceApplicationEntityTitle='" + sourceApplicationEntityTitle + '\'' +
			", studyDate='" + studyDate + '\'' +
			", studyTime='" + studyTime + '\'' +
			", studyDescription='" + studyDescription + '\'' +
			", patientName='" + patientName + '\'' +
			", patientID='" + patientID + '\'' +
			", patientBirthDate='" + patientBirthDate + '\'' +
			", patientSex='" + patientSex + '\'' +
			", hasReport=" + hasReport +
			", remoteReport='" + remoteReport + '\'' +
			", reportIsAvailable=" + reportIsAvailable +
			", storageId='" + storageId + '\'' +
			", mainModality='" + mainModality + '\'' +
			", numberOfStudyRelatedSeries='" + numberOfStudyRelatedSeries + '\'' +
			", numberOfStudyRelatedInstances='" + numberOfStudyRelatedInstances + '\'' +
			", series=[" + (series != null ? series.stream().map(Series::toString).collect(Collectors.joining(",")) : "") + "]" +
			'}';
	}

	/**
	 * Marker types for Jackson views; since Internal extends External, members tagged External are
	 * also written under the Internal view.
	 */
	public interface External
	{
	}

	public interface Internal extends External
	{
	}

	/**
	 * One series with its instances; null fields are omitted from JSON.
	 */
	@Getter
	@Setter
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Series implements Serializable
	{
		private String seriesInstanceUID;
		private String modality;

		private String seriesDescription;
		private String seriesDate;
		private String seriesTime;
		private Integer seriesNumber;

		private List<Instance> instances;

		public Series()
		{
		}

		/**
		 * Each instance is copied through the Instance copy constructor, so the new list and its
		 * elements are separate from the source; a null list stays null.
		 */
		public Series(Series copyFrom)
		{
			this.seriesInstanceUID = copyFrom.seriesInstanceUID;
			this.modality = copyFrom.modality;

			this.seriesDescription = copyFrom.seriesDescription;
			this.seriesDate = copyFrom.seriesDate;
			this.seriesTime = copyFrom.seriesTime;
			this.seriesNumber = copyFrom.seriesNumber;

			this.instances = copyFrom.getInstances() == null ? null : copyFrom.getInstances().stream().map(Instance::new).collect(Collectors.toList());
		}

		/**
		 * Date, time and number are not taken here; they are set afterwards through the with
		 * methods, as Builder does.
		 */
		public Series(final String seriesInstanceUID, final String modality, final String seriesDescription, final List<Instance> instances)
		{
			this.seriesInstanceUID = seriesInstanceUID;
			this.modality = modality;
			this.seriesDescription = seriesDescription;
			this.instances = instances;
		}

		/**
		 * Sets the field on this object and returns it, so calls can be chained on a freshly built
		 * Series.
		 */
		public Series withSeriesTime(String seriesTime)
		{
			this.seriesTime = seriesTime;

			return this;
		}

		public Series withSeriesDate(String seriesDate)
		{
			this.seriesDate = seriesDate;

			return this;
		}

		public Series withSeriesNumber(Integer seriesNumber)
		{
			this.seriesNumber = seriesNumber;

			return this;
		}

		@NotNull
		public String getSeriesInstanceUID()
		{
			return seriesInstanceUID;
		}

		@NotNull
		public String getModality()
		{
			return modality;
		}

		@NotNull
		public List<Instance> getInstances()
		{
			return instances;
		}

		@Override
		public String toString()
		{
			// seriesNumber is not part of this text.
			return "Series{" +
				"seriesInstanceUID='" + seriesInstanceUID + '\'' +
				", modality='" + modality + '\'' +
				", seriesDescription='" + seriesDescription + '\'' +
				", seriesDate='" + seriesDate + '\'' +
				", seriesTime='" + seriesTime + '\'' +
				", instances=[" + (instances != null ? instances.stream().map(Instance::toString).collect(Collectors.joining(",")) : "") + "]" +
				'}';
		}
	}

	@Getter
	@Setter
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Instance implements Serializable
	{
		private String transferSyntaxUID;
		private String sopInstanceUID;
		private String sopClassUID;
		private Integer numberOfFrames;
		private List<Integer> minPixelValues;
		private List<Integer> maxPixelValues;
		private List<Long> checkSumValues;
		/**
		 * Stays null when the source image has no alternate URI.
		 */
		private AlternativeImageIdScheme alternateID;

		public Instance()
		{
		}

		/**
		 * The pixel and checksum lists are copied into new ArrayLists, but their Integer and Long
		 * elements are shared, which is harmless because they are immutable.
		 */
		public Instance(Instance copyFrom)
		{
			this.transferSyntaxUID = copyFrom.transferSyntaxUID;
			this.sopInstanceUID = copyFrom.sopInstanceUID;
			this.sopClassUID = copyFrom.sopClassUID;
			this.numberOfFrames = copyFrom.numberOfFrames;

			this.minPixelValues = copyFrom.minPixelValues == null ? null : new ArrayList<>(copyFrom.minPixelValues);
			this.maxPixelValues = copyFrom.maxPixelValues == null ? null : new ArrayList<>(copyFrom.maxPixelValues);
			this.checkSumValues = copyFrom.checkSumValues == null ? null : new ArrayList<>(copyFrom.checkSumValues);

			AlternativeImageIdScheme copyFromAlternateID = copyFrom.alternateID;
			if (copyFromAlternateID != null) {
				// The new scheme gets its own copy of the frameIDs list, and null stays null.
				this.alternateID = new AlternativeImageIdScheme(copyFromAlternateID.uri,
					copyFromAlternateID.frameIDs == null ? null : new ArrayList<>(copyFromAlternateID.frameIDs));
			}
		}

		/**
		 * Delegates with null pixel and checksum lists; alternateID is left null.
		 */
		public Instance(final String transferSyntaxUID, final String sopInstanceUID, final String sopClassUID, final Integer numberOfFrames)
		{
			this(transferSyntaxUID, sopInstanceUID, sopClassUID, numberOfFrames, null, null, null);
		}

		public Instance(final String transferSyntaxUID, final String sopInstanceUID, final String sopClassUID, final Integer numberOfFrames,
						final List<Integer> minPixelValues, final List<Integer> maxPixelValues, final List<Long> checkSumValues)
		{
			this.transferSyntaxUID = transferSyntaxUID;
			this.sopInstanceUID = sopInstanceUID;
			this.sopClassUID = sopClassUID;
			this.numberOfFrames = numberOfFrames;
			this.minPixelValues = minPixelValues;
			this.maxPixelValues = maxPixelValues;
			this.checkSumValues = checkSumValues;
		}

		@NotNull
		public String getSopInstanceUID() {
			return sopInstanceUID;
		}

		@Override
		public String toString()
		{
			// alternateID is not included in this text.
			return "Instance{" +
				"transferSyntaxUID='" + transferSyntaxUID + '\'' +
				", sopInstanceUID='" + sopInstanceUID + '\'' +
				", sopClassUID='" + sopClassUID + '\'' +
				", numberOfFrames=" + numberOfFrames +
				", minPixelValues=" + minPixelValues +
				", maxPixelValues=" + maxPixelValues +
				", checkSumValues=" + checkSumValues +
				'}';
		}
	}

	/**
	 * Lombok generates equals, hashCode and toString over uri and frameIDs, plus getters, setters
	 * and a no-argument constructor.
	 */
	@Getter
	@Setter
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@ToString
	@NoArgsConstructor
	@EqualsAndHashCode
	public static class AlternativeImageIdScheme implements Serializable
	{
		private String uri;
		private List<String> frameIDs;

		public AlternativeImageIdScheme(final String uri, final List<String> frameIDs) {
			this.uri = uri;
			this.frameIDs = frameIDs;
		}
	}

	public static class Builder
	{
		/**
		 * Stays null until withStudyResponse gets a non-null response, so build returns null in
		 * that case.
		 */
		private StudyStructureResource resource;

		public Builder()
		{
		}

		/**
		 * A null response leaves the builder as it was; a non-null one replaces any earlier
		 * resource, and its study is then read without a null check.
		 */
		public Builder withStudyResponse(StudyResponse response)
		{
			if (response != null)
			{
				final Study study = response.getStudy();

				final String report = study.getAttribute(Tags.REPORT.getTag(), String.class);
				// Strings.isEmpty treats both null and "" as no report, so hasReport is true only
				// for a non-empty report text, which is also stored as remoteReport.
				boolean hasReport = !Strings.isEmpty(report);

				this.resource = new StudyStructureResource(
					study.getUid(),
					study.getAttribute(Tags.SOURCE_AE_TITLE, String.class),
					study.getAttribute(Tags.STUDY_DATE, String.class),
					study.getAttribute(Tags.STUDY_TIME, String.class),
					study.getAttribute(Tags.STUDY_DESCRIPTION, String.class),
					study.getAttribute(Tags.PATIENT_NAME, String.class),
					study.getAttribute(Tags.PATIENT_ID, String.class),
					hasReport,
					hasReport,
					response.getPacsId(),
					study.getSeries().stream().map(item -> new Series(
							item.getUid(),
							item.getAttribute(Tags.MODALITY, String.class),
							item.getAttribute(Tags.SERIES_DESCRIPTION, String.class),
							item.getImages().stream().map(instance -> {
								// The raw attribute is passed to NumberUtils.toInteger with null
								// as the fallback, and the result can be null.
								final Object numberOfFrames = instance.getAttribute(Tags.NUMBER_OF_FRAMES);
								final AlternativeImageIdScheme alternateIDs = extractAlternateIDs(instance);

								final Instance result = new Instance(instance.getAttribute(Tags.TRANSFER_SYNTAX_UID, String.class),
										instance.getAttribute(Tags.SOP_INSTANCE_UID, String.class),
										instance.getAttribute(Tags.SOP_CLASS_UID, String.class),
										NumberUtils.toInteger(numberOfFrames, null),
										instance.getAttribute(Tags.MIN_PIXEL_VALUES, List.class),
										instance.getAttribute(Tags.MAX_PIXEL_VALUES, List.class),
										instance.getAttribute(Tags.CHECK_SUM_VALUES, List.class));

								// Set after construction because no Instance constructor takes an
								// alternate ID.
								result.setAlternateID(alternateIDs);
								return result;

							}).collect(Collectors.toList()))
							.withSeriesDate(item.getAttribute(Tags.SERIES_DATE, String.class))
							.withSeriesTime(item.getAttribute(Tags.SERIES_TIME, String.class))
							.withSeriesNumber(NumberUtils.toInteger(item.getAttribute(Tags.SERIES_NUMBER), null))
					).collect(Collectors.toList()),
					report
				);

				// These four study fields are not in the long constructor, so they are set on the
				// new resource here.
				resource.setPatientBirthDate(study.getAttribute(Tags.PATIENT_BIRTH_DATE, String.class));
				resource.setPatientSex(study.getAttribute(Tags.PATIENT_SEX, String.class));
				resource.setNumberOfStudyRelatedSeries(study.getAttribute(Tags.NUMBER_OF_STUDY_RELATED_SERIES, Integer.class));
				resource.setNumberOfStudyRelatedInstances(study.getAttribute(Tags.NUMBER_OF_STUDY_RELATED_INSTANCES, Integer.class));
			}

			return this;
		}

		/**
		 * Returns null when the image has no alternate URI, even if frame IDs are present; with a
		 * URI but no frame list, the scheme is built with null frameIDs.
		 */
		private AlternativeImageIdScheme extractAlternateIDs(final Image inputInstance) {
			final List<String> frameIDs = inputInstance.getAttribute(Tags.HI_IMAGE_FRAME_ID, List.class);
			final String uri = inputInstance.getAttribute(Tags.HI_ALTERNATE_ID_URI, String.class);
			if (uri == null)
				return null;
			else
				return new AlternativeImageIdScheme(uri, frameIDs);
		}

		/**
		 * Returns the same held object on every call, with no copy, so changes made through one
		 * result show up in the others.
		 */
		public StudyStructureResource build()
		{
			return resource;
		}
	}
}
