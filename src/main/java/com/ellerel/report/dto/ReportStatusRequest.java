/*
 * Holds the study UID and storage id whose report status is asked for.
 */
package com.ellerel.report.dto;

public class ReportStatusRequest {
    private String uid;
    private String storageId;

    /**
     * Leaves both fields null; the class has no setters.
     */
    public ReportStatusRequest() {
    }

    public ReportStatusRequest(String uid, String storageId) {
        this.uid = uid;
        this.storageId = storageId;
    }

    public String getUid() {
        return uid;
    }

    public String getStorageId() {
        return storageId;
    }

    @Override
    public String toString() {
        return "ReportStatusRequest{" +
                "uid='" + uid + '\'' +
                ", storageId='" + storageId + '\'' +
                '}';
    }
}
