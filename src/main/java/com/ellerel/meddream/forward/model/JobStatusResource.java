package com.ellerel.meddream.forward.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Locale;
import java.util.Map;

import lombok.Getter;

public class JobStatusResource {

    /**
     * Has no Lombok getter; getStatus exposes it as a lowercase string.
     */
    private final Status status;
    @Getter
    private final String details;

    /**
     * NON_EMPTY leaves the message code and parameters out of JSON when they are null or empty.
     */
    @Getter
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final String messageCode;
    @Getter
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final Map<String, String> messageParameters;

    /**
     * Message code and parameters stay null, so serialized output has only status and details.
     */
    public JobStatusResource(Status status, String details) {
        this.status = status;
        this.details = details;
        this.messageCode = null;
        this.messageParameters = null;
    }

    public JobStatusResource(Status status, String details, String messageCode, Map<String, String> messageParameters) {
        this.status = status;
        this.details = details;
        this.messageCode = messageCode;
        this.messageParameters = messageParameters;
    }

    /**
     * Serialized as the lowercase enum name, e.g. PROCESSING becomes "processing". A null status
     * throws here.
     */
    public String getStatus() {
        return status.toString().toLowerCase(Locale.ROOT);
    }

    public enum Status {
        /**
         * Job is in initial state. Forwarding was not started yet.
         */
        IDLE,
        /**
         * Initial preparations in progress: fetching studies, images, initializing job queue etc.
         */
        PREPARING,
        /**
         * Images are being transferred to the target PACS server.
         */
        PROCESSING,
        /**
         * All images are successfully transferred to the target PACS server.
         */
        FINISHED,
        /**
         * Finished with errors, or preparation faulted. Check 'details'.
         */
        ERROR;

    }

}
