/*
 * Answers study searches against a dcm4chee2 database by turning DAO rows and entities into SDK
 * Study, Series and Image models. A study list is built from flat rows that are merged by study
 * UID. A single study comes either from a counters-only query or from walking the entity graph
 * from study to series to instances. Text values go through charset conversion using the plugin
 * configuration. When C-MOVE is configured, a single-study lookup can also record the patient
 * update time and ask the cache to move study data.
 */
package com.ellerel.pacs.gateway.plugin.dcm4chee2;

import static com.ellerel.gateway.sdk.common.model.ExtraParameters.Parameter.NUMBER_OF_STUDY_RELATED;
import static com.ellerel.gateway.sdk.common.model.Tags.NUMBER_OF_STUDY_RELATED_INSTANCES;
import static com.ellerel.gateway.sdk.common.model.Tags.NUMBER_OF_STUDY_RELATED_SERIES;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.DB_VALUE_DATETIME_FORMATTER;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.DB_VALUE_DATE_FORMATTER;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.DB_VALUE_TIME_FORMATTER;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.convertDbValue;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.convertLocalDateTimeToString;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.convertNameDbValue;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.convertPatientBirthDate;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.dateTime1IsBeforeDateTime;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.formatPatientBirthDate;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.getUnicode;
import static com.ellerel.pacs.gateway.plugin.dcm4chee2.util.DataUtil.isBadUid;
import static org.dcm4che3.data.Tag.NumberOfFrames;

import com.ellerel.gateway.sdk.common.SearchAPI;
import com.ellerel.gateway.sdk.common.model.ExtraParameters;
import com.ellerel.gateway.sdk.common.model.Image;
import com.ellerel.gateway.sdk.common.model.Series;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.InstanceEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.PatientEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.SeriesEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.entity.StudyEntity;
import com.ellerel.pacs.gateway.plugin.dcm4chee2.exception.Dcm4chee2PluginException;

