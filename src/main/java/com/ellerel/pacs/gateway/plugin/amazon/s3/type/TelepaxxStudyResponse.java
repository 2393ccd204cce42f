/*
 * Describes one patient with one study that holds both the study's modality list and its series
 * with their images, all with generated getters and toString. Validation cascades into the patient
 * and requires its study but checks nothing deeper. Series numbers and image sequence numbers
 * start at 0 and map null to 0.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.type;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class TelepaxxStudyResponse {

    @NotNull
    @Valid
    private Patient patient;

    @Getter
    @ToString
    public static final class Patient {
        private String fullName;
        private String patientId;
        private String sex;
        private String birthdate;

        @NotNull
        private Study study;
    }

    @Getter
    @ToString
    public static final class Study {
        private String instanceUid;
        private String dateTime;
        private String description;
        private String accessionNumber;
        private String studyId;
        private List<String> modalitiesInStudy;
        private List<Series> series;

        /**
         * The constructor creates both lists, so each starts empty rather than null.
         */
        public Study() {
            modalitiesInStudy = new ArrayList<>();
            series = new ArrayList<>();
        }
    }

    @Getter
    @ToString
    public static final class Series {
        private String instanceUid;
        private String modality;
        private String description;
        private Integer number;
        private List<Image> images;

        public Series() {
            number = 0;
            images = new ArrayList<>();
        }

        /**
         * This method exists instead of a Lombok setter. Passing null stores 0, so setNumber(null)
         * leaves number at 0, while setNumber(3) stores 3.
         */
        public void setNumber(final Integer seriesNumber) {
            number = seriesNumber == null ? 0 : seriesNumber;
        }
    }

    @Getter
    @ToString
    public static final class Image {
        private String instanceUid;
        private String filename;
        private String classUid;
        private Integer sequenceNumber;
        private Integer numberOfFrames;
        private String transferSyntax;
        /**
         * As a primitive boolean, it defaults to false.
         */
        private boolean bearerTokenNeeded;

        public Image() {
            sequenceNumber = 0;
        }

        public void setSequenceNumber(final Integer sequenceNumber) {
            this.sequenceNumber = sequenceNumber == null ? 0 : sequenceNumber;
        }
    }
}
