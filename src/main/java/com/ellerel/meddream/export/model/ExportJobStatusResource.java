package com.ellerel.meddream.export.model;

import java.util.Locale;

public class ExportJobStatusResource {

    public enum Status {
        PREPARING, PROCESSING, FINISHED, ERROR
    }

    private String status;
    private String details;

    public ExportJobStatusResource(Status status, String details) {
        // Stored lowercased with the root locale, so FINISHED is exposed as "finished"; a null
        // status throws here.
        this.status = status.toString().toLowerCase(Locale.ROOT);
        this.details = details;
    }

    public String getStatus() {
        return status;
    }

    public String getDetails() {
        return details;
    }
}
