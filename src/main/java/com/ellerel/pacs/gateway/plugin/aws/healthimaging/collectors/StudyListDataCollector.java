/*
 * Fills a Study, identified by the study instance UID of an image-set summary from the AWS SDK,
 * with only the fields the caller requested. Each add method checks membership in requestedFields,
 * reads the summary's DICOM tags and writes through addData. Dates and times are converted by
 * DataHelper. Modalities come from a caller-supplied map keyed by study UID. The methods return
 * this for chaining, and collect() hands back the same Study, so all add calls should come before
 * it is used.
 */
package com.ellerel.pacs.gateway.plugin.aws.healthimaging.collectors;

import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.pacs.gateway.plugin.aws.healthimaging.helpers.DataHelper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import software.amazon.awssdk.services.medicalimaging.model.ImageSetsMetadataSummary;

public class StudyListDataCollector {

    private final List<Tags> requestedFields;

    private final ImageSetsMetadataSummary sourceData;

    private final Study study;

    private final Map<String, Set<String>> studyModalities;

    private final String storageId;

    /**
     * The requested fields are copied into a list and searched linearly with contains. The
     * constructor dereferences sourceData.dicomTags(), so that must be non-null. The modality map
     * is only read.
     */
    public StudyListDataCollector(final Collection<Tags> requestedFields,
                                  final ImageSetsMetadataSummary sourceData,
                                  final Map<String, Set<String>> studyModalities,
                                  final String storageId) {
        this.requestedFields = new ArrayList<>(requestedFields);
        this.sourceData = sourceData;
        this.study = new Study(sourceData.dicomTags().dicomStudyInstanceUID());
        this.studyModalities = studyModalities;
        this.storageId = storageId;
    }

    public StudyListDataCollector addStudyInstanceUid() {
        if (requestedFields.contains(Tags.STUDY_INSTANCE_UID)) {
            var value = sourceData.dicomTags().dicomStudyInstanceUID();
            addData(Tags.STUDY_INSTANCE_UID, value);
        }

        return this;
    }

    public StudyListDataCollector addStudyDate() {
        if (requestedFields.contains(Tags.STUDY_DATE)) {
            // Along with the raw value, DataHelper receives the tag, study UID and storage ID.
            var value = DataHelper.convertDate(sourceData.dicomTags().dicomStudyDate(), Tags.STUDY_DATE, sourceData.dicomTags().dicomStudyInstanceUID(), storageId);
            addData(Tags.STUDY_DATE, value);
        }

        return this;
    }

    public StudyListDataCollector addStudyTime() {
        if (requestedFields.contains(Tags.STUDY_TIME)) {
            var value = DataHelper.convertTime(sourceData.dicomTags().dicomStudyTime(), Tags.STUDY_TIME, sourceData.dicomTags().dicomStudyInstanceUID(), storageId);
            addData(Tags.STUDY_TIME, value);
        }

        return this;
    }

    public StudyListDataCollector addStudyDescription() {
        if (requestedFields.contains(Tags.STUDY_DESCRIPTION)) {
            var value = sourceData.dicomTags().dicomStudyDescription();
            addData(Tags.STUDY_DESCRIPTION, value);
        }

        return this;
    }

    public StudyListDataCollector addAccessionNumber() {
        if (requestedFields.contains(Tags.ACCESSION_NUMBER)) {
            var value = sourceData.dicomTags().dicomAccessionNumber();
            addData(Tags.ACCESSION_NUMBER, value);
        }

        return this;
    }

    public StudyListDataCollector addPatientId() {
        if (requestedFields.contains(Tags.PATIENT_ID)) {
            var value = sourceData.dicomTags().dicomPatientId();
            addData(Tags.PATIENT_ID, value);
        }

        return this;
    }

    public StudyListDataCollector addPatientName() {
        if (requestedFields.contains(Tags.PATIENT_NAME)) {
            var value = sourceData.dicomTags().dicomPatientName();
            addData(Tags.PATIENT_NAME, value);
        }

        return this;
    }

    public StudyListDataCollector addPatientBirthDate() {
        if (requestedFields.contains(Tags.PATIENT_BIRTH_DATE)) {
            var value = DataHelper.convertDate(sourceData.dicomTags().dicomPatientBirthDate(), Tags.PATIENT_BIRTH_DATE, sourceData.dicomTags().dicomStudyInstanceUID(), storageId);
            addData(Tags.PATIENT_BIRTH_DATE, value);
        }

        return this;
    }

    /**
     * updatedAt is formatted in the JVM's default time zone, so the same instant yields different
     * strings on servers set to different zones. When it is absent the attribute is still set,
     * with null.
     */
    public StudyListDataCollector addStudyReceivedDate() {
        if (requestedFields.contains(Tags.STUDY_RECEIVED_DATE)) {
            if (sourceData.updatedAt() != null) {
                var value = LocalDateTime.ofInstant(sourceData.updatedAt(), ZoneId.systemDefault())
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                addData(Tags.STUDY_RECEIVED_DATE, value);
            } else {
                addData(Tags.STUDY_RECEIVED_DATE, null);
            }
        }

        return this;
    }

    public StudyListDataCollector addModality() {
        if (requestedFields.contains(Tags.MODALITY)) {
            // Modalities are looked up by study UID. They are sorted and comma-joined, so {MR, CT}
            // becomes "CT, MR". Null is written when the entry is missing or empty.
            var modalities = studyModalities.get(sourceData.dicomTags().dicomStudyInstanceUID());

            if (modalities == null || modalities.isEmpty()) {
                addData(Tags.MODALITY, null);
            } else {
                addData(Tags.MODALITY, modalities.stream().sorted(Comparator.naturalOrder()).collect(Collectors.joining(", ")));
            }
        }

        return this;
    }

    /**
     * Produces exactly the same value as addModality, stored under the MODALITIES_IN_STUDY tag.
     */
    public StudyListDataCollector addModalitiesInStudy() {
        if (requestedFields.contains(Tags.MODALITIES_IN_STUDY)) {
            var modalities = studyModalities.get(sourceData.dicomTags().dicomStudyInstanceUID());

            if (modalities == null || modalities.isEmpty()) {
                addData(Tags.MODALITIES_IN_STUDY, null);
            } else {
                addData(Tags.MODALITIES_IN_STUDY, modalities.stream().sorted(Comparator.naturalOrder()).collect(Collectors.joining(", ")));
            }
        }

        return this;
    }

    /**
     * Every add method writes through this single point into the Study created in the constructor.
     */
    private void addData(final Tags tag, final Object value) {
        study.setAttribute(tag, value);
    }

    /**
     * Returns the same mutable Study on every call. Add methods called afterwards still change it.
     */
    public Study collect() {
        return study;
    }
}
