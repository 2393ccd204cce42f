package com.ellerel.gateway.sdk.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-request storage settings carried in {@link ExtraParameters} under
 * {@link ExtraParameters.Parameter#STORAGE_CONFIGURATION}: named values that plugins substitute into
 * their configured placeholders.
 */
public class StorageConfiguration implements Serializable {

    private final List<Parameter> parameters = new ArrayList<>();

    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return String.valueOf(parameters);
    }

    public static class Parameter implements Serializable {
        private final String name;
        private final String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
