package com.ellerel.pacs.gateway.plugin.aws.healthimaging.types;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/**
 * Represents an AttributeElement in the AWS HealthImaging imaging system.
 *
 * <p>This class encapsulates the values associated with an attribute, which in the DICOM standard is a data element
 * within a dataset, identified by a group and element number. AttributeElement can hold either a list of values or
 * a single value.</p>
 *
 * <p>Example:</p>
 * <pre>
 * {
 *   "Value": 511
 * }
 * </pre>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AttributeElement {

    /**
     * The value or values associated with this attribute element.
     */
    @JsonProperty("Value")
    private Object value;

    /**
     * Default constructor for the AttributeElement class.
     */
    public AttributeElement() {
    }

    /**
     * Constructs an AttributeElement with a single value.
     *
     * @param value the value to set.
     */
    public AttributeElement(Object value) {
        this.value = value;
    }

    /**
     * Returns the values as a comma-separated string if the value is a list. Otherwise, returns an empty string.
     *
     * @return a comma-separated string of values, or an empty string if the value is not a list.
     */
    public String getValuesAsString() {
        // Only a List value is joined; a scalar Value such as the 511 in the class example is not
        // a List and yields "". Example: [1, 2] gives "1, 2", and a null element prints as "null".
        if (value instanceof List<?> valueList) {
            List<String> stringList = valueList.stream().map(Objects::toString).toList();
            return String.join(", ", stringList);
        }
        return "";
    }

    /**
     * Returns the string representation of the object.
     *
     * @return a string representation of this object.
     */
    @Override
    public String toString() {
        // Delegates to getValuesAsString, so a scalar value prints as an empty string.
        return getValuesAsString();
    }

    /**
     * Returns the first value as an object if the value is a list. Otherwise, returns null.
     *
     * @return the first value as an object, or null if value is not a list.
     */
    public Object getValueAsObject() {
        // An empty list and a non-list value both return null, so null cannot separate them.
        if (value instanceof List<?> valueList) {
            return valueList.stream().findFirst().orElse(null);
        }
        return null;
    }
}
