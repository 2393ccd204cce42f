package com.ellerel.pacs.gateway.plugin.orthancplugin.parameters;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "Query" of a study search. Unset keys are left out of the request body.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class StudiesSearchQuery {
    @JsonProperty("StudyInstanceUID")
    private String studyInstanceUID;
    @JsonProperty("StudyDate")
    private String studyDate;
    @JsonProperty("PatientID")
    private String patientID;
    @JsonProperty("PatientName")
    private String patientName;
    @JsonProperty("AccessionNumber")
    private String accessionNumber;
    @JsonProperty("StudyDescription")
    private String studyDescription;
    /**
     * Modality is a series tag; at study level it is matched through ModalitiesInStudy.
     */
    @JsonProperty("ModalitiesInStudy")
    private String modality;

    public void setStudyInstanceUID(String studyInstanceUID) {
        this.studyInstanceUID = studyInstanceUID;
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber = accessionNumber;
    }

    public void setStudyDescription(String studyDescription) {
        this.studyDescription = studyDescription;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    @Override
    public String toString() {
        return "{" +
                "studyInstanceUID='" + studyInstanceUID + '\'' +
                ", studyDate='" + studyDate + '\'' +
                ", patientID='" + patientID + '\'' +
                ", patientName='" + patientName + '\'' +
                ", accessionNumber='" + accessionNumber + '\'' +
                ", studyDescription='" + studyDescription + '\'' +
                ", modality='" + modality + '\'' +
                '}';
    }
}
