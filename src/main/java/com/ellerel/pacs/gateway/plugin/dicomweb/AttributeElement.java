/*
 * Holds one attribute of a DICOM JSON dataset as Jackson deserialises it: the VR, the Value array,
 * and InlineBinary or BulkDataURI, each kept as an untyped Object. Unknown JSON properties are
 * ignored, and the accessors expose the raw fields plus two views of Value.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class AttributeElement {

    private String vr;

    @JsonProperty("Value")
    private Object value;

    @JsonProperty("InlineBinary")
    private Object inlineBinary;

    @JsonProperty("BulkDataURI")
    private Object bulkDataURI;

    public AttributeElement() {
    }

    public AttributeElement(Object value) {
        this.value = value;
    }

    public AttributeElement(String vr, Object value, Object inlineBinary, Object bulkDataURI) {
        this.vr = vr;
        this.value = value;
        this.inlineBinary = inlineBinary;
        this.bulkDataURI = bulkDataURI;
    }

    /**
     * Joins every element of a List value with ", ", turning null elements into "null"; any
     * non-List value, null included, gives an empty string.
     */
    public String getValuesAsString() {
        String values = "";
        if (value instanceof List) {
            List<String> stringList = ((List<?>) value).stream().map(Objects::toString).toList();
            values = String.join(", ", stringList);
        }
        return values;
    }

    @Override
    public String toString() {
        return getValuesAsString();
    }

    /**
     * Returns the first element of a List value, or null for an empty list or a non-List value.
     */
    public Object getValueAsObject() {
        Object firstValue = null;
        if (value instanceof List) {
            firstValue = ((List<?>) value).stream()
                    .findFirst()
                    .orElse(null);
        }
        return firstValue;
    }

    /**
     * Unlike the two views above, returns Value exactly as deserialised, whether a List or not.
     */
    public Object getRawValue() {
        return value;
    }

    public Object getInlineBinary() {
        return inlineBinary;
    }

    public Object getBulkDataURI() {
        return bulkDataURI;
    }

    public String getVR() {
        return vr;
    }
}
