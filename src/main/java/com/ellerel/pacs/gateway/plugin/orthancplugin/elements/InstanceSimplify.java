package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

/**
 * The simplified tags of one instance (/studies/{id}/instances-tags?simplify): the study tags it
 * inherits, plus its patient, series and instance tags.
 */
public class InstanceSimplify extends StudyMainDicomTags implements SeriesStructureIn, InstanceStructureIn {
    @JsonProperty("PatientID")
    private String patientID;
    @JsonProperty("PatientName")
    private String patientName;
    @JsonProperty("PatientBirthDate")
    private String patientBirthDate;
    @JsonProperty("PatientSex")
    private String patientSex;
    @JsonProperty("SeriesInstanceUID")
    private String seriesInstanceUID;
    @JsonProperty("SeriesNumber")
    private String seriesNumber;
    @JsonProperty("Modality")
    private String modality;
    @JsonProperty("SeriesDescription")
    private String seriesDescription;
    @JsonProperty("SeriesDate")
    private String seriesDate;
    @JsonProperty("SeriesTime")
    private String seriesTime;
    @JsonProperty("SOPInstanceUID")
    private String sopInstanceUID;
    @JsonProperty("InstanceNumber")
    private String instanceNumber;
    @JsonProperty("SOPClassUID")
    private String sopClassUID;
    @JsonProperty("NumberOfFrames")
    private String numberOfFrames;

    public String getPatientID() {
        return CommonUtils.getString(patientID);
    }

    public String getPatientName() {
        return CommonUtils.getString(patientName);
    }

    public String getPatientBirthDate() {
        return CommonUtils.getString(patientBirthDate);
    }

    public String getPatientSex() {
        return CommonUtils.getString(patientSex);
    }

    @Override
    public String getSeriesInstanceUID() {
        return CommonUtils.getString(seriesInstanceUID);
    }

    @Override
    public String getSeriesNumber() {
        return CommonUtils.getString(seriesNumber);
    }

    @Override
    public String getModality() {
        return CommonUtils.getString(modality);
    }

    @Override
    public String getSeriesDescription() {
        return CommonUtils.getString(seriesDescription);
    }

    @Override
    public String getSeriesDate() {
        return CommonUtils.getString(seriesDate);
    }

    @Override
    public String getSeriesTime() {
        return CommonUtils.getString(seriesTime);
    }

    @Override
    public String getSopInstanceUID() {
        return CommonUtils.getString(sopInstanceUID);
    }

    @Override
    public String getInstanceNumber() {
        return CommonUtils.getString(instanceNumber);
    }

    @Override
    public String getSopClassUID() {
        return CommonUtils.getString(sopClassUID);
    }

    @Override
    public String getNumberOfFrames() {
        return CommonUtils.getString(numberOfFrames);
    }
}
