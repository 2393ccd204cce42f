/*
 * Descriptor base holding a name, a display label, a plugin type and an optional map of typed
 * parameters built from string input. SUPPORTED_PARAMETERS maps each accepted key to a parser.
 * updateParameters looks up each incoming key, converts its value with that parser and stores the
 * result, skipping keys that have no parser. Lombok @Data supplies accessors, equals, hashCode and
 * toString.
 */
package com.ellerel.medcad.definitions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import lombok.Data;

@Data
public abstract class BaseDescriptor {
    /**
     * Insertion-ordered, and exposed to callers only through the read-only view below.
     */
    private static final Map<String, Function<String, Object>> PARAMS;

    static {
        PARAMS = new LinkedHashMap<>();
        PARAMS.put("autoStartOnInstance", Boolean::parseBoolean);
        PARAMS.put("autoStartOnStudy", Boolean::parseBoolean);
        PARAMS.put("autoStartOnInstanceOneTime", Boolean::parseBoolean);
        PARAMS.put("autoStartOnStudyOneTime", Boolean::parseBoolean);
        PARAMS.put("closeIframeAfterSec", Integer::parseInt);
    }

    /**
     * Unmodifiable view, so callers cannot add keys to the supported set.
     */
    public static final Map<String, Function<String, Object>> SUPPORTED_PARAMETERS = Collections.unmodifiableMap(PARAMS);

    private String name;
    private String actionDisplayName;
    private PluginType type;

    /**
     * Stays null until the first non-empty update.
     */
    private Map<String, Object> parameters;

    protected BaseDescriptor(String name, String actionDisplayName, PluginType type) {
        this.name = name;
        this.actionDisplayName = actionDisplayName;
        this.type = type;
    }

    /**
     * For example, {"closeIframeAfterSec":"30","foo":"x"} stores the Integer 30 and drops foo. A
     * non-numeric value throws NumberFormatException, leaving the keys converted before it already
     * stored. Boolean values other than a case-insensitive "true" become false. Existing keys are
     * overwritten and other keys are kept.
     */
    public void updateParameters(Map<String, String> parameters, Map<String, Function<String, Object>> supportedParameters) {
        // Returning early leaves a null parameters map null.
        if (parameters.isEmpty()) {
            return;
        }

        if (this.parameters == null) {
            this.parameters = new LinkedHashMap<>();
        }

        parameters.forEach((key, value) -> {
            var paramType = supportedParameters.get(key);
            if (paramType == null) {
                // ignore unknown parameter
                return;
            }

            this.parameters.put(key, paramType.apply(value));
        });
    }

    public void updateFromParameters(Map<String, String> parameters) {
        updateParameters(parameters, SUPPORTED_PARAMETERS);
    }
}
