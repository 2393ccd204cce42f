package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;

/**
 * The {@code ImageSetMetadataResponse} class contains metadata details for a specific image set associated with
 * a DICOM instance. It includes the datastore and image set identifiers together with patient and study metadata.
 */
@Getter
@ToString
public class ImageSetMetadataResponse {

    /**
     * Identifier of the datastore that holds the image set.
     */
    @JsonProperty("DatastoreID")
    private String datastoreID;

    /**
     * Unique identifier of the image set.
     */
    @JsonProperty("ImageSetID")
    private String imageSetID;

    /**
     * Information about the patient, containing the DICOM metadata.
     */
    @JsonProperty("Patient")
    private Patient patient;

    /**
     * Information about the study, including associated series and DICOM metadata.
     */
    @JsonProperty("Study")
    private Study study;

    /**
     * The {@code Patient} class represents a patient associated with an image set, including their DICOM metadata.
     */
    @Getter
    @ToString
    public static class Patient {

        /**
         * The DICOM metadata for the patient, containing the standard patient information.
         */
        @JsonProperty("DICOM")
        private Dicom dicom;

        /**
         * The {@code Dicom} class holds patient-related DICOM metadata attributes.
         */
        @Getter
        @ToString
        public static class Dicom {

            /**
             * The name of the patient.
             */
            @JsonProperty("PatientName")
            private String patientName;

            /**
             * The unique identifier for the patient.
             */
            @JsonProperty("PatientID")
            private String patientID;

            /**
             * The sex of the patient (e.g., "M", "F", "O").
             */
            @JsonProperty("PatientSex")
            private String patientSex;

            /**
             * The birth date of the patient (format could vary based on the DICOM standard).
             */
            @JsonProperty("PatientBirthDate")
            private String patientBirthDate;
        }
    }

    /**
     * The {@code Study} class represents a study associated with an image set, including DICOM metadata
     * and a map of series derived from the study.
     */
    @Getter
    @ToString
    public static class Study {

        /**
         * The DICOM metadata for the study, containing standard information about the study.
         */
        @JsonProperty("DICOM")
        private Dicom dicom;

        /**
         * A map of keys to {@code Series} objects, containing metadata about individual series.
         */
        @JsonProperty("Series")
        private Map<String, Series> series;

        /**
         * The {@code Dicom} class holds study-related DICOM metadata attributes.
         */
        @Getter
        @ToString
        public static class Dicom {

            /**
             * The unique identifier for the study.
             */
            @JsonProperty("StudyInstanceUID")
            private String studyInstanceUID;

            /**
             * The date when the study was conducted.
             */
            @JsonProperty("StudyDate")
            private String studyDate;

            /**
             * The time when the study was conducted.
             */
            @JsonProperty("StudyTime")
            private String studyTime;

            /**
             * The accession number for the study.
             */
            @JsonProperty("AccessionNumber")
            private String accessionNumber;

            /**
             * The study identifier.
             */
            @JsonProperty("StudyID")
            private String studyID;

            /**
             * A description of the study.
             */
            @JsonProperty("StudyDescription")
            private String studyDescription;
        }

        /**
         * The {@code Series} class represents a series associated with a study, including DICOM metadata
         * and a map of instances derived from the series.
         */
        @Getter
        @ToString
        public static class Series {

            /**
             * The DICOM metadata for the series.
             */
            @JsonProperty("DICOM")
            private Dicom dicom;

            /**
             * A map of keys to {@code Instance} objects, containing metadata about individual instances.
             */
            @JsonProperty("Instances")
            private Map<String, Instance> instances;

            /**
             * The {@code Dicom} class holds series-related DICOM metadata attributes.
             */
            @Getter
            @ToString
            public static class Dicom {

                /**
                 * The unique identifier for the series.
                 */
                @JsonProperty("SeriesInstanceUID")
                private String seriesInstanceUID;

