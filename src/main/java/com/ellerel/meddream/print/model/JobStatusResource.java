/*
 * Describes a print job's state for Jackson output, sending the enum as a lowercase string and
 * optionally copying a preparation message's text, code and parameters. With NON_EMPTY, the
 * empty-string and empty-map defaults and null values are left out.
 */
package com.ellerel.meddream.print.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.model.PreparationMessage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Getter
public class JobStatusResource {

    public enum Status {
        PREPARING, PROCESSING, FINISHED, ERROR
    }

    private final String status;
    private final Map<String, Object> messageParameters = new HashMap<>();
    private String details = "";
    private String messageCode = "";

    public JobStatusResource(Status status) {
        // The status is sent as its lowercase name: PREPARING becomes "preparing", regardless of the
        // default locale.
        this.status = status.toString().toLowerCase(Locale.ROOT);
    }

    public JobStatusResource(Status status, PreparationMessage preparationMessage) {
        this(status);
        this.details = preparationMessage.getMessage();
        this.messageCode = preparationMessage.getMessageCode();
        // Entries are copied into this object's own map, so later changes to the message's map do
        // not appear here.
        this.messageParameters.putAll(preparationMessage.getMessageParameters());
    }
}
