package com.ellerel.pacs.gateway.plugin.orthancplugin.elements;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ellerel.pacs.gateway.plugin.orthancplugin.util.CommonUtils;

/**
 * Study tags of a server answer. Getters return "" instead of null.
 */
public class StudyMainDicomTags {
    @JsonProperty("StudyInstanceUID")
    private String studyInstanceUID;
    @JsonProperty("StudyDate")
    private String studyDate;
    @JsonProperty("StudyTime")
    private String studyTime;
    @JsonProperty("StudyDescription")
    private String studyDescription;
    @JsonProperty("AccessionNumber")
    private String accessionNumber;
    @JsonProperty("StudyID")
    private String studyID;
    @JsonProperty("ReferringPhysicianName")
    private String referringPhysicianName;

    public String getStudyInstanceUID() {
        return CommonUtils.getString(studyInstanceUID);
    }

    public String getStudyDate() {
        return CommonUtils.getString(studyDate);
    }

    public String getStudyTime() {
        return CommonUtils.getString(studyTime);
    }

    public String getStudyDescription() {
        return CommonUtils.getString(studyDescription);
    }

    public String getAccessionNumber() {
        return CommonUtils.getString(accessionNumber);
    }

    public String getStudyID() {
        return CommonUtils.getString(studyID);
    }

    public String getReferringPhysicianName() {
        return CommonUtils.getString(referringPhysicianName);
    }

    @Override
    public String toString() {
        return "{" +
                "studyInstanceUID='" + studyInstanceUID + '\'' +
                ", studyDate='" + studyDate + '\'' +
                ", studyTime='" + studyTime + '\'' +
                ", accessionNumber='" + accessionNumber + '\'' +
                '}';
    }
}