                /**
                 * The date when the series was conducted.
                 */
                @JsonProperty("SeriesDate")
                private String seriesDate;

                /**
                 * The time when the series was conducted.
                 */
                @JsonProperty("SeriesTime")
                private String seriesTime;

                /**
                 * The series number.
                 */
                @JsonProperty("SeriesNumber")
                private String seriesNumber;

                /**
                 * The modality used for the series (e.g., "CT", "MR").
                 */
                @JsonProperty("Modality")
                private String modality;

                /**
                 * The name of the station where the series was acquired.
                 */
                @JsonProperty("StationName")
                private String stationName;

                /**
                 * A description of the series.
                 */
                @JsonProperty("SeriesDescription")
                private String seriesDescription;
            }

            /**
             * The {@code Instance} class represents an instance within a series, containing metadata specific to that instance.
             */
            @Getter
            @ToString
            public static class Instance {

                /**
                 * The DICOM metadata for the instance.
                 */
                @JsonProperty("DICOM")
                private Dicom dicom;

                /**
                 * The stored transfer syntax UID for the instance.
                 */
                @JsonProperty("StoredTransferSyntaxUID")
                private String storedTransferSyntaxUID;

                /**
                 * A list of image frames associated with the instance.
                 */
                @JsonProperty("ImageFrames")
                private List<ImageFrame> imageFrames;

                /**
                 * The {@code Dicom} class holds instance-related DICOM metadata attributes.
                 */
                @Getter
                @ToString
                public static class Dicom {

                    /**
                     * The unique identifier for the SOP instance.
                     */
                    @JsonProperty("SOPInstanceUID")
                    private String sopInstanceUID;

                    /**
                     * The transfer syntax UID used for the instance.
                     */
                    @JsonProperty("TransferSyntaxUID")
                    private String transferSyntaxUID;

                    /**
                     * The SOP class UID for the instance.
                     */
                    @JsonProperty("SOPClassUID")
                    private String sopClassUID;

                    /**
                     * The instance number within the series.
                     */
                    @JsonProperty("InstanceNumber")
                    private String instanceNumber;

                    /**
                     * The number of frames in the instance, as a numeric string.
                     */
                    @JsonProperty("NumberOfFrames")
                    private String numberOfFrames;

                    /**
                     * The number of rows in the image.
                     */
                    @JsonProperty("Rows")
                    private Integer rows;

                    /**
                     * The number of columns in the image.
                     */
                    @JsonProperty("Columns")
                    private Integer columns;
                }

                /**
                 * The {@code ImageFrame} class represents a single frame of an image in the instance.
                 */
                @Getter
                @ToString
                public static class ImageFrame {

                    /**
                     * A list of pixel data checksums for the image frame.
                     */
                    @JsonProperty("PixelDataChecksumFromBaseToFullResolution")
                    private List<PixelDataChecksum> pixelDataChecksums;

                    /**
                     * The minimum pixel value in the image frame.
                     */
                    @JsonProperty("MinPixelValue")
                    private Integer minPixelValue;

                    /**
                     * The maximum pixel value in the image frame.
                     */
                    @JsonProperty("MaxPixelValue")
                    private Integer maxPixelValue;

                    /**
                     * The unique identifier for the image frame.
                     */
                    @JsonProperty("ID")
                    private String id;

                    /**
                     * The {@code PixelDataChecksum} class represents the checksum information for the pixel data.
                     */
                    @Getter
                    @ToString
                    public static class PixelDataChecksum {

                        /**
                         * The checksum value for the pixel data.
                         */
                        @JsonProperty("Checksum")
                        private Long checksum;

                        /**
                         * The height of the image pixel data.
                         */
                        @JsonProperty("Height")
                        private Integer height;

                        /**
                         * The width of the image pixel data.
                         */
                        @JsonProperty("Width")
                        private Integer width;
                    }
                }
            }
        }
    }
}
