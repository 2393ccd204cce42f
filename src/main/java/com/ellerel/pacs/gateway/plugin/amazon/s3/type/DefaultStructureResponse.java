/*
 * Maps a study's JSON description onto a flat study header plus a list of per-instance entries;
 * Jackson fills it through the Lombok setters, and Bean Validation checks it. Three JSON keys
 * differ from the field names: instanceUid, sop and frameCount. Inside Sops, null series and
 * instance numbers become 0.
 */
package com.ellerel.pacs.gateway.plugin.amazon.s3.type;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public final class DefaultStructureResponse {
    @NotBlank
    @JsonProperty(value = "instanceUid")
    private String studyInstanceUid;

    private String studyDate;
    private String studyTime;
    private String studyReceivedDate;
    private String studyId;
    private String studyDescription;
    private String accessionNumber;
    private String referringPhysicianName;
    private String modalitiesInStudy;
    private String sourceAETitle;
    private String patientId;
    private String patientName;
    private String patientBirthDate;

    @Valid
    @Size(min = 1)
    private List<Sops> sops;

    public DefaultStructureResponse() {
        sops = new ArrayList<>();
    }

    @Setter
    @Getter
    public static final class Sops {
        @NotBlank
        private String seriesInstanceUid;
        private String seriesDescription;
        private String modality;
        private Integer seriesNumber;

        @NotBlank
        @JsonProperty(value = "sop")
        private String sopInstanceUid;

        @NotBlank
        private String sopClassUid;

        @NotBlank
        private String transferSyntaxUid;

        private Integer instanceNumber;

        @JsonProperty(value = "frameCount")
        private Integer numberOfFrames;

        @NotBlank
        private String dicomUrl;

        public Sops() {
            seriesNumber = 0;
            instanceNumber = 0;
        }

        /**
         * This hand-written setter means Lombok generates none for this field. A JSON null becomes
         * 0, matching the constructor default, so setSeriesNumber(null) stores 0 and
         * setSeriesNumber(7) stores 7.
         */
        public void setSeriesNumber(final Integer seriesNumber) {
            this.seriesNumber = seriesNumber == null ? 0 : seriesNumber;
        }

        public void setInstanceNumber(final Integer instanceNumber) {
            this.instanceNumber = instanceNumber == null ? 0 : instanceNumber;
        }
    }
}
