/*
 * Answers a status request for one study UID and storage id with two flags: whether a report
 * exists and whether it may be edited.
 */
package com.ellerel.report.dto;

import lombok.Getter;

/**
 * Lombok generates a getter per field; for the boolean fields these are isReportExists and
 * isReportEditable.
 */
@Getter
public class ReportStatusResponse {
    private final String uid;
    private final String storageId;
    private final boolean reportExists;
    private final boolean reportEditable;

    public ReportStatusResponse(String uid, String storageId, boolean reportExists, boolean reportEditable) {
        this.uid = uid;
        this.storageId = storageId;
        this.reportExists = reportExists;
        this.reportEditable = reportEditable;
    }

    @Override
    public String toString() {
        return "ReportStatusResponse{" +
                "uid='" + uid + '\'' +
                ", storageId='" + storageId + '\'' +
                ", reportExists=" + reportExists +
                ", reportEditable=" + reportEditable +
                '}';
    }
}
