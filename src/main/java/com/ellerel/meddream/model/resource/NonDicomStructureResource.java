/*
 * Holds the study-level fields of a non-DICOM study and one Content per series. The nested Builder
 * creates it from a gateway StudyResponse by reading Study attributes by tag and casting them to
 * String or boolean. Only the constructors and anonymize assign fields; anonymize overwrites three
 * patient-identifying fields. Equality and hashing cover the identifying, descriptive and flag
 * fields plus the contents list. Content has generated equality, so the lists are compared element
 * by element in order.
 */
package com.ellerel.meddream.model.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.gateway.model.StudyResponse;
import com.ellerel.gateway.sdk.common.model.Study;
import com.ellerel.gateway.sdk.common.model.Tags;
import com.ellerel.meddream.Constants;
import com.ellerel.meddream.api.Anonymizable;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;

import org.springframework.core.annotation.Order;

/**
 * Study-level view of a non-DICOM study, listing one Content entry for each series.
 */
public class NonDicomStructureResource implements Anonymizable, Serializable {

    /**
     * Must be non-null whenever equals reaches the uid comparison, while hashCode tolerates null
     * because Objects.hash accepts null elements.
     */
    private String uid;
    private String sourceApplicationEntityTitle;
    private String date;
    private String time;
    private String description;
    private String patientName;
    private String patientId;
    /**
     * The Builder fills this from the response's PACS ID, and equals compares it case-sensitively,
     * unlike ReportId, which ignores case for its storage ID.
     */
    private String storageId;
    /**
     * Primitive flags, so they default to false after the no-argument constructor and can never be
     * null.
     */
    private boolean sensitive;
    private boolean restricted;
    private String patientBirthDate;
    private String patientSex;
    /**
     * Left out of both equals and hashCode, so two resources that differ only here are equal and
     * hash alike.
     */
    private String accessionNumber;
    /**
     * Stored as given, without copying; the Builder passes an unmodifiable list, but the full
     * constructor accepts any list, including null.
     */
    private List<Content> contents;

    /**
     * Leaves every reference field null. Comparing two such instances with equals throws
     * NullPointerException at the uid comparison once both flag comparisons match.
     */
    public NonDicomStructureResource() {}

    /**
     * Sets only the two fields that equals needs to be non-null; all others stay null or false.
     */
    public NonDicomStructureResource(String uid, String storageId) {
        this.uid = uid;
        this.storageId = storageId;
    }

    public NonDicomStructureResource(final String uid,
                                     final String sourceApplicationEntityTitle,
                                     final String date,
                                     final String time,
                                     final String description,
                                     final String patientName,
                                     final String patientId,
                                     final String storageId,
                                     final boolean sensitive,
                                     final boolean restricted,
                                     final String patientBirthDate,
                                     final String patientSex,
                                     final String accessionNumber,
                                     final List<Content> contents) {
        this.uid = uid;
        this.sourceApplicationEntityTitle = sourceApplicationEntityTitle;
        this.date = date;
        this.time = time;
        this.description = description;
        this.patientName = patientName;
        this.patientId = patientId;
        this.storageId = storageId;
        this.sensitive = sensitive;
        this.restricted = restricted;
        this.patientBirthDate = patientBirthDate;
        this.patientSex = patientSex;
        this.accessionNumber = accessionNumber;
        this.contents = contents;
    }

    /**
     * Changes only the patient ID, the patient name and the accession number. Every other field
     * keeps its value.
     */
    @Override
    @Order
    public void anonymize() {
        // These fields feed hashCode, so an instance anonymized while held in a hash-based
        // collection will no longer be found there under its old hash.
        patientId = Constants.ANONYMIZE_PATIENT_ID;
        patientName = Constants.ANONYMIZE_PATIENT_NAME;
        // Set to empty rather than null, and because accessionNumber is outside equals and
        // hashCode, this assignment alone leaves both results unchanged.
        accessionNumber = "";
    }

    public String getUid() {
        return uid;
    }

