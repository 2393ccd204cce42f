/*
 * A job status for JSON output: the status enum in lower case, plus optional details, a code and
 * parameters taken from a PreparationMessage. Class-level NON_EMPTY drops the empty-string
 * defaults and an empty map.
 */
package com.ellerel.meddream.uploader.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.ellerel.meddream.model.PreparationMessage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

@Getter
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class UploaderJobStatusResource {

    public static enum Status {
        PREPARING, PROCESSING, FINISHED, ERROR
    }

    private final String status;
    private String details = "";
    private String messageCode = "";
    private final Map<String, Object> messageParameters = new HashMap<>();

    public UploaderJobStatusResource(Status status) {
        this.status = status.toString().toLowerCase(Locale.getDefault());
    }

    public UploaderJobStatusResource(Status status, PreparationMessage preparationMessage) {
        // The status is set first, then the message fields are copied. putAll copies the entries,
        // so later changes to the message's map don't reach this one.
        this(status);
        this.details = preparationMessage.getMessage();
        this.messageCode = preparationMessage.getMessageCode();
        this.messageParameters.putAll(preparationMessage.getMessageParameters());
    }
}
