/*
 * Bag of optional request values passed alongside API calls, keyed by the Parameter enum. It holds
 * one value per parameter in an EnumMap, so iteration and toString follow the enum's declaration
 * order.
 */
package com.ellerel.gateway.sdk.common.model;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

public class ExtraParameters implements Serializable {

    public enum Parameter {

        SESSION_ID,
        SWISSCOM_TOKEN,
        EDGE_IMAGE_VOLUMES,
        DCMSYS_COOKIE,
        PACSONE_USER_FIRST_NAME,
        PACSONE_USER_LAST_NAME,
        PACSONE_VIEW_ONLY_PUBLIC,
        RESTRICTIONS_PATIENTS,
        STORAGE_CONFIGURATION,
        STORAGE_ID,
        USERNAME,
        SAML_PATIENT_ID,
        PATIENT_ID,
        FROM_DICOM_FILE,
        NUMBER_OF_STUDY_RELATED,
        CHECK_INSTANCE_AVAILABILITY

    }

    private final Map<Parameter, Object> parameters;

    public ExtraParameters() {
        this.parameters = new EnumMap<>(Parameter.class);
    }

    /**
     * Replaces any earlier value for the same parameter. A null value is stored and still counts
     * for hasParameter.
     */
    public void addParameter(Parameter parameter, Object value) {
        this.parameters.put(parameter, value);
    }

    /**
     * For parameters both objects share, the argument's values overwrite this object's.
     */
    public void addParameters(ExtraParameters extraParameters) {
        this.parameters.putAll(extraParameters.parameters);
    }

    public Object getParameter(Parameter parameter) {
        return this.parameters.get(parameter);
    }

    /**
     * Casts on read: a missing parameter gives null, and a value of another type throws
     * ClassCastException.
     */
    public <T> T getParameter(Parameter parameter, Class<T> parameterTypeClass) {
        return parameterTypeClass.cast(this.parameters.get(parameter));
    }

    public boolean hasParameter(Parameter parameter) {
        return this.parameters.containsKey(parameter);
    }

    public boolean isEmpty() {
        return this.parameters.isEmpty();
    }

    @Override
    public String toString() {
        return String.valueOf(this.parameters);
    }

    @Override
    public ExtraParameters clone() {
        ExtraParameters extraParameters = new ExtraParameters();
        extraParameters.parameters.putAll(this.parameters);
        return extraParameters;
    }

}
