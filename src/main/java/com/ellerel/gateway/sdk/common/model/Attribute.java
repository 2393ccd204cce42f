package com.ellerel.gateway.sdk.common.model;

/**
 * A DICOM attribute: its tag and its value, as an {@link Element} stores them.
 */
public class Attribute {

    private final int tag;
    private final Object value;

    public Attribute(int tag, Object value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public Object getValue() {
        return value;
    }
}
