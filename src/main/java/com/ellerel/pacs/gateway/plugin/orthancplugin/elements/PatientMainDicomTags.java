package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

/**
 * Patient tags of a server answer. Getters return "" instead of null.
 */
public class PatientMainDicomTags {
    @JsonProperty("PatientID")
    private String patientID;
    @JsonProperty("PatientName")
    private String patientName;
    @JsonProperty("PatientBirthDate")
    private String patientBirthDate;
    @JsonProperty("PatientSex")
    private String patientSex;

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
    public String toString() {
        return "{patientID='" + patientID + "'}";
    }
}
