package com.ellerel.meddream.imaging.model;

import java.util.Locale;

import lombok.Getter;

@Getter
public class ImagingJobStatusResource {
    private final String status;
    private final Object details;

    public ImagingJobStatusResource(Status status, Object details) {
        // Stores the lower-cased enum name in the root locale; for example, FINISHED is stored
        // as "finished".
        this.status = status.toString().toLowerCase(Locale.ROOT);
        this.details = details;
    }

    public enum Status {
        PREPARING,
        PROCESSING,
        STORING,
        FINISHED,
        ERROR
    }
}
