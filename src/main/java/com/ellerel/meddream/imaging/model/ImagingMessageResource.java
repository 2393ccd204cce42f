/*
 * Builds a message for JSON output, exposed through Lombok getters. The type is stored
 * lower-cased, and Jackson leaves out an empty code or an empty parameter map.
 */
package com.ellerel.meddream.imaging.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.Getter;

@Getter
public class ImagingMessageResource {
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final String code;

    private final String type;
    private final String description;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private final Map<String, String> descriptionParameters = new HashMap<>(0);

    public ImagingMessageResource(
            MessageType type, String description,
            String code,
            Map<String, String> descriptionParameters
    ) {
        // Lower-casing uses the root locale, so the result does not depend on the default locale;
        // for example, WARNING becomes "warning".
        this.type = type.toString().toLowerCase(Locale.ROOT);
        this.description = description;
        this.code = code;
        // A null map leaves the field empty, so NON_EMPTY drops it from the JSON; otherwise the
        // entries are copied into this object's own map.
        if (descriptionParameters != null) {
            this.descriptionParameters.putAll(descriptionParameters);
        }
    }

    public enum MessageType {
        ERROR,
        SUCCESS,
        WARNING,
        INFO
    }
}