    public String getSourceApplicationEntityTitle() {
        return sourceApplicationEntityTitle;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getStorageId() {
        return storageId;
    }

    public boolean isSensitive() {
        return sensitive;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public String getPatientBirthDate() {
        return patientBirthDate;
    }

    public String getPatientSex() {
        return patientSex;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }


    public List<Content> getContents() {
        return contents;
    }

    @Override
    public boolean equals(final Object o) {
        // The identity check lets an instance equal itself even when uid or storageId is null,
        // before the comparisons that would otherwise throw.
        if (this == o) {
            return true;
        }
        // The instanceof check accepts subclasses as well.
        if (!(o instanceof NonDicomStructureResource that)) {
            return false;
        }
        // uid and storageId must not be null, because they are compared with equals() directly.
        // Calling this with either one null throws NullPointerException.
        return isSensitive() == that.isSensitive() && isRestricted() == that.isRestricted() && getUid().equals(that.getUid()) && Objects.equals(getSourceApplicationEntityTitle(), that.getSourceApplicationEntityTitle()) && Objects.equals(getDate(), that.getDate()) && Objects.equals(getTime(), that.getTime()) && Objects.equals(getDescription(), that.getDescription()) && Objects.equals(getPatientName(), that.getPatientName()) && Objects.equals(getPatientId(), that.getPatientId()) && getStorageId().equals(that.getStorageId()) && Objects.equals(getPatientBirthDate(), that.getPatientBirthDate()) && Objects.equals(getPatientSex(), that.getPatientSex()) && Objects.equals(getContents(), that.getContents());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes; the
        // booleans are boxed and the list contributes its own element-based hash.
        return Objects.hash(getUid(), getSourceApplicationEntityTitle(),
                getDate(), getTime(), getDescription(), getPatientName(),
                getPatientId(), getStorageId(), isSensitive(), isRestricted(),
                getPatientBirthDate(), getPatientSex(), getContents());
    }

    /**
     * Describes one series by its UID, content type and series description.
     */
    @EqualsAndHashCode
    public static class Content implements Serializable {
        /**
         * Any of these may be null, since the Builder copies the series UID and two attributes as
         * read. The Lombok-generated equals treats two nulls as equal.
         */
        private String uid;
        private String contentType;
        private String description;

        public Content() {}

        public Content(final String uid, final String contentType, final String description) {
            this.uid = uid;
            this.contentType = contentType;
            this.description = description;
        }

        public String getUid() {
            return uid;
        }

        public String getContentType() {
            return contentType;
        }

        /**
         * A null description is left out of the JSON.
         */
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        public String getDescription() {
            return description;
        }
    }

    /**
     * Each call to withStudyResponse replaces the previously built resource.
     */
    public static class Builder {
        /**
         * Starts null and holds only the most recent resource; build hands out this same instance
         * rather than a copy, so repeated builds return one shared object.
         */
        private NonDicomStructureResource resource;

        public Builder withStudyResponse(StudyResponse studyResponse) {
            // A null response leaves the previous resource as it is. If no non-null response was
            // ever given, build() returns null.
            if (studyResponse != null) {
                final Study study = studyResponse.getStudy();
                // The study must be non-null. SENSITIVE and RESTRICTED are unboxed to boolean, so
                // a missing value throws NullPointerException and a non-Boolean value throws
                // ClassCastException. The series are mapped in order into an unmodifiable list.
                resource = new NonDicomStructureResource(
                        study.getUid(),
                        (String) study.getAttribute(Tags.SOURCE_AE_TITLE),
                        (String) study.getAttribute(Tags.STUDY_DATE),
                        (String) study.getAttribute(Tags.STUDY_TIME),
                        (String) study.getAttribute(Tags.STUDY_DESCRIPTION),
                        (String) study.getAttribute(Tags.PATIENT_NAME),
                        (String) study.getAttribute(Tags.PATIENT_ID),
                        studyResponse.getPacsId(),
                        (boolean) study.getAttribute(Tags.SENSITIVE),
                        (boolean) study.getAttribute(Tags.RESTRICTED),
                        (String) study.getAttribute(Tags.PATIENT_BIRTH_DATE),
                        (String) study.getAttribute(Tags.PATIENT_SEX),
                        (String) study.getAttribute(Tags.ACCESSION_NUMBER),
                        study.getSeries().stream().map(item ->
                                new Content(item.getUid(),
                                        (String) item.getAttribute(Tags.CONTENT_TYPE),
                                        (String) item.getAttribute(Tags.SERIES_DESCRIPTION))
                        ).toList()
                );
            }
            return this;
        }

        /**
         * Does not reset the builder. A later withStudyResponse call replaces the field for future
         * builds, and an object already returned is left unchanged.
         */
        public NonDicomStructureResource build() {
            return resource;
        }
    }
}