import jakarta.persistence.Tuple;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.io.DicomInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Search extends BaseAPI implements SearchAPI {

	private static final Logger LOG = LoggerFactory.getLogger(Search.class);

	public Search(PluginConfiguration pluginConfiguration) {
		super(pluginConfiguration);
	}

	@Override
	protected Context createContext() {
		// Builds the Context from the plugin configuration; the collectors below read the
		// description and birth-date options from context.
		return new Context(pluginConfiguration);
	}


	@Override
	public Collection<Study> findStudies(Query query, ExtraParameters extraParameters) {
		// A null query runs the search with no tag filters instead of failing.
		Map<Tags, Object> filters = (query == null) ? Collections.emptyMap() : query.getTagsFilters();
		return collectStudiesList(getPacsDao().findStudies(filters));
	}

	// StudyDate, StudyTime, StudyDescription, AccessionNumber, StudyReceivedDate, ModalitiesInStudy,
	// ReferringPhysicianName, StudyID, PatientID, PatientName, PatientBirthDate, PatientSex, SourceAETitle
	private Collection<Study> collectStudiesList(List<Object[]> data) {
		// Keeps only the first row per study UID; the set records which UIDs already produced a
		// Study.
		List<Study> studiesList = new ArrayList<>();
		Set<String> collectedStudies = new HashSet<>(); // looking for double source AE in studies
		for (Object[] row : data) {
			// A repeated UID is merged into the most recently added study, not into whichever
			// study first had that UID, so this relies on the rows of one study being consecutive.
			if (collectedStudies.contains(row[0].toString())) {
				String currentSourceAet = studiesList.get(studiesList.size() - 1).getAttribute(Tags.SOURCE_AE_TITLE).toString();
				// If the kept study has an empty source AE title, the new value replaces it so no
				// leading ", " appears; for example "" then "X" gives "X", while "X" then "Y"
				// gives "X, Y".
				if(currentSourceAet.isEmpty()) {
					studiesList.get(studiesList.size() - 1).setAttribute(Tags.SOURCE_AE_TITLE, convertDbValue(row[16]));
					continue;
				}
				studiesList.get(studiesList.size() - 1).setAttribute(Tags.SOURCE_AE_TITLE, currentSourceAet + ", " + convertDbValue(row[16]));
			} else {
				studiesList.add(collectStudyRow(row));
				collectedStudies.add(row[0].toString());
			}
		}
		return studiesList;
	}


	private Study collectStudyRow(Object[] row) {

		// Column 0 is the study UID; the single LocalDateTime in column 1 supplies both the study
		// date and the study time.
		Study study = new Study(row[0].toString());
		study.setAttribute(Tags.STUDY_DATE, convertLocalDateTimeToString(DB_VALUE_DATE_FORMATTER, (LocalDateTime) row[1]));
		study.setAttribute(Tags.STUDY_TIME, convertLocalDateTimeToString(DB_VALUE_TIME_FORMATTER, (LocalDateTime) row[1]));
		if(context.getConfig().isAddPatientBirthDateToDescription()) {
			// The birth date is prefixed to the description, and trim drops the joining space when
			// either part is empty.
			study.setAttribute(Tags.STUDY_DESCRIPTION, (convertPatientBirthDate(row[14]) + " " + getUnicode(convertDbValue(row[2]), getConfig().getCharset())).trim());
		} else  {
			study.setAttribute(Tags.STUDY_DESCRIPTION, getUnicode(convertDbValue(row[2]), getConfig().getCharset()));
		}
		study.setAttribute(Tags.ACCESSION_NUMBER, getUnicode(convertDbValue(row[3]), getConfig().getCharset()));

		study.setAttribute(Tags.STUDY_RECEIVED_DATE, convertDbValue(row[4]));
		// Multi-valued modalities are stored backslash-separated, so "CT\MR" becomes "CT, MR"; the
		// same value is also used for MODALITY.
		study.setAttribute(Tags.MODALITIES_IN_STUDY, convertDbValue(row[5]).replace("\\", ", "));
		study.setAttribute(Tags.MODALITY, convertDbValue(row[5]).replace("\\", ", "));
		boolean dicomPN = getConfig().getDicomPersonName();
		// Columns 6 to 8 hold the three name components, which convertNameDbValue combines
		// according to the dicomPN setting; columns 11 to 13 are handled the same way for the
		// patient.
		study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME, getUnicode(convertNameDbValue(row[6], row[7], row[8], dicomPN), getConfig().getCharset()));
		study.setAttribute(Tags.STUDY_ID, getUnicode(convertDbValue(row[9]).trim(), getConfig().getCharset()));
		study.setAttribute(Tags.PATIENT_ID, getUnicode(convertDbValue(row[10]), getConfig().getCharset()));
		study.setAttribute(Tags.PATIENT_NAME, getUnicode(convertNameDbValue(row[11], row[12], row[13], dicomPN), getConfig().getCharset()));

		// The birth date attribute is left unset when the context does not support it; the row
		// path formats it with formatPatientBirthDate.
		if(context.isSupportedPatientBirthdate()) {
			study.setAttribute(Tags.PATIENT_BIRTH_DATE, formatPatientBirthDate(row[14]));
		}
		study.setAttribute(Tags.PATIENT_SEX, convertDbValue(row[15]));
		study.setAttribute(Tags.SOURCE_AE_TITLE, convertDbValue(row[16]));

		return study;
	}

	@Override
	public Optional<Study> findStudy(Query query, ExtraParameters extraParameters) {
		// Unlike findStudies, this needs a non-null query. A missing study UID filter passes "" to
		// the overload, which validates it.
		return findStudy(query.getFilters().getOrDefault(Tags.STUDY_INSTANCE_UID.getTag(), "").toString(), query.getFields(), extraParameters);
	}

	// find particular study series
	@Override
	public Optional<Study> findStudy(String uid, java.util.Collection<Integer> fields, ExtraParameters extraParameters) {
		// An invalid UID throws instead of returning an empty Optional.
		if (isBadUid(uid)) {
			LOG.error("Invalid study UID: {}", uid);
			throw new Dcm4chee2PluginException("Invalid study UID");
		}
		// The counters-only shortcut needs all four conditions: the feature is enabled, the extra
		// parameter is exactly Boolean.TRUE (null or any other value counts as false), and both
		// counter tags are requested. The result then carries only the two counters and no series.
		if(pluginConfiguration.isStudyStructureCountersEnabled() && extraParameters != null 
				&& Boolean.TRUE.equals(extraParameters.getParameter(NUMBER_OF_STUDY_RELATED))
				&& fields.contains(NUMBER_OF_STUDY_RELATED_INSTANCES.getTag())
				&& fields.contains(NUMBER_OF_STUDY_RELATED_SERIES.getTag())){
			return Optional.ofNullable(getStudyStructureCounters(uid));
		}
		
		// When the DAO finds no study, collectStudy returns null and the Optional is empty.
		return Optional.ofNullable(collectStudy(getPacsDao().findStudy(uid), extraParameters, fields));
	}

	private Study collectStudy(StudyEntity studyEntity, ExtraParameters extraParameters, Collection<Integer> fields) {
		if (studyEntity == null) {
			return null;
		}
		String studyUid = studyEntity.getUid();
		Study study = new Study(studyUid);
		study.setAttribute(Tags.STUDY_DATE, convertLocalDateTimeToString(DB_VALUE_DATE_FORMATTER, studyEntity.getDateTime()));
		study.setAttribute(Tags.STUDY_TIME, convertLocalDateTimeToString(DB_VALUE_TIME_FORMATTER, studyEntity.getDateTime()));
		if(context.getConfig().isAddPatientBirthDateToDescription()) {
			study.setAttribute(Tags.STUDY_DESCRIPTION, (convertPatientBirthDate(studyEntity.getPatient().getBirthdate()) + " " + getUnicode(convertDbValue(studyEntity.getDescription()), getConfig().getCharset())).trim());
		} else {
			study.setAttribute(Tags.STUDY_DESCRIPTION, getUnicode(convertDbValue(studyEntity.getDescription()), getConfig().getCharset()));			
		}
		boolean dicomPN = getConfig().getDicomPersonName();
		PatientEntity patient = studyEntity.getPatient();
		study.setAttribute(Tags.PATIENT_NAME, getUnicode(convertNameDbValue(patient.getName(), patient.getIdeographicName(), patient.getPhoneticName(), dicomPN), getConfig().getCharset()));
		study.setAttribute(Tags.PATIENT_ID, getUnicode(convertDbValue(studyEntity.getPatient().getId()), getConfig().getCharset()));
		study.setAttribute(Tags.ACCESSION_NUMBER, getUnicode(convertDbValue(studyEntity.getAccessionNumber()), getConfig().getCharset()));
		// The received date comes from the entity's creation time, formatted as a full date-time
		// rather than as separate date and time values.
		study.setAttribute(Tags.STUDY_RECEIVED_DATE, convertLocalDateTimeToString(DB_VALUE_DATETIME_FORMATTER,  studyEntity.getCreatedTime()));
		study.setAttribute(Tags.STUDY_ID, getUnicode(convertDbValue(studyEntity.getStudyId()), getConfig().getCharset()));
		study.setAttribute(Tags.MODALITY, convertDbValue(studyEntity.getModalities()).replace("\\", ", "));
		study.setAttribute(Tags.REFERRING_PHYSICIAN_NAME, 
			getUnicode(convertNameDbValue(studyEntity.getReferringPhysician(), studyEntity.getIdeographicReferringPhysician(), studyEntity.getPhoneticReferringPhysician(), dicomPN), getConfig().getCharset()));

		if(context.isSupportedPatientBirthdate()) {
			study.setAttribute(Tags.PATIENT_BIRTH_DATE, convertPatientBirthDate(studyEntity.getPatient().getBirthdate()));
		}

		study.setAttribute(Tags.PATIENT_SEX, convertDbValue(studyEntity.getPatient().getSex()));

		// Counters are attached to the full structure whenever the feature is on and both tags are
		// requested, even without the extra parameter.
		if(pluginConfiguration.isStudyStructureCountersEnabled()
				&& fields.contains(NUMBER_OF_STUDY_RELATED_INSTANCES.getTag())
				&& fields.contains(NUMBER_OF_STUDY_RELATED_SERIES.getTag())) {
			study.setAttribute(NUMBER_OF_STUDY_RELATED_INSTANCES, studyEntity.getNumInstances());
			study.setAttribute(NUMBER_OF_STUDY_RELATED_SERIES, studyEntity.getNumSeries());					
		}

		collectSeries(study, studyEntity);

		// Patient change handling runs only with C-MOVE configured and a creation time that
		// dateTime1IsBeforeDateTime places before the update time.
		if(cMoveConfigured &&
				dateTime1IsBeforeDateTime(patient.getCreateTime(), patient.getUpdateTime())) {

			// The local update time is turned into epoch milliseconds using the system offset in
			// effect now.
			long fileUpdateTime = patient.getUpdateTime().toInstant(OffsetDateTime.now().getOffset()).toEpochMilli();
			String sessionId = getSessionId(pluginConfiguration, extraParameters);
			patientChanges.saveUpdateTime(studyUid, sessionId, fileUpdateTime);

			if(Boolean.TRUE.equals(pluginConfiguration.getFetchStudyAfterStructure())) {

				// Uses the same session and update time that were just recorded.
				cache.moveStudyData(study.getUid(), sessionId, fileUpdateTime);
			}
		}
		return study;
	}

	private void collectSeries(Study study, StudyEntity studyEntity) {
		// Each Series gets all of its instances before it is added to the study.
		for (SeriesEntity seriesEntity : studyEntity.getSeries()) {
			Series series = new Series(seriesEntity.getUid());
			series.setAttribute(Tags.MODALITY, convertDbValue(seriesEntity.getModality()));
			series.setAttribute(Tags.SERIES_DESCRIPTION, getUnicode(convertDbValue(seriesEntity.getDescription()),  getConfig().getCharset()));
			series.setAttribute(Tags.SERIES_NUMBER, getSeriesNumber(seriesEntity));
			collectInstances(series, seriesEntity);
			study.addSeries(series);
		}
	}

	private String getSeriesNumber(SeriesEntity seriesEntity) {

		String seriesNumber = convertDbValue(seriesEntity.getSeriesNumber());
		// A blank series number is reported as "0".
		if(seriesNumber.isBlank()) {
			return "0";
		}
		return seriesNumber;
	}

	private void collectInstances(Series series, SeriesEntity seriesEntity) {
		// Maps each repeated SOP instance UID to the total number of entries seen for it.
		java.util.Map<String, Integer> duplicateInstances = new java.util.HashMap<>();
		for (InstanceEntity instanceEntity : seriesEntity.getInstances()) {
			String sopInstanceUid = instanceEntity.getSopInstanceUID();
			// Only the first entry for a UID becomes an Image; later entries are only counted.
			if (series.hasImage(sopInstanceUid)) {
				// just gather duplicate uid count
				if(duplicateInstances.containsKey(sopInstanceUid)) {
					duplicateInstances.put(sopInstanceUid, duplicateInstances.get(sopInstanceUid) + 1);
				} else {
					// The count starts at 2 because it includes the kept entry, so three entries
					// with one UID are logged with count 3.
					duplicateInstances.put(sopInstanceUid, 2);
				}
				continue;
			}
			checkMultipleFilesMd5(instanceEntity.getFiles(), seriesEntity.getStudy().getUid(), 
					seriesEntity.getUid(), sopInstanceUid);
			Image image = new Image(sopInstanceUid);
			image.setAttribute(Tags.SOP_CLASS_UID, convertDbValue(instanceEntity.getSopClassUID()));
			// The transfer syntax is read from the first file, so each instance must have at least
			// one file.
			image.setAttribute(Tags.TRANSFER_SYNTAX_UID, convertDbValue(instanceEntity.getFiles().get(0).getTransferSyntaxUID()));
			image.setAttribute(Tags.NUMBER_OF_FRAMES, getNumberOfFrames(instanceEntity.getInstanceAttributes(),
					getConfig().getId(), seriesEntity.getStudy().getUid(), seriesEntity.getUid(), sopInstanceUid));
			series.addImage(image);
		}
		// notify, log duplicates instances entries
		duplicateInstances.forEach((uid, count) -> LOG.warn("Found instances with same 'sop_iuid'. Count:{}, storage:{}, study:{}, series:{}, instance:{}",
				count, getConfig().getId(), seriesEntity.getStudy().getUid(), seriesEntity.getUid(), uid));
	}


	/**
	 * Decodes the stored inst_attrs bytes as a DICOM dataset and returns NumberOfFrames as stored.
	 * It returns "0" when the bytes are missing (debug log), unreadable (error log) or lack the
	 * tag (trace log).
	 */
	private String getNumberOfFrames(byte[] instanceAttributes, String storageId, String studyUid,
			String seriesUid, String sopInstanceUid) {

		if (instanceAttributes == null || instanceAttributes.length == 0) {

			LOG.debug("Missing inst_attrs for storage:{}, study:{}, series:{}, instance:{}", storageId, studyUid, seriesUid,
					sopInstanceUid);
			return "0";
		}
		Attributes info = new Attributes();
		// Try-with-resources closes the DICOM stream even when reading fails.
		try (DicomInputStream dis = new DicomInputStream(new ByteArrayInputStream(instanceAttributes));) {

			dis.readAllAttributes(info);
		} catch (Exception e) {
			LOG.error("Failed to read DICOM attributes from inst_attrs for storage:{}, study:{}, series:{}, instance:{}",
					storageId, studyUid, seriesUid, sopInstanceUid, e);
			return "0";
		}
		if (info.contains(NumberOfFrames)) {
			return info.getString(NumberOfFrames);
		}
		LOG.trace("No Number Of Frames in inst_attrs for storage:{}, study:{}, series:{}, instance:{}",
				storageId, studyUid, seriesUid, sopInstanceUid);
		return "0";
	}

	/**
	 * Reads the counters tuple from the DAO: index 0 is the instance count and index 1 the series
	 * count, both cast to Integer. A null tuple returns null, which findStudy wraps as an empty
	 * Optional.
	 */
	private Study getStudyStructureCounters(String studyUid) {

		Tuple data = getPacsDao().studyCountersSearch(studyUid);
		if (data != null) {
			Integer imageCount = (Integer) data.get(0);
			Integer seriesCount = (Integer) data.get(1);
			Study study =  new Study(studyUid);
			study.setAttribute(NUMBER_OF_STUDY_RELATED_INSTANCES, imageCount);
			study.setAttribute(NUMBER_OF_STUDY_RELATED_SERIES, seriesCount);
			return study;
		}

		return null;
	}
}
