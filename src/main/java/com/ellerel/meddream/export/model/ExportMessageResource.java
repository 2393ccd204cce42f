/*
 * Holds one export message for JSON output: a lowercased message type, a description, an optional
 * code and optional description parameters. Jackson leaves the code and the parameter map out of
 * the output when they are null or empty.
 */
package com.ellerel.meddream.export.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExportMessageResource {

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final String code;
    private final String type;
    private final String description;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final Map<String, String> descriptionParameters = new HashMap<>(0);

    public enum MessageType {
        ERROR, SUCCESS, WARNING, INFO
    }

    public ExportMessageResource(MessageType type, String description, String code, Map<String, String> descriptionParameters) {
        // Stored lowercased with the root locale, so WARNING is exposed as "warning"; a null type
        // throws here.
        this.type = type.toString().toLowerCase(Locale.ROOT);
        this.description = description;
        this.code = code;
        // Entries are copied into this object's own map, so a null argument leaves it empty.
        if (descriptionParameters != null) {
            this.descriptionParameters.putAll(descriptionParameters);
        }
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getDescriptionParameters() {
        return descriptionParameters;
    }
}
