/*
 * Describes one patient with one study summary, listing the modalities found in the study but no
 * series or images; getters and toString are generated. Validation requires the patient and its
 * study.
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
public class TelepaxxStudiesResponse {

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
        /**
         * The constructor creates this list empty, so a new study holds no modalities rather than
         * null.
         */
        private List<String> modalitiesInStudy;

        public Study() {
            modalitiesInStudy = new ArrayList<>();
        }
    }
}
