package com.ellerel.report.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * A study's metadata shown with its report, and what the current user may do with the report.
 */
@Getter
@Setter
public class StudyMetadata {
    private String studyUid;
    private String studyId;
    private String studyDateTime;
    private String patientId;
    private String patientName;
    private String patientHistory;
    private String patientBirthdate;
    private String physician;
    private String reportSupport;

    public enum ReportSupport {
        EDIT,
        VIEW
    }
}
