/*
 * Holds one study record read from JSON: an identifier, a last-update value, a StudyMainDicomTags
 * and a PatientMainDicomTags group, and an optional RequestedTags group. Jackson fills each field
 * from the capitalized JSON key in its annotation. The two string getters turn a missing value
 * into an empty string, while the group getters return the objects as stored.
 */
package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

public class StructureStudyData {
    @JsonProperty("ID")
    private String id;
    @JsonProperty("LastUpdate")
    private String lastUpdate;
    @JsonProperty("MainDicomTags")
    private StudyMainDicomTags mainDicomTags = new StudyMainDicomTags();
    @JsonProperty("PatientMainDicomTags")
    private PatientMainDicomTags patientMainDicomTags = new PatientMainDicomTags();
    @JsonProperty("RequestedTags")
    private RequestedTags requestedTags;

    public String getId() {
        return CommonUtils.getString(this.id);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastUpdate() {
        return CommonUtils.getString(this.lastUpdate);
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public StudyMainDicomTags getMainDicomTags() {
        return mainDicomTags;
    }

    public void setMainDicomTags(StudyMainDicomTags mainDicomTags) {
        this.mainDicomTags = mainDicomTags;
    }

    public PatientMainDicomTags getPatientMainDicomTags() {
        return patientMainDicomTags;
    }

    public void setPatientMainDicomTags(PatientMainDicomTags patientMainDicomTags) {
        this.patientMainDicomTags = patientMainDicomTags;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null id shows as null here even though getId returns an
        // empty string.
        return "{" +
                "id='" + id + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", mainDicomTags=" + mainDicomTags +
                ", patientMainDicomTags=" + patientMainDicomTags +
                ", requestedTags=" + requestedTags +
                '}';
    }

    public RequestedTags getRequestedTags() {
        return requestedTags;
    }

    public void setRequestedTags(RequestedTags requestedTags) {
        this.requestedTags = requestedTags;
    }
}
