package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import java.time.Instant;

import lombok.Getter;
import lombok.ToString;

/**
 * Represents a summary of an image set in the AWS HealthImaging system.
 * This class contains details such as the image set ID, version, timestamps,
 * primary status, and associated DICOM tags.
 */
@Getter
@ToString
public class ImageSetSummary {

    /**
     * Unique identifier of the image set.
     */
    private String imageSetId;

    /**
     * Version number of the image set.
     */
    private Integer version;

    /**
     * Timestamp when the image set was created.
     */
    private Instant createdAt;

    /**
     * Timestamp when the image set was last updated.
     */
    private Instant updatedAt;

    /**
     * Indicates if the image set is the primary version.
     */
    private Boolean isPrimary;

    /**
     * Associated DICOM tags for the image set, providing metadata details.
     */
    DicomTags dicomTags;

    /**
     * Represents DICOM tags associated with the image set, containing metadata about
     * patient, study, and series information.
     */
    @Getter
    @ToString
    public static class DicomTags {

        /**
         * DICOM patient identifier.
         */
        private String dicomPatientId;

        /**
         * DICOM patient name.
         */
        private String dicomPatientName;

        /**
         * DICOM patient birthdate.
         */
        private String dicomPatientBirthDate;

        /**
         * DICOM patient sex.
         */
        private String dicomPatientSex;

        /**
         * DICOM study instance UID.
         */
        private String dicomStudyInstanceUID;

        /**
         * DICOM study ID.
         */
        private String dicomStudyId;

        /**
         * DICOM study description.
         */
        private String dicomStudyDescription;

        /**
         * Number of related series in the DICOM study.
         */
        private Integer dicomNumberOfStudyRelatedSeries;

        /**
         * Number of related instances in the DICOM study.
         */
        private Integer dicomNumberOfStudyRelatedInstances;

        /**
         * DICOM accession number.
         */
        private String dicomAccessionNumber;

        /**
         * DICOM series instance UID.
         */
        private String dicomSeriesInstanceUID;

        /**
         * DICOM series modality (for example, CT, MR).
         */
        private String dicomSeriesModality;

        /**
         * DICOM series body part.
         */
        private String dicomSeriesBodyPart;

        /**
         * DICOM series number.
         */
        private Integer dicomSeriesNumber;

        /**
         * DICOM study date.
         */
        private String dicomStudyDate;

        /**
         * DICOM study time.
         */
        private String dicomStudyTime;
    }
}
